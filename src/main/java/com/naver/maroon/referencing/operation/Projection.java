package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.io.Serializable;

/**
 * A {@link Conversion} from a geodetic coordinate reference system to a projected coordinate
 * system.
 * 
 */
public class Projection extends Conversion implements Serializable {

    /** ID for serialization */
    private static final long serialVersionUID = 4491561451786119693L;

    /**
     * Constructs a projection from a source to a target CRS, using the given math transform.
     * 
     * @param name Name of the transform.
     * @param auth Authority for the the transform.
     * @param sourceCRS Source CRS of the transform.
     * @param targetCRS Target CRS of the transform.
     * @param mathTransform Math transform
     * @param method The operation method.
     * @param paramGroup List of parameters for math transform building.
     */
    public Projection(String name, Authority auth, CoordinateReferenceSystem sourceCRS,
            CoordinateReferenceSystem targetCRS, MathTransform mathTransform,
            OperationMethod method, ParameterValueGroup paramGroup) {

        // All arguments pass unchanged to Conversion. Nothing here checks that the source CRS is
        // geodetic or that the target is projected.
        super(name, auth, sourceCRS, targetCRS, mathTransform, method, paramGroup);
    }

}
