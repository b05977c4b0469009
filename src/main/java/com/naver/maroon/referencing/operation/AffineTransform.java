/*
 * Wraps a Matrix4 as an XAffineTransform over x, y, z triples.
 */
package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.operation.matrix.Matrix4;
import com.naver.maroon.referencing.operation.matrix.XAffineTransform;

/**
 * A three-dimensional affine transform of x, y, z triples, given by a 4×4 matrix.
 */
public class AffineTransform extends XAffineTransform {

    /** ID for serialization */
    private static final long serialVersionUID = -3981340286401466452L;

    /**
     * Passes the sizes 4 and 4 together with the elements of the matrix to XAffineTransform.
     */
    public AffineTransform(Matrix4 matrix) {
        super(4, 4, matrix.getElements());
    }
}
