package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;

import java.io.Serializable;

/**
 * A pass-through <code>CoordinateOperation</code> between a source and a target CRS, performed by
 * the given <code>MathTransform</code>.
 * 
 */
public class PassthroughOperation extends CoordinateOperation implements Serializable {

    /** ID for serialization */
    private static final long serialVersionUID = -8901877092025330621L;

    /**
     * Constructs a <code>PassthroughOperation</code> object.
     * 
     * @param code code for the object
     * @param auth authority for the object
     * @param sourceCRS source <code>CoordinateReferenceSystem</code> for the
     *        <code>PassthroughOperation</code>
     * @param targetCRS target <code>CoordinateReferenceSystem</code> for the
     *        <code>PassthroughOperation</code>
     * @param mathTransform <code>MathTransform</code> for the <code>PassthroughOperation</code>
     */
    public PassthroughOperation(String code, Authority auth, CoordinateReferenceSystem sourceCRS,
            CoordinateReferenceSystem targetCRS, MathTransform mathTransform) {
        // This adds no state: every argument goes unchanged to CoordinateOperation.
        super(code, auth, sourceCRS, targetCRS, mathTransform);
    }

    /** Coordinate ordinal number(s) in the wrapped operation; always <code>null</code>. */
    public int[] getModifiedCoordinates() {
        // This always returns null, never an empty array, so callers must check for null before
        // indexing.
        return null;
    }

    /**
     * Returns the wrapped operation for this <code>PassthroughOperation</code>.
     * 
     * @return always <code>null</code>.
     */
    public Operation getOperation() {
        // This always returns null, because no wrapped operation is stored. Callers cannot reach
        // an inner Operation through this class.
        return null;
    }

}
