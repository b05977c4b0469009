/*
 * Keeps per-axis minima and maxima of a 3D box, set outright or grown point by point, plus a
 * centre and half-diagonal that are cached rather than live. setSize always recomputes the cached
 * values; resize does so only when asked. Callers adding many points can pass false and call
 * update once at the end.
 */
package com.naver.maroon.util;

/**
 * An axis-aligned 3D box. The centre, width, height and size (half the diagonal, a radius) are
 * derived from the bounds and recomputed by update().
 */
public class AABBox {

    /**
     * The bounds start at opposite infinities, so the first resize sets both bounds to that point.
     */
    private final double[] fMin = { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY };
    private final double[] fMax = { Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY };
    private final double[] fCenter = new double[3];
    private double fSize;

    /**
     * An empty box, grown by resize.
     */
    public AABBox() {
    }

    public AABBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        setSize(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public void setSize(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        fMin[0] = minX;
        fMin[1] = minY;
        fMin[2] = minZ;
        fMax[0] = maxX;
        fMax[1] = maxY;
        fMax[2] = maxZ;
        update();
    }

    /**
     * Grows the box to hold the point; update recomputes the derived values.
     */
    public void resize(double x, double y, double z, boolean update) {
        double[] p = { x, y, z };
        for (int i = 0; i < 3; i++) {
            fMin[i] = Math.min(fMin[i], p[i]);
            fMax[i] = Math.max(fMax[i], p[i]);
        }
        if (update) {
            update();
        }
    }

    public void update() {
        for (int i = 0; i < 3; i++) {
            // On a box that was never resized the bounds are still infinite. Each centre ordinate
            // is then (+∞ + −∞) / 2, which is NaN.
            fCenter[i] = (fMin[i] + fMax[i]) / 2;
        }
        // The size is half the min-to-max distance: a box spanning 0..2 × 0..2 × 0..1 has diagonal
        // 3 and size 1.5.
        fSize = Vec.computeLength(fMin, fMax) / 2;
    }

    public double getMinX() {
        return fMin[0];
    }

    public double getMinY() {
        return fMin[1];
    }

    public double getMinZ() {
        return fMin[2];
    }

    public double getMaxX() {
        return fMax[0];
    }

    public double getMaxY() {
        return fMax[1];
    }

    public double getMaxZ() {
        return fMax[2];
    }

    public double getWidth() {
        return fMax[0] - fMin[0];
    }

    public double getHeight() {
        return fMax[1] - fMin[1];
    }

    public double[] getCenter() {
        // Returns the cached array itself, not a copy.
        return fCenter;
    }

    public double getSize() {
        return fSize;
    }
}
