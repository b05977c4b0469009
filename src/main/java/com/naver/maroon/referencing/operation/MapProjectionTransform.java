/*
 * Holds the parameters every projection shares and does the common unit handling, so a subclass
 * only supplies the normalized projection in radians on a unit ellipsoid. The constructor reads
 * all parameters through doubleValue, falling back to defaults for those a method lacks, and
 * computes the eccentricity once. The helpers msfn, tsfn and cphi2 give the latitude functions
 * that conformal projections build on. ensureSpherical and ensureLatitudeEquals let subclass
 * constructors reject parameters they cannot handle.
 */
package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.operation.method.MapProjection;
import com.naver.maroon.referencing.parameter.ParameterDescriptor;
import com.naver.maroon.referencing.parameter.ParameterDescriptorGroup;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;
import com.vividsolutions.jts.geom.Coordinate;

/**
 * Base of the map projections. It maps longitude and latitude in degrees to easting and northing:
 * the central meridian is taken off, the subclass projects onto a unit ellipsoid, and the result is
 * scaled by the semi-major axis and the scale factor and shifted by the false easting and
 * northing. The inverse does the same steps backwards.
 */
public abstract class MapProjectionTransform extends MathTransform {

    /** ID for serialization */
    private static final long serialVersionUID = -2853069659727958187L;

    /** Tolerance of the latitude checks and of the iterations, in radians. */
    private static final double EPSILON = 1E-6;

    /**
     * cphi2 stops once two successive latitudes differ by at most this many radians.
     */
    private static final double ITERATION_TOLERANCE = 1E-11;

    /**
     * cphi2 gives up and throws after this many passes.
     */
    private static final int MAXIMUM_ITERATIONS = 15;

    protected final double semiMajor;

    protected final double semiMinor;

    /** Eccentricity of the ellipsoid; 0 for a sphere. */
    protected final double excentricity;

    protected final double excentricitySquared;

    /** In radians. */
    protected final double centralMeridian;

    /** In radians. */
    protected double latitudeOfOrigin;

    /**
     * Unlike the other parameters, latitudeOfOrigin and scaleFactor are not final, so a subclass
     * constructor may replace them after super. transform reads scaleFactor anew on each call.
     */
    protected double scaleFactor;

    protected final double falseEasting;

    protected final double falseNorthing;

    protected MapProjectionTransform(ParameterValueGroup values) {
        // The axes fall back to NaN, so a group without them makes every result NaN rather than
        // failing here.
        semiMajor = doubleValue(MapProjection.SEMI_MAJOR, values, Double.NaN);
        semiMinor = doubleValue(MapProjection.SEMI_MINOR, values, Double.NaN);
        // Example: a = b gives 0 for both values; a = 100 and b = 99 give e² = 0.0199 and e ≈
        // 0.1411.
        excentricitySquared = 1.0 - (semiMinor * semiMinor) / (semiMajor * semiMajor);
        excentricity = Math.sqrt(excentricitySquared);
        // Defaults for a method without these parameters are central meridian 0, latitude of
        // origin 0, scale 1, and no false easting or northing.
        centralMeridian = doubleValue(MapProjection.CENTRAL_MERIDIAN, values, 0);
        latitudeOfOrigin = doubleValue(MapProjection.LATITUDE_OF_ORIGIN, values, 0);
        scaleFactor = doubleValue(MapProjection.SCALE_FACTOR, values, 1);
        falseEasting = doubleValue(MapProjection.FALSE_EASTING, values, 0);
        falseNorthing = doubleValue(MapProjection.FALSE_NORTHING, values, 0);
    }

    /**
     * Reads a parameter in radians or metres, or gives the fallback when the method has no
     * parameter of that name (the lookup throws then).
     */
    protected static double doubleValue(ParameterDescriptor desc, ParameterValueGroup values,
            double fallback) {
        // Every RuntimeException from the lookup leads to the fallback, not only a missing name.
        try {
            return MapProjection.doubleValue(desc, values);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Each subclass returns its method's descriptor group; TransverseMercatorTransform, for
     * example, returns Transverse_Mercator.PARAMS.
     */
    public abstract ParameterDescriptorGroup getParameterDescriptors();

    /**
     * Projects λ - λ0 and φ, in radians, onto the ellipsoid of semi-major axis 1. Fills dst when it
     * is given.
     */
    protected abstract Coordinate transformNormalized(double x, double y, Coordinate dst);

    /**
     * Undoes transformNormalized: gives λ - λ0 and φ in radians.
     */
    protected abstract Coordinate inverseTransformNormalized(double x, double y, Coordinate dst);

    @Override
    public int getSourceDimensions() {
        return 2;
    }

    @Override
    public int getTargetDimensions() {
        return 2;
    }

    @Override
    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
        // One Coordinate is reused for every point, because transformNormalized fills the one it
        // is given instead of allocating.
        Coordinate c = new Coordinate();
        // Example: a = 6378137 and a scale factor of 0.9996 give about 6375585.745 metres per
        // unit.
        double scale = semiMajor * scaleFactor;
        // i counts ordinates, two per point, and indexes both arrays, so source and target both
        // hold pairs.
        for (int i = 0; i < numPts * 2; i += 2) {
            // Example: longitude 129° with central meridian 127° passes about 0.0349 rad. Each
            // point is read before it is written, so src and dst may share the same offset.
            transformNormalized(Math.toRadians(src[srcOff + i]) - centralMeridian,
                    Math.toRadians(src[srcOff + i + 1]), c);
            dst[dstOff + i] = c.x * scale + falseEasting;
            dst[dstOff + i + 1] = c.y * scale + falseNorthing;
        }
    }

    @Override
    public MathTransform inverse() {
        return new Inverse() {

            private static final long serialVersionUID = 7093958326466722262L;

            @Override
            public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
                Coordinate c = new Coordinate();
                double scale = semiMajor * scaleFactor;
                for (int i = 0; i < numPts * 2; i += 2) {
                    // Subtracts the false origin and divides by the same scale as the forward
                    // direction, taking the forward steps in reverse order.
                    inverseTransformNormalized((src[srcOff + i] - falseEasting) / scale,
                            (src[srcOff + i + 1] - falseNorthing) / scale, c);
                    // The central meridian is added back before the conversion to degrees, and no
                    // wrapping to ±180° is applied here.
                    dst[dstOff + i] = Math.toDegrees(c.x + centralMeridian);
                    dst[dstOff + i + 1] = Math.toDegrees(c.y);
                }
            }
        };
    }

    /**
     * @throws IllegalArgumentException unless the ellipsoid is a sphere
     */
    protected void ensureSpherical() {
        // Compares the axes exactly, so any flattening, however small, throws.
        if (semiMajor != semiMinor) {
            throw new IllegalArgumentException("the projection needs a sphere");
        }
    }

    /**
     * Checks that a latitude is ±expected (both poles pass for π/2).
     * 
     * @throws IllegalArgumentException naming the parameter otherwise
     */
    protected static void ensureLatitudeEquals(ParameterDescriptor desc, double actual,
            double expected) {
        // Written as a negated comparison so that a NaN actual also throws. Example: actual -π/2
        // with expected π/2 passes, since only the magnitude counts.
        if (!(Math.abs(Math.abs(actual) - expected) <= EPSILON)) {
            throw new IllegalArgumentException(desc.getName() + " must be " + Math.toDegrees(expected));
        }
    }

    /**
     * The scale of a parallel on the unit ellipsoid: cos φ / √(1 - e² sin² φ).
     */
    protected double msfn(double phi) {
        // Example: at the equator it is 1, and near a pole cos φ, and with it the result,
        // approaches 0.
        double sinphi = Math.sin(phi);
        return Math.cos(phi) / Math.sqrt(1.0 - excentricitySquared * sinphi * sinphi);
    }

    /**
     * Snyder's t: tan(π/4 - φ/2) / ((1 - e sin φ) / (1 + e sin φ))^(e/2).
     */
    protected double tsfn(double phi) {
        // Example: φ = 0 gives tan(π/4) / 1 = 1, and t falls toward 0 as φ nears π/2.
        double esinphi = excentricity * Math.sin(phi);
        return Math.tan(0.5 * (Math.PI / 2 - phi))
                / Math.pow((1.0 - esinphi) / (1.0 + esinphi), 0.5 * excentricity);
    }

    /**
     * The latitude of a given t, the inverse of tsfn, found by iteration (Snyder 7-9).
     * 
     * @throws ProjectionException when it does not converge
     */
    protected double cphi2(double t) {
        // Starts from the spherical answer, which is exact when e = 0. Example: t = 1 gives φ = 0,
        // the next step gives 0 again, and the loop returns at once.
        double phi = Math.PI / 2 - 2.0 * Math.atan(t);
        for (int i = 0; i < MAXIMUM_ITERATIONS; i++) {
            double esinphi = excentricity * Math.sin(phi);
            double next = Math.PI / 2 - 2.0 * Math.atan(t
                    * Math.pow((1.0 - esinphi) / (1.0 + esinphi), 0.5 * excentricity));
            // Returns the newer value once a step moves by no more than ITERATION_TOLERANCE.
            if (Math.abs(next - phi) <= ITERATION_TOLERANCE) {
                return next;
            }
            phi = next;
        }
        // Reached only after MAXIMUM_ITERATIONS steps without convergence.
        throw new ProjectionException("no convergence");
    }
}
