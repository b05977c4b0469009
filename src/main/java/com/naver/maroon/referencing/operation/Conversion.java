/*
 * Marks an operation as a conversion, adding no state or behaviour to Operation.
 */
package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.io.Serializable;

/**
 * A conversion, an operation whose parameters are chosen rather than measured from data, such as
 * a change of coordinate system or a map projection.
 */
public class Conversion extends Operation implements Serializable {

    /** ID for serialization */
    private static final long serialVersionUID = -4254227353325826946L;

    /**
     * Hands all seven arguments, including the operation method and its parameter values,
     * unchanged to Operation; only the type tells a conversion apart.
     */
    public Conversion(String name, Authority auth, CoordinateReferenceSystem sourceCRS,
            CoordinateReferenceSystem targetCRS, MathTransform mathTransform,
            OperationMethod method, ParameterValueGroup paramGroup) {
        super(name, auth, sourceCRS, targetCRS, mathTransform, method, paramGroup);
    }
}
