package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.io.Serializable;

/**
 * Describes an operation that changes the coordinate reference system of coordinates using
 * information other than map projection methods.
 * 
 */
public class Transformation extends Operation implements Serializable {

    /** ID for serialization */
    private static final long serialVersionUID = 423885021989280642L;

    /**
     * Constructs a new <code>Transformation</code> object.
     * 
     * @param code name of the transformation
     * @param auth authority for the object
     * @param sourceCRS source <code>CoordinateReferenceSystem</code> for the operation
     * @param targetCRS target <code>CoordinateReferenceSystem</code> for the operation
     * @param mathTransform <code>MathTransform</code> for the operation
     * @param method operation method used by the operation
     * @param paramGroup values of the parameters for the operation
     */
    public Transformation(String code, Authority auth, CoordinateReferenceSystem sourceCRS,
            CoordinateReferenceSystem targetCRS, MathTransform mathTransform,
            OperationMethod method, ParameterValueGroup paramGroup) {

        // All arguments pass unchanged to Operation, so the method and parameter values are kept
        // there. This class only marks the operation as a transformation.
        super(code, auth, sourceCRS, targetCRS, mathTransform, method, paramGroup);
    }

}
