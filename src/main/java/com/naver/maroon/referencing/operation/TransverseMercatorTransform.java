/*
 * Fills in the two normalized steps that MapProjectionTransform calls. The ellipsoidal version
 * uses the meridian-arc series, with the second eccentricity and the arc of the latitude of origin
 * computed once in the constructor. The Spherical subclass replaces both steps with closed forms.
 * Both versions take λ - λ0 and φ in radians and give coordinates on the unit ellipsoid, which the
 * base class then scales and offsets.
 */
package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.operation.method.Transverse_Mercator;
import com.naver.maroon.referencing.parameter.ParameterDescriptorGroup;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;
import com.vividsolutions.jts.geom.Coordinate;

/**
 * Transverse Mercator (EPSG 9807) on the ellipsoid, by Snyder's series 8-9 to 8-25. Northing is
 * counted from the latitude of origin.
 */
public class TransverseMercatorTransform extends MapProjectionTransform {

    /** ID for serialization */
    private static final long serialVersionUID = 4718171404476093837L;

    /** Second eccentricity squared, e'². */
    private final double ep2;

    /** Meridian arc of the latitude of origin on the unit ellipsoid. */
    private final double ml0;

    public TransverseMercatorTransform(ParameterValueGroup parameters) {
        super(parameters);
        // e'² = e²/(1 - e²); for example, e² = 0.0199 gives about 0.0203. For a sphere both are 0,
        // and ml0 equals the latitude of origin.
        ep2 = excentricitySquared / (1.0 - excentricitySquared);
        ml0 = meridianArc(latitudeOfOrigin);
    }

    @Override
    public ParameterDescriptorGroup getParameterDescriptors() {
        return Transverse_Mercator.PARAMS;
    }

    /**
     * Distance along the meridian from the equator to φ, for a semi-major axis of 1.
     */
    private double meridianArc(double phi) {
        double e2 = excentricitySquared;
        double e4 = e2 * e2;
        double e6 = e4 * e2;
        // For e² = 0 only the first term remains, and the arc equals φ.
        return (1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi);
    }

    @Override
    protected Coordinate transformNormalized(double x, double y, Coordinate dst) {
        if (dst == null)
            dst = new Coordinate();
        // T = tan²φ, C = e'²cos²φ and A = (λ - λ0)cosφ feed the two series below.
        double sinphi = Math.sin(y);
        double cosphi = Math.cos(y);
        double nu = 1.0 / Math.sqrt(1.0 - excentricitySquared * sinphi * sinphi);
        double T = Math.tan(y) * Math.tan(y);
        double C = ep2 * cosphi * cosphi;
        double A = x * cosphi;
        double A2 = A * A;
        // Example: on the central meridian A = 0, so x = 0 and y is just the meridian arc counted
        // from the latitude of origin.
        dst.x = nu * A * (1 + A2 / 6 * ((1 - T + C)
                + A2 / 20 * (5 - 18 * T + T * T + 72 * C - 58 * ep2)));
        dst.y = meridianArc(y) - ml0 + nu * Math.tan(y) * A2 * (0.5 + A2 / 24
                * ((5 - T + 9 * C + 4 * C * C) + A2 / 30 * (61 - 58 * T + T * T + 600 * C - 330 * ep2)));
        return dst;
    }

    @Override
    protected Coordinate inverseTransformNormalized(double x, double y, Coordinate dst) {
        if (dst == null)
            dst = new Coordinate();
        double e2 = excentricitySquared;
        // mu turns the arc back into an angle by dividing by the first coefficient of meridianArc.
        // phi1, the footpoint latitude, then follows from the e1 series.
        double mu = (ml0 + y) / (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256);
        // e1 is 0 for a sphere, which leaves phi1 = mu.
        double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
        double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
                + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
        double sinphi = Math.sin(phi1);
        double cosphi = Math.cos(phi1);
        double tanphi = Math.tan(phi1);
        double w = 1 - e2 * sinphi * sinphi;
        double nu1 = 1 / Math.sqrt(w);
        double rho1 = (1 - e2) / (w * Math.sqrt(w));
        double C1 = ep2 * cosphi * cosphi;
        double T1 = tanphi * tanphi;
        // D = x / nu1. On the central meridian x = 0 gives D = 0, so the result is φ = phi1 and λ
        // - λ0 = 0.
        double D = x / nu1;
        double D2 = D * D;
        dst.y = phi1 - (nu1 * tanphi / rho1) * D2 * (0.5 - D2 / 24 * ((5 + 3 * T1 + 10 * C1
                - 4 * C1 * C1 - 9 * ep2) - D2 / 30 * (61 + 90 * T1 + 298 * C1 + 45 * T1 * T1
                - 252 * ep2 - 3 * C1 * C1)));
        dst.x = D * (1 - D2 / 6 * ((1 + 2 * T1 + C1) - D2 / 20 * (5 - 2 * C1 + 28 * T1
                - 3 * C1 * C1 + 8 * ep2 + 24 * T1 * T1))) / cosphi;
        return dst;
    }

    /**
     * Transverse Mercator on a sphere (Snyder 8-1 to 8-8).
     */
    public static class Spherical extends TransverseMercatorTransform {

        /** ID for serialization */
        private static final long serialVersionUID = -2396394617016349003L;

        public Spherical(ParameterValueGroup parameters) {
            // The ellipsoidal constructor runs first, and ensureSpherical then throws unless the
            // axes are equal.
            super(parameters);
            ensureSpherical();
        }

        @Override
        protected Coordinate transformNormalized(double x, double y, Coordinate dst) {
            if (dst == null)
                dst = new Coordinate();
            // Example: at x = 0, b is 0 and the log gives 0. At b = ±1, a point on the equator 90°
            // from the central meridian, the division makes x infinite.
            double b = Math.cos(y) * Math.sin(x);
            dst.x = 0.5 * Math.log((1 + b) / (1 - b));
            // Subtracting latitudeOfOrigin matches the ml0 of the ellipsoidal version, since the
            // arc equals φ on a sphere.
            dst.y = Math.atan2(Math.tan(y), Math.cos(x)) - latitudeOfOrigin;
            return dst;
        }

        @Override
        protected Coordinate inverseTransformNormalized(double x, double y, Coordinate dst) {
            if (dst == null)
                dst = new Coordinate();
            // Adds the latitude of origin back first. x = 0 gives φ = d and λ - λ0 = atan2(0, cos
            // d), which is 0 for |d| < π/2.
            double d = y + latitudeOfOrigin;
            dst.y = Math.asin(Math.sin(d) / Math.cosh(x));
            dst.x = Math.atan2(Math.sinh(x), Math.cos(d));
            return dst;
        }
    }
}
