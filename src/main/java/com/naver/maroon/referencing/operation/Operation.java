package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.io.Serializable;

/**
 * Describes a {@link CoordinateOperation} performed using a specified {@link OperationMethod}. In
 * addition to the methods of its super-class, <code>Operation</code> includes the parameter values
 * to be assigned to the operation parameters specified by the method.
 * 
 */
public class Operation extends CoordinateOperation implements Serializable {

    /** ID for serialization */
    private static final long serialVersionUID = -8542521974705949962L;

    /**
     * Operation method.
     */
    private OperationMethod fMethod;

    /**
     * Values of the parameters.
     */
    private ParameterValueGroup fParamGroup;

    /**
     * Constructs a new <code>Operation</code> object.
     * 
     * @param code name of the operation
     * @param auth authority for the object
     * @param sourceCRS source <code>CoordinateReferenceSystem</code> for the operation
     * @param targetCRS target <code>CoordinateReferenceSystem</code> for the operation
     * @param mathTransform <code>MathTransform</code> for the operation
     * @param method operation method used by the operation
     * @param paramGroup values of the parameters for the operation
     */
    public Operation(String code, Authority auth, CoordinateReferenceSystem sourceCRS,
            CoordinateReferenceSystem targetCRS, MathTransform mathTransform,
            OperationMethod method, ParameterValueGroup paramGroup) {
        // The common CRS and transform state goes to CoordinateOperation. The method and the
        // parameter values are stored as given, with no null check or copy.
        super(code, auth, sourceCRS, targetCRS, mathTransform);
        fMethod = method;
        fParamGroup = paramGroup;
    }

    /**
     * Returns <code>OperationMethod</code> that is used by the current operation.
     * 
     * @return <code>OperationMethod</code> that is used by the current operation
     */
    public OperationMethod getMethod() {
        // This returns the same object passed to the constructor, or null if none was given.
        return fMethod;
    }

    /**
     * Returns {@link ParameterValueGroup} for the operation.
     */
    public ParameterValueGroup getParameterValues() {
        // The caller gets the stored group itself, not a copy, so changes made through it are seen
        // by this operation.
        return fParamGroup;
    }

}
