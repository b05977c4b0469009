package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;

import java.io.Serializable;

/**
 * A single coordinate operation step between a source and a target CRS, executed by one
 * <code>MathTransform</code>.
 * 
 */
public class SingleOperation extends CoordinateOperation implements Serializable {

    /** ID for serialization */
    private static final long serialVersionUID = 4607519730983514610L;

    /**
     * Constructs a SingleOperation object.
     * 
     * @param code Code of the operation.
     * @param auth Authority for the object.
     * @param sourceCRS Source CRS of the operation.
     * @param targetCRS Target CRS of the operation.
     * @param transform Math transform executing the operation.
     */
    public SingleOperation(String code, Authority auth, CoordinateReferenceSystem sourceCRS,
            CoordinateReferenceSystem targetCRS, MathTransform transform) {

        // This adds nothing to CoordinateOperation: the code, authority, both CRSs and the
        // transform are handed on unchanged.
        super(code, auth, sourceCRS, targetCRS, transform);
    }

}
