/*
 * Forward points go through LonLatHelper.geodeticToCartesian, with the axes reordered on the way
 * out. The anonymous Inverse reorders them on the way in and calls cartesianToGeodetic. The
 * semi-major axis and the squared eccentricity are fixed at construction and shared by both
 * directions. The height flag sets the geodetic side's dimension to 2 or 3.
 */
package com.naver.maroon.referencing.operation;

import com.naver.maroon.util.LonLatHelper;

import javax.measure.unit.Unit;

/**
 * Converts geodetic longitude and latitude in degrees (and the height) to geocentric X, Y, Z: X
 * toward the prime meridian on the equator, Z toward the north pole. The inverse converts back.
 */
public class GeocentricTransform extends MathTransform {

    /** ID for serialization */
    private static final long serialVersionUID = -3352045463953828140L;

    private final double fSemiMajor;

    private final double fExcentricitySquared;

    private final boolean fHasHeight;

    /**
     * @param linearUnit the unit of the axes, the height and the geocentric coordinates alike, so
     *        no conversion is needed
     * @param hasHeight whether the geodetic points carry a height; without one it counts as 0
     */
    public GeocentricTransform(double semiMajor, double semiMinor, Unit linearUnit,
            boolean hasHeight) {
        fSemiMajor = semiMajor;
        // e² = 1 - b²/a², which is 0 for a sphere where b = a.
        fExcentricitySquared = 1.0 - (semiMinor * semiMinor) / (semiMajor * semiMajor);
        fHasHeight = hasHeight;
    }

    @Override
    public int getSourceDimensions() {
        return fHasHeight ? 3 : 2;
    }

    @Override
    public int getTargetDimensions() {
        return 3;
    }

    @Override
    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
        int dim = getSourceDimensions();
        double[] p = new double[3];
        for (int i = 0; i < numPts; i++) {
            // Copies 2 or 3 ordinates per point into p, which is reused for every point.
            System.arraycopy(src, srcOff + i * dim, p, 0, dim);
            // Without a height, p[2] would still hold the previous point's X, so it is reset to 0
            // before the conversion.
            if (!fHasHeight) {
                p[2] = 0;
            }
            // LonLatHelper orders the axes {Y, Z, X}
            LonLatHelper.geodeticToCartesian(fSemiMajor, fExcentricitySquared, p, p);
            // Reorders the {Y, Z, X} result into X, Y, Z, so p[2] is written first.
            dst[dstOff + i * 3] = p[2];
            dst[dstOff + i * 3 + 1] = p[0];
            dst[dstOff + i * 3 + 2] = p[1];
        }
    }

    @Override
    public MathTransform inverse() {
        return new Inverse() {

            private static final long serialVersionUID = 2470516154961963476L;

            @Override
            public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
                // The geodetic side has 2 or 3 ordinates; with 2, the copy below drops the
                // computed height.
                int dim = getTargetDimensions();
                double[] p = new double[3];
                for (int i = 0; i < numPts; i++) {
                    // Moves X, Y, Z from the source into the {Y, Z, X} order that LonLatHelper
                    // uses.
                    p[0] = src[srcOff + i * 3 + 1];
                    p[1] = src[srcOff + i * 3 + 2];
                    p[2] = src[srcOff + i * 3];
                    LonLatHelper.cartesianToGeodetic(fSemiMajor, fExcentricitySquared, p, p);
                    System.arraycopy(p, 0, dst, dstOff + i * dim, dim);
                }
            }
        };
    }
}
