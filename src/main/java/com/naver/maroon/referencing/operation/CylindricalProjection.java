/*
 * Marks a projection as cylindrical; it adds no members to Projection.
 */
package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.io.Serializable;

/**
 * A map projection onto a cylinder, such as Mercator or Transverse Mercator.
 */
public class CylindricalProjection extends Projection implements Serializable {

    /** ID for serialization */
    private static final long serialVersionUID = -1832813217213302217L;

    /**
     * Passes all seven arguments unchanged to Projection. The class holds no state of its own, so
     * its type is the only thing that tells it apart from other projections.
     */
    public CylindricalProjection(String name, Authority auth, CoordinateReferenceSystem sourceCRS,
            CoordinateReferenceSystem targetCRS, MathTransform mathTransform,
            OperationMethod method, ParameterValueGroup paramGroup) {
        super(name, auth, sourceCRS, targetCRS, mathTransform, method, paramGroup);
    }
}
