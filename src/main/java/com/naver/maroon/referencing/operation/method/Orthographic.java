/*
 * Builds Orthographic map projections for spherical figures only, picking one of three transforms
 * from the latitude of origin: polar, equatorial or oblique. Each transform maps normalized
 * longitude and latitude in radians to planar x/y on a unit sphere, and inverts that mapping.
 * Results go into the supplied Coordinate when one is given, otherwise into a new one. Points on
 * the far hemisphere, and planar points outside the unit circle by more than a tolerance, throw
 * ProjectionException.
 */
package com.naver.maroon.referencing.operation.method;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.operation.MapProjectionTransform;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.referencing.operation.PlanarProjection;
import com.naver.maroon.referencing.operation.ProjectionException;
import com.naver.maroon.referencing.parameter.GeneralParameterDescriptor;
import com.naver.maroon.referencing.parameter.ParameterDescriptorGroup;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.List;

public class Orthographic extends MapProjection {
	/**
	 * Serial number for interoperability with different versions.
	 */
	private static final long serialVersionUID = 1767428668830130146L;

	/**
	 * The parameters group.
	 */
	public static final ParameterDescriptorGroup PARAMS;

	public static final String NAME = "Orthographic";

	static {
		List<GeneralParameterDescriptor> paramDescs = new ArrayList<GeneralParameterDescriptor>();
		paramDescs.add(SEMI_MAJOR);
		paramDescs.add(SEMI_MINOR);
		paramDescs.add(CENTRAL_MERIDIAN);
		paramDescs.add(LATITUDE_OF_ORIGIN);
		paramDescs.add(SCALE_FACTOR);
		paramDescs.add(FALSE_EASTING);
		paramDescs.add(FALSE_NORTHING);
		// Unlike the other methods, no authority is attached to this group.
		PARAMS = new ParameterDescriptorGroup(NAME, null, paramDescs, 1, 1);
	}

	/**
	 * Filled by the first getInstance call; the constructor is private, so every caller gets this
	 * same instance.
	 */
	private static Orthographic sInstance = null;

	public static Orthographic getInstance() {
		if (sInstance == null)
			sInstance = new Orthographic(NAME, null);
		return sInstance;
	}

	private Orthographic(String name, Authority auth) {
		super(name, auth, PlanarProjection.class);
	}

	@Override
	public MathTransform getMathTransform(ParameterValueGroup parameters) {
		// The absolute value lets a south polar origin match the polar case, e.g. -π/2 gives π/2
		// and selects PolarOrthographic.
		final double latitudeOfOrigin = Math.abs(doubleValue(LATITUDE_OF_ORIGIN, parameters));
		// Polar when within EPSILON of π/2, equatorial when within EPSILON of zero, oblique
		// otherwise; a non-spherical figure throws RuntimeException.
		if (isSpherical(parameters))
			if (Math.abs(latitudeOfOrigin - Math.PI / 2) < EPSILON)
				return new PolarOrthographic(parameters);
			else if (latitudeOfOrigin < EPSILON)
				return new EquatorialOrthographic(parameters);
			else
				return new ObliqueOrthographic(parameters);
		else {
			// only the spherical case is supported
			throw new RuntimeException();
		}
	}

	@Override
	public ParameterDescriptorGroup getParameters() {
		return PARAMS;
	}

	/**
	 * Used both to choose the case in getMathTransform and as the range tolerance in the oblique
	 * and equatorial transforms.
	 */
	private static final double EPSILON = 1E-6;

	/**
	 * Oblique case of the Orthographic projection.
	 */
	public static class ObliqueOrthographic extends MapProjectionTransform {
		/**
		 * Serial number for interoperability with different versions.
		 */
		private static final long serialVersionUID = -4776541894066708068L;

		/**
		 * Sine and cosine of the latitude of origin, computed once at construction and used on
		 * every forward and inverse call.
		 */
		private double sinphi0;
		private double cosphi0;

		protected ObliqueOrthographic(final ParameterValueGroup parameters) {
			super(parameters);
			sinphi0 = Math.sin(latitudeOfOrigin);
			cosphi0 = Math.cos(latitudeOfOrigin);
			ensureSpherical();
		}

		@Override
		public ParameterDescriptorGroup getParameterDescriptors() {
			return PARAMS;
		}

		@Override
		protected Coordinate inverseTransformNormalized(double x, double y, final Coordinate coordinate) {
			double lng, lat;

			// On a unit sphere the distance from the centre equals sin c, where c is the angular
			// distance from the origin.
			final double rho = Math.sqrt(x * x + y * y);
			// precision
			double sinc;
			// Values just past 1, e.g. rho=1.0000005, are clamped to sinc=1 so the square root
			// below cannot go NaN; rho=1.01 is beyond EPSILON and throws.
			if (rho > 1.0) {
				if ((rho - 1.0) > EPSILON)
					throw new ProjectionException();
				else
					sinc = 1.0;
			} else
				sinc = rho;

			final double cosc = Math.sqrt(1 - sinc * sinc);

			// Near the centre the origin is returned directly, avoiding the division by rho below.
			if (rho <= EPSILON) {
				lng = 0.0;
				lat = latitudeOfOrigin;
			} else {
				// Holds the sine of the latitude until the asin step below.
				lat = cosc * sinphi0 + y * sinc * cosphi0 / rho;

				final double x2 = (cosc - sinphi0 * lat) * rho;
				final double y2 = x * (cosphi0 * sinc);

				// Rounding can push the sine just past ±1, where asin would give NaN, so such
				// values snap to ±π/2.
				if (Math.abs(lat) >= 1.0)
					if (lat < 0.0)
						lat = -Math.PI / 2;
					else
						lat = Math.PI / 2;
				else
					lat = Math.asin(lat);

				// When x2 is zero, longitude is ±π/2 by the sign of y2, or 0 when both are zero.
				if (x2 == 0.0)
					if (y2 == 0.0)
						lng = 0;
					else if (y2 < 0.0)
						lng = -Math.PI / 2;
					else
						lng = Math.PI / 2;
				else
					lng = Math.atan2(y2, x2);
			}

			if (coordinate != null) {
				coordinate.x = lng;
				coordinate.y = lat;
				return coordinate;
			} else
				return new Coordinate(lng, lat);
		}

		@Override
		protected Coordinate transformNormalized(double x, double y, final Coordinate coordinate) {
			final double coslat = Math.cos(y);
			final double coslon = Math.cos(x);
			final double sinlat = Math.sin(y);

			// This is the cosine of the angular distance from the origin; with the origin on the
			// equator, lon=π and lat=0 give -1 and throw, since the point is on the far side.
			final double coscheck = sinphi0 * sinlat + cosphi0 * coslat * coslon;
			if (coscheck < -EPSILON)
				throw new ProjectionException();

			// coslon and sinlat were taken before y is overwritten, and x is still the input
			// longitude when it is used in the next line.
			y = cosphi0 * sinlat - sinphi0 * coslat * coslon;
			x = coslat * Math.sin(x);

			if (coordinate != null) {
				coordinate.x = x;
				coordinate.y = y;
				return coordinate;
			} else
				return new Coordinate(x, y);
		}
	}

	/**
	 * Implementation of the Equatorial Orthographic Projection.
	 * 
	 * Equatorial Orthographic is a special case of the Oblique Orthographic
	 * with a latitude of origin of zero.
	 */
	public static class EquatorialOrthographic extends MapProjectionTransform {
		private static final long serialVersionUID = 94429824622129108L;

		protected EquatorialOrthographic(final ParameterValueGroup parameters) {
			super(parameters);
			// Checked against 0 by ensureLatitudeEquals and then set to exactly 0 so later math
			// uses an exact zero.
			ensureLatitudeEquals(MapProjection.LATITUDE_OF_ORIGIN, latitudeOfOrigin, 0.0);
			latitudeOfOrigin = 0.0;
			ensureSpherical();
		}

		@Override
		public ParameterDescriptorGroup getParameterDescriptors() {
			return PARAMS;
		}

		/**
		 * Longitude calculation is identical to the general Oblique
		 * Orthographic projection, while the latitude calculation is much
		 * simpler
		 */
		@Override
		protected Coordinate inverseTransformNormalized(double x, double y, final Coordinate coordinate) {
			double lat, lng;
			double sinc, cosc;
			final double rh = Math.sqrt(x * x + y * y);
			// precision
			if (rh > 1.0) {
				if ((rh - 1.0) > EPSILON)
					throw new ProjectionException();
				else
					sinc = 1.0;
			} else
				sinc = rh;

			// cosc is derived from the clamped sinc, so it is 0 when rh was clamped.
			cosc = Math.sqrt(1 - sinc * sinc);

			if (rh <= EPSILON) {
				lat = latitudeOfOrigin;
				lng = 0.0;
			} else {
				// With a zero latitude of origin the oblique formula reduces to this sine of
				// latitude.
				lat = y * sinc / rh;
				final double x2 = x * sinc;
				final double y2 = cosc * rh;

				if (Math.abs(lat) >= 1.0)
					if (lat < 0.0)
						lat = -Math.PI / 2;
					else
						lat = Math.PI / 2;
				else
					lat = Math.asin(lat);

				// When y2 is zero, longitude is ±π/2 by the sign of x2, or 0 when both are zero.
				if (y2 == 0.0)
					if (x2 == 0.0)
						lng = 0;
					else if (x2 < 0.0)
						lng = -Math.PI / 2;
					else
						lng = Math.PI / 2;
				else
					lng = Math.atan2(x2, y2);
			}

			if (coordinate != null) {
				coordinate.x = lng;
				coordinate.y = lat;
				return coordinate;
			} else
				return new Coordinate(lng, lat);
		}

		@Override
		protected Coordinate transformNormalized(double x, double y, final Coordinate coordinate) {
			final double coslat = Math.cos(y);
			final double coslon = Math.cos(x);

			// With a zero latitude of origin the visibility test reduces to cos(lat)·cos(lon),
			// e.g. lon=π, lat=0 gives -1 and throws.
			final double coscheck = coslat * coslon;
			if (coscheck < -EPSILON)
				throw new ProjectionException();

			// Kept in a temporary because y is overwritten before x, and the input x is still
			// needed here.
			final double xp = coslat * Math.sin(x);
			y = Math.sin(y);
			x = xp;

			if (coordinate != null) {
				coordinate.x = x;
				coordinate.y = y;
				return coordinate;
			} else
				return new Coordinate(x, y);
		}
	}

	/**
	 * Polar case of the Orthographic projection.
	 */
	public static class PolarOrthographic extends MapProjectionTransform {
		private static final long serialVersionUID = -6929269828960743432L;

		// If there's a tolerance in the ProjectionException tests, use the
		// extra tolerance of 1e-6 here
		private final static double TOLERANCE = 1e-6;

		/**
		 * Taken from the sign of the latitude of origin before it is snapped.
		 */
		private final boolean northPole;

		protected PolarOrthographic(final ParameterValueGroup values) {
			super(values);
			ensureLatitudeEquals(MapProjection.LATITUDE_OF_ORIGIN, latitudeOfOrigin, Math.PI / 2);
			// A north pole origin gives true and a south pole origin gives false.
			northPole = latitudeOfOrigin > 0;
			// Snap latitude of origin to +/-90 degrees
			latitudeOfOrigin = northPole ? Math.PI / 2 : -Math.PI / 2;
			ensureSpherical();
		}

		@Override
		public ParameterDescriptorGroup getParameterDescriptors() {
			return PARAMS;
		}

		@Override
		protected Coordinate inverseTransformNormalized(double x, double y, final Coordinate coordinate) {
			double lng, lat;
			double sinc;
			final double rh = Math.sqrt(x * x + y * y);
			// precision
			if (rh > 1.0) {
				if ((rh - 1.0) > TOLERANCE)
					throw new ProjectionException();
				else
					sinc = 1.0;
			} else
				sinc = rh;

			// Near the pole the origin is returned directly, with longitude 0.
			if (rh <= TOLERANCE) {
				lat = latitudeOfOrigin;
				lng = 0.0;
			} else {
				// For the north pole y is negated so atan2 measures longitude from the downward
				// axis, and the latitude is acos(rho), e.g. rho=0.5 gives π/3.
				if (northPole) {
					y = -y;
					lat = Math.acos(sinc);
				} else {
					lat = -Math.acos(sinc);
				}
				lng = Math.atan2(x, y);
			}

			if (coordinate != null) {
				coordinate.x = lng;
				coordinate.y = lat;
				return coordinate;
			} else
				return new Coordinate(lng, lat);
		}

		@Override
		protected Coordinate transformNormalized(double x, double y, final Coordinate coordinate) {
			// Rejects latitudes more than 90° plus TOLERANCE from the pole, e.g. with the north
			// pole y=-0.1 gives about 1.67 > π/2 and throws.
			if (Math.abs(y - latitudeOfOrigin) - TOLERANCE > Math.PI / 2)
				throw new ProjectionException();

			final double coslat = Math.cos(y);
			// The cosine is negated for the north pole to match the y flip in the inverse.
			final double coslon = northPole ? -Math.cos(x) : Math.cos(x);

			y = coslat * coslon;
			x = coslat * Math.sin(x);

			if (coordinate != null) {
				coordinate.x = x;
				coordinate.y = y;
				return coordinate;
			} else
				return new Coordinate(x, y);
		}
	}
}
