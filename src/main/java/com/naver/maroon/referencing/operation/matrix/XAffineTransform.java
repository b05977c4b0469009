/*
 * Applies an affine map, held as a row-major numRow by numCol matrix, to points packed one after
 * another in double arrays, and builds the inverse map through Matrix.invert. transform reads one
 * matrix row per target ordinate and adds the last column as the offset. inverse needs a square
 * matrix and returns a new transform of the same shape.
 */
package com.naver.maroon.referencing.operation.matrix;

import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.referencing.operation.NoninvertibleTransformException;
import com.naver.maroon.util.Matrix;

/**
 * An affine transform given by a matrix of numRow rows and numCol columns (EPSG method 9624). It
 * maps numCol - 1 source ordinates to numRow - 1 target ordinates; the last column holds the
 * translation and the last row is taken as (0, …, 0, 1).
 */
public class XAffineTransform extends MathTransform {

    /** ID for serialization */
    private static final long serialVersionUID = 2790146722962627540L;

    private final int fNumRow;

    private final int fNumCol;

    /** The elements, row by row. */
    private final double[] fElements;

    public XAffineTransform(int numRow, int numCol, double[] elements) {
        fNumRow = numRow;
        fNumCol = numCol;
        // The array is copied, so later changes to the caller's array do not alter the transform.
        fElements = elements.clone();
    }

    @Override
    public int getSourceDimensions() {
        return fNumCol - 1;
    }

    @Override
    public int getTargetDimensions() {
        return fNumRow - 1;
    }

    @Override
    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
        int srcDim = fNumCol - 1;
        int dstDim = fNumRow - 1;
        double[] p = new double[srcDim];
        for (int i = 0; i < numPts; i++) {
            // the point is copied first, so src and dst may overlap
            System.arraycopy(src, srcOff + i * srcDim, p, 0, srcDim);
            for (int r = 0; r < dstDim; r++) {
                // Each target ordinate starts from the translation in the last column. For a 3 by
                // 3 matrix, row 0 gives x' = e[2] + e[0] * x + e[1] * y.
                double v = fElements[r * fNumCol + srcDim];
                for (int c = 0; c < srcDim; c++) {
                    v += fElements[r * fNumCol + c] * p[c];
                }
                dst[dstOff + i * dstDim + r] = v;
            }
        }
    }

    /**
     * Inverts the matrix by Gauss-Jordan elimination with partial pivoting.
     * 
     * @throws NoninvertibleTransformException when the matrix is not square or is singular
     */
    @Override
    public MathTransform inverse() {
        int n = fNumRow;
        if (n != fNumCol) {
            throw new NoninvertibleTransformException("not a square matrix");
        }
        double[] inv = new double[n * n];
        // Matrix.invert reads the array column by column, so it sees the transpose. The inverse of
        // the transpose is the transpose of the inverse, so the result comes back in the same
        // row-major layout. All n * n elements, the last row included, take part.
        if (!Matrix.invert(inv, 0, fElements, 0, n)) {
            throw new NoninvertibleTransformException("singular matrix");
        }
        return new XAffineTransform(n, n, inv);
    }
}
