/*
 * Extracts the six view-volume planes from a combined projection-modelview matrix and tests boxes
 * against them to cull those that cannot be seen. updateByPMV must run before isAABBoxOutside
 * gives meaningful answers.
 */
package com.naver.maroon.util;

/**
 * The six clipping planes of a view volume, taken from a column-major projection x modelview
 * matrix. A point p is inside a plane (a, b, c, d) when a*x + b*y + c*z + d >= 0.
 */
public class Frustum {

    private final double[][] fPlanes = new double[6][4];

    public void updateByPMV(double[] pmv, int off) {
        // Row i of the matrix is pmv[off+i], pmv[off+4+i], pmv[off+8+i], pmv[off+12+i]. The planes
        // are row 3 plus and minus rows 0 (left, right), 1 (bottom, top) and 2 (near, far).
        for (int p = 0; p < 6; p++) {
            // p runs 0..5, mapping to rows 0, 0, 1, 1, 2, 2 with signs +, −. p = 3, for example,
            // is row 3 minus row 1.
            int row = p / 2;
            double sign = p % 2 == 0 ? 1 : -1;
            for (int col = 0; col < 4; col++) {
                fPlanes[p][col] = pmv[off + col * 4 + 3] + sign * pmv[off + col * 4 + row];
            }
        }
    }

    /**
     * True when the whole box lies behind one of the planes.
     */
    public boolean isAABBoxOutside(AABBox box) {
        for (double[] plane : fPlanes) {
            // The corner farthest along the plane's normal.
            double x = plane[0] >= 0 ? box.getMaxX() : box.getMinX();
            double y = plane[1] >= 0 ? box.getMaxY() : box.getMinY();
            double z = plane[2] >= 0 ? box.getMaxZ() : box.getMinZ();
            // Only the sign matters, so the planes need no normalizing. A false result only means
            // no single plane has the whole box behind it, which does not prove the box is
            // visible.
            if (plane[0] * x + plane[1] * y + plane[2] * z + plane[3] < 0) {
                return true;
            }
        }
        return false;
    }
}
