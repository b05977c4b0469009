/*
 * Holds a 4×4 matrix as sixteen doubles and only hands out copies, so the stored values never
 * change once the matrix is built.
 */
package com.naver.maroon.referencing.operation.matrix;

import java.io.Serializable;

/**
 * A 4×4 matrix for affine transforms of x, y, z; the translation is in the fourth column.
 */
public class Matrix4 implements Serializable {

    /** ID for serialization */
    private static final long serialVersionUID = -6186155449325624873L;

    /** The elements, row by row. */
    private final double[] fElements;

    /**
     * Takes the elements row by row: m00, m01, m02, m03, m10, … m33.
     */
    public Matrix4(double m00, double m01, double m02, double m03, double m10, double m11,
            double m12, double m13, double m20, double m21, double m22, double m23, double m30,
            double m31, double m32, double m33) {
        // The array is filled in argument order, so element (row r, column c) sits at index r * 4
        // + c; m23, for example, is at index 11.
        fElements = new double[] {m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23,
                m30, m31, m32, m33};
    }

    /**
     * Returns a copy of the elements, row by row.
     */
    public double[] getElements() {
        return fElements.clone();
    }
}
