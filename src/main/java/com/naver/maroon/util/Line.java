/*
 * A ray given by an origin and a direction array, used to choose the closest intersection point in
 * front of the origin.
 */
package com.naver.maroon.util;

public class Line {
	
    private final double[] fOrigin;
    private final double[] fDirection;

    public Line(double[] origin, double[] direction) {
        // Arrays are stored as given, so later changes to them by the caller change this line.
        fOrigin = origin;
        fDirection = direction;
    }

    public double[] getOrigin() {
        return fOrigin;
    }

    public double[] getDirection() {
        return fDirection;
    }

    public boolean isPointBehindLineOrigin(double[] point) {
        // A Vec.dot result of exactly zero counts as not behind, so a point level with the origin
        // is kept.
        return Vec.dot(Vec.subtract(null, point, fOrigin), fDirection) < 0;
    }

    /**
     * Returns null when the array is empty or every point is behind; on a tie the earlier point
     * wins because the comparison is strict.
     */
    public double[] nearestIntersectionPoint(double[][] intersections) {
        double[] intersectionPoint = null;
        double nearestDistance = Double.MAX_VALUE;
        for (double[] intersection : intersections) {
            if (!isPointBehindLineOrigin(intersection)) {
                double d = Vec.computeLength(intersection, fOrigin);
                if(d < nearestDistance) {
                    intersectionPoint = intersection;
                    nearestDistance = d;
                }
            }
        }
        return intersectionPoint;
    }

}
