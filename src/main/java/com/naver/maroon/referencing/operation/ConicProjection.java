/*
 * Marks a projection as conic; it adds no members to Projection.
 */
package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.io.Serializable;

/**
 * A map projection onto a cone, such as Lambert conformal conic.
 */
public class ConicProjection extends Projection implements Serializable {

    /** ID for serialization */
    private static final long serialVersionUID = 7470532451961457380L;

    /**
     * Hands all seven arguments unchanged to Projection. The class holds no state, so its type
     * alone records that the projection is conic.
     */
    public ConicProjection(String name, Authority auth, CoordinateReferenceSystem sourceCRS,
            CoordinateReferenceSystem targetCRS, MathTransform mathTransform,
            OperationMethod method, ParameterValueGroup paramGroup) {
        super(name, auth, sourceCRS, targetCRS, mathTransform, method, paramGroup);
    }
}
