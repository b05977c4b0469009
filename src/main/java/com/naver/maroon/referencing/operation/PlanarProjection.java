package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.io.Serializable;

/**
 * A map projection onto a planar projected coordinate system. A map projection is a
 * {@linkplain Conversion conversion} defined by an algorithm plus a set of
 * {@linkplain ParameterValueGroup parameters}.
 * 
 */
public class PlanarProjection extends Projection implements Serializable {

    /** ID for serialization */
    private static final long serialVersionUID = -5565637241266456580L;

    /**
     * Constructs a planar projection from a source to a target CRS, using the given math transform.
     * 
     * @param name Name of the transform.
     * @param auth Authority for the the transform.
     * @param sourceCRS Source CRS of the transform.
     * @param targetCRS Target CRS of the transform.
     * @param mathTransform Math transform
     * @param method The operation method.
     * @param paramGroup List of parameters for math transform building.
     */
    public PlanarProjection(String name, Authority auth, CoordinateReferenceSystem sourceCRS,
            CoordinateReferenceSystem targetCRS, MathTransform mathTransform,
            OperationMethod method, ParameterValueGroup paramGroup) {

        // All seven arguments pass unchanged to Projection. This class adds no fields or checks,
        // so a planar target CRS is not enforced here.
        super(name, auth, sourceCRS, targetCRS, mathTransform, method, paramGroup);
    }
}
