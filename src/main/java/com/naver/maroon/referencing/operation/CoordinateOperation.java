/*
 * Pairs a source and a target coordinate reference system with the MathTransform that carries
 * coordinates from one to the other. The constructor stores the three, and the getters return
 * them. The code and authority go to IdentifiedObject.
 */
package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.IdentifiedObject;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;

import java.io.Serializable;

/**
 * A change of coordinates from a source to a target coordinate reference system, carried out by a
 * <code>MathTransform</code>.
 */
public class CoordinateOperation extends IdentifiedObject implements Serializable {

    /** ID for serialization */
    private static final long serialVersionUID = -2125546213165410585L;

    private CoordinateReferenceSystem fSourceCRS;

    private CoordinateReferenceSystem fTargetCRS;

    private MathTransform fMathTransform;

    /**
     * Stores the references as given, with no null checks, so getMathTransform returns null if
     * null was passed in.
     */
    public CoordinateOperation(String code, Authority auth, CoordinateReferenceSystem sourceCRS,
            CoordinateReferenceSystem targetCRS, MathTransform mathTransform) {
        super(code, auth);
        fSourceCRS = sourceCRS;
        fTargetCRS = targetCRS;
        fMathTransform = mathTransform;
    }

    public CoordinateReferenceSystem getSourceCRS() {
        return fSourceCRS;
    }

    public CoordinateReferenceSystem getTargetCRS() {
        return fTargetCRS;
    }

    public MathTransform getMathTransform() {
        return fMathTransform;
    }

    /**
     * An operation has no WKT form of its own; returns null.
     */
    @Override
    public String toWKT() throws UnsupportedOperationException {
        return null;
    }
}
