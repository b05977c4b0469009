/*
 * Builds, combines and inverts 4x4 column-major matrices in caller arrays at given offsets. The
 * in-place helpers post-multiply (m = m × S, m × T or m × R), so the transform applied last acts
 * first on a vertex. rotateM and setLookAtM reuse multiplyMM, translateM and Vec. invert handles
 * any n × n size.
 */
package com.naver.maroon.util;

/**
 * The static API of android.opengl.Matrix on double[]: 4x4 matrices in column-major order, each at
 * an offset in its array, so element (row r, column c) is m[off + c * 4 + r].
 */
public final class Matrix {

    private Matrix() {
    }

    public static void setIdentityM(double[] m, int off) {
        for (int i = 0; i < 16; i++) {
            // Indices 0, 5, 10 and 15 are the diagonal.
            m[off + i] = i % 5 == 0 ? 1 : 0;
        }
    }

    /**
     * result = lhs x rhs. result may share its array with either operand.
     */
    public static void multiplyMM(double[] result, int resultOff, double[] lhs, int lhsOff, double[] rhs, int rhsOff) {
        double[] r = new double[16];
        for (int c = 0; c < 4; c++) {
            for (int row = 0; row < 4; row++) {
                double sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += lhs[lhsOff + k * 4 + row] * rhs[rhsOff + c * 4 + k];
                }
                r[c * 4 + row] = sum;
            }
        }
        // The product is copied only when complete, since result may be lhs or rhs and writing
        // earlier would corrupt later sums.
        System.arraycopy(r, 0, result, resultOff, 16);
    }

    /**
     * resultVec = lhsMat x rhsVec, on 4-element vectors.
     */
    public static void multiplyMV(double[] resultVec, int resultOff, double[] lhsMat, int lhsOff, double[] rhsVec, int rhsOff) {
        double[] r = new double[4];
        for (int row = 0; row < 4; row++) {
            for (int k = 0; k < 4; k++) {
                r[row] += lhsMat[lhsOff + k * 4 + row] * rhsVec[rhsOff + k];
            }
        }
        System.arraycopy(r, 0, resultVec, resultOff, 4);
    }

    public static void scaleM(double[] m, int off, double x, double y, double z) {
        for (int i = 0; i < 4; i++) {
            // Scales columns 0, 1 and 2, which is m × diag(x, y, z, 1); column 3, the translation,
            // is left alone.
            m[off + i] *= x;
            m[off + 4 + i] *= y;
            m[off + 8 + i] *= z;
        }
    }

    public static void translateM(double[] m, int off, double x, double y, double z) {
        for (int i = 0; i < 4; i++) {
            // Column 3 gains x, y and z times columns 0 to 2, which is m × T. On the identity this
            // just sets m[12..14] to x, y, z.
            m[off + 12 + i] += m[off + i] * x + m[off + 4 + i] * y + m[off + 8 + i] * z;
        }
    }

    /**
     * m = m x R, R turning by angle degrees about the axis (x, y, z).
     */
    public static void rotateM(double[] m, int off, double angle, double x, double y, double z) {
        // A zero axis normalizes to NaN components, and these spread through the whole matrix.
        double[] axis = Vec.normalize(null, new double[] { x, y, z });
        double a = Math.toRadians(angle);
        double s = Math.sin(a);
        double c = Math.cos(a);
        double t = 1 - c;
        x = axis[0];
        y = axis[1];
        z = axis[2];
        // Column-major rotation. For 90 degrees about (0, 0, 1), s = 1, c = 0 and t = 1, so column
        // 0 is (0, 1, 0) and x is turned onto y.
        double[] r = { t * x * x + c, t * x * y + s * z, t * x * z - s * y, 0,
                t * x * y - s * z, t * y * y + c, t * y * z + s * x, 0,
                t * x * z + s * y, t * y * z - s * x, t * z * z + c, 0,
                0, 0, 0, 1 };
        multiplyMM(m, off, m, off, r, 0);
    }

    /**
     * A perspective projection of vertical field of view fovy degrees.
     */
    public static void perspectiveM(double[] m, int off, double fovy, double aspect, double zNear, double zFar) {
        double f = 1 / Math.tan(Math.toRadians(fovy) / 2);
        // range is negative when zNear < zFar. This maps z_eye = −zNear to depth −1 and z_eye =
        // −zFar to depth +1 after the divide.
        double range = 1 / (zNear - zFar);
        for (int i = 0; i < 16; i++) {
            m[off + i] = 0;
        }
        m[off] = f / aspect;
        m[off + 5] = f;
        m[off + 10] = (zFar + zNear) * range;
        // Row 3, column 2 makes w equal to −z_eye, which gives the perspective divide.
        m[off + 11] = -1;
        m[off + 14] = 2 * zFar * zNear * range;
    }

    /**
     * A viewing transform from the eye towards the centre point, with the given up direction.
     */
    public static void setLookAtM(double[] rm, int off, double eyeX, double eyeY, double eyeZ, double centerX,
            double centerY, double centerZ, double upX, double upY, double upZ) {
        double[] eye = { eyeX, eyeY, eyeZ };
        double[] f = Vec.normalize(null, Vec.subtract(null, new double[] { centerX, centerY, centerZ }, eye));
        double[] s = Vec.normalize(null, Vec.cross(null, f, new double[] { upX, upY, upZ }));
        // u is recomputed from s and f so the three axes are orthogonal even when up is not
        // perpendicular to the view direction. An up parallel to that direction gives a zero s and
        // NaN.
        double[] u = Vec.cross(null, s, f);
        setIdentityM(rm, off);
        for (int i = 0; i < 3; i++) {
            rm[off + i * 4] = s[i];
            rm[off + i * 4 + 1] = u[i];
            // Writes s, u and −f as rows 0, 1 and 2. That is the transpose of the camera axes and
            // therefore their inverse rotation.
            rm[off + i * 4 + 2] = -f[i];
        }
        // Post-multiplied, so the eye is moved to the origin before the rotation acts.
        translateM(rm, off, -eyeX, -eyeY, -eyeZ);
    }

    /**
     * Writes the inverse of m into inv; false, with inv untouched, when m is singular.
     */
    public static boolean invertM(double[] inv, int invOff, double[] m, int mOff) {
        return invert(inv, invOff, m, mOff, 4);
    }

    /**
     * invertM for an n x n matrix. The inverse of the transpose is the transpose of the inverse,
     * so this serves matrices stored row by row as well.
     */
    public static boolean invert(double[] inv, int invOff, double[] m, int mOff, int n) {
        // Gauss-Jordan elimination with partial pivoting on [m | I].
        double[][] a = new double[n][2 * n];
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) {
                // Reads m transposed into the rows of a, so a[r][c] is element (r, c) of the
                // column-major matrix.
                a[r][c] = m[mOff + c * n + r];
            }
            a[r][n + r] = 1;
        }
        for (int c = 0; c < n; c++) {
            int pivot = c;
            for (int r = c + 1; r < n; r++) {
                // Picks the largest magnitude in the column to limit rounding; for [[0, 1], [1,
                // 0]], column 0 picks row 1.
                if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) {
                    pivot = r;
                }
            }
            // Only an exactly zero pivot counts as singular; nearly singular input gives very
            // large entries.
            if (a[pivot][c] == 0) {
                return false;
            }
            double[] row = a[pivot];
            a[pivot] = a[c];
            a[c] = row;
            double p = row[c];
            for (int k = 0; k < 2 * n; k++) {
                row[k] /= p;
            }
            // Column c is cleared in every other row, above and below, so no back-substitution is
            // needed.
            for (int r = 0; r < n; r++) {
                double factor = a[r][c];
                if (r != c && factor != 0) {
                    for (int k = 0; k < 2 * n; k++) {
                        a[r][k] -= factor * row[k];
                    }
                }
            }
        }
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) {
                // The right half of a now holds the inverse, written back column-major. It is
                // written only here, so inv may be the same array as m.
                inv[invOff + c * n + r] = a[r][n + c];
            }
        }
        return true;
    }
}
