/*
 * Projects normalized longitude and latitude onto a Lambert conformal cone and back. The
 * constructor derives the cone constant n, the factor F and the radius rho0 once, and both
 * directions share them. The Belgian grid rotation is subtracted on the way out and added back on
 * the way in.
 */
package com.naver.maroon.referencing.operation.method;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.operation.MapProjectionTransform;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;
import com.vividsolutions.jts.geom.Coordinate;

/**
 * Base of the Lambert conformal conic methods (EPSG 9801, 9802 and 9803). Without standard
 * parallels (1SP) the cone touches the latitude of origin; with them it cuts both parallels and
 * the latitude of origin is that of the false origin.
 */
public abstract class LambertConformal extends MapProjection {

	private static final long serialVersionUID = -1573950484512787544L;

	/** The Belgian variant turns the grid by 29.2985 seconds of arc. */
	private static final double BELGIUM_ANGLE = Math.toRadians(29.2985 / 3600);

	public LambertConformal(String name, Authority auth, Class<?> operationClass) {
		super(name, auth, operationClass);
	}

	protected abstract static class Transform extends MapProjectionTransform {

		private static final long serialVersionUID = -5639997409612374652L;

		/** Cone constant. */
		private final double n;

		/**
		 * F is chosen so that the radius F * tsfn(phi)^n equals msfn(phi1) / n on the first
		 * standard parallel.
		 */
		private final double F;

		/** Radius of the latitude of origin on the unit ellipsoid. */
		private final double rho0;

		/**
		 * Grid rotation in radians; it is zero except for the Belgian variant.
		 */
		private final double angle;

		protected Transform(ParameterValueGroup parameters) {
			this(parameters, false);
		}

		protected Transform(ParameterValueGroup parameters, boolean belgium) {
			super(parameters);
			double phi1 = doubleValue(STANDARD_PARALLEL_1, parameters, latitudeOfOrigin);
			// A missing second parallel takes the first, and a missing first takes the latitude of
			// origin. The 1SP case therefore ends with phi1 == phi2.
			double phi2 = doubleValue(STANDARD_PARALLEL_2, parameters, phi1);
			double m1 = msfn(phi1);
			double t1 = tsfn(phi1);
			// Equal parallels would make the log ratio 0 / 0, so that case uses sin(phi1).
			n = (phi1 == phi2) ? Math.sin(phi1)
					: (Math.log(m1) - Math.log(msfn(phi2))) / (Math.log(t1) - Math.log(tsfn(phi2)));
			F = m1 / (n * Math.pow(t1, n));
			rho0 = F * Math.pow(tsfn(latitudeOfOrigin), n);
			angle = belgium ? BELGIUM_ANGLE : 0;
		}

		@Override
		protected Coordinate transformNormalized(double x, double y, Coordinate dst) {
			if (dst == null)
				dst = new Coordinate();
			double rho = F * Math.pow(tsfn(y), n);
			double theta = n * x - angle;
			dst.x = rho * Math.sin(theta);
			// y is measured from the latitude of origin. There rho equals rho0, so a point on the
			// central meridian (theta 0) gets y = 0.
			dst.y = rho0 - rho * Math.cos(theta);
			return dst;
		}

		@Override
		protected Coordinate inverseTransformNormalized(double x, double y, Coordinate dst) {
			if (dst == null)
				dst = new Coordinate();
			double dy = rho0 - y;
			// on a cone opening to the south, n < 0 turns the signs round
			double rho = Math.copySign(Math.sqrt(x * x + dy * dy), n);
			double theta = (n < 0) ? Math.atan2(-x, -dy) : Math.atan2(x, dy);
			dst.x = (theta + angle) / n;
			// Since rho = F * t^n, (rho / F)^(1 / n) gives back t, which cphi2 turns into a
			// latitude.
			dst.y = cphi2(Math.pow(rho / F, 1.0 / n));
			return dst;
		}
	}
}
