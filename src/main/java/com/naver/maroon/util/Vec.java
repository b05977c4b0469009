/*
 * Small 3-vector arithmetic used by Matrix, AABBox and face normals. Results go into a caller
 * array or a new one. Each component is read before it is written, so dst may be one of the
 * operands.
 */
package com.naver.maroon.util;

/**
 * Static helpers on 3D vectors held in double[3]. A method that takes a destination writes the
 * result into it, or into a new array when it is null, and returns it.
 */
public final class Vec {

    private Vec() {
    }

    public static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /**
     * a - b.
     */
    public static double[] subtract(double[] dst, double[] a, double[] b) {
        if (dst == null) {
            dst = new double[3];
        }
        dst[0] = a[0] - b[0];
        dst[1] = a[1] - b[1];
        dst[2] = a[2] - b[2];
        return dst;
    }

    public static double[] add(double[] dst, double[] a, double[] b) {
        if (dst == null) {
            dst = new double[3];
        }
        dst[0] = a[0] + b[0];
        dst[1] = a[1] + b[1];
        dst[2] = a[2] + b[2];
        return dst;
    }

    public static double[] scale(double[] dst, double[] v, double s) {
        if (dst == null) {
            dst = new double[3];
        }
        dst[0] = v[0] * s;
        dst[1] = v[1] * s;
        dst[2] = v[2] * s;
        return dst;
    }

    public static double[] cross(double[] dst, double[] a, double[] b) {
        if (dst == null) {
            dst = new double[3];
        }
        // All three components are computed before any is stored, so dst may be a or b.
        double x = a[1] * b[2] - a[2] * b[1];
        double y = a[2] * b[0] - a[0] * b[2];
        double z = a[0] * b[1] - a[1] * b[0];
        dst[0] = x;
        dst[1] = y;
        dst[2] = z;
        return dst;
    }

    /**
     * Writes v scaled to unit length into dst, which may be v itself.
     */
    public static double[] normalize(double[] dst, double[] v) {
        // A zero vector divides by zero, and every component comes out NaN.
        return scale(dst, v, 1 / Math.sqrt(dot(v, v)));
    }

    /**
     * The distance between the points a and b.
     */
    public static double computeLength(double[] a, double[] b) {
        double dx = a[0] - b[0];
        double dy = a[1] - b[1];
        double dz = a[2] - b[2];
        // Straight-line distance; (0, 0, 0) to (2, 2, 1) is 3.
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Writes into dst[0..2] the unit normal of the triangle v0, v1, v2 held in triangle[0..8]:
     * (v1 - v0) x (v2 - v0), negated when reverse. dst may be the triangle array itself.
     */
    public static void calcFaceNormal(double[] triangle, boolean reverse, double[] dst) {
        double[] e1 = { triangle[3] - triangle[0], triangle[4] - triangle[1], triangle[5] - triangle[2] };
        double[] e2 = { triangle[6] - triangle[0], triangle[7] - triangle[1], triangle[8] - triangle[2] };
        // For (0,0,0), (1,0,0), (0,1,0), e1 × e2 is (0, 0, 1), so a triangle that is
        // counterclockwise seen from +z gets a normal pointing +z. A degenerate triangle gives
        // NaN.
        double[] n = normalize(null, cross(null, e1, e2));
        if (reverse) {
            scale(n, n, -1);
        }
        // The normal stays in a fresh array until this copy, which is why dst may overlap the
        // triangle.
        System.arraycopy(n, 0, dst, 0, 3);
    }
}
