/*
 * Maps normalized longitude and latitude to Mercator x and y and back, with x passing through
 * unchanged. Transform works on the ellipsoid through tsfn and cphi2. Spherical overrides both
 * directions with closed forms but inherits the constructor, so its scale factor is adjusted the
 * same way.
 */
package com.naver.maroon.referencing.operation.method;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.operation.MapProjectionTransform;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;
import com.vividsolutions.jts.geom.Coordinate;

/**
 * Base of the Mercator methods (EPSG 9804, 9805 and the auxiliary sphere). The scale factor is
 * the product of Scale_Factor and the scale of Standard_Parallel_1; a method without one of them
 * takes 1 or the equator.
 */
public abstract class Mercator extends MapProjection {

	private static final long serialVersionUID = 2361340930826398564L;

	public Mercator(String name, Authority auth, Class<?> operationClass) {
		super(name, auth, operationClass);
	}

	/**
	 * Ellipsoidal Mercator: x = λ, y = ln(1 / t(φ)).
	 */
	protected abstract static class Transform extends MapProjectionTransform {

		private static final long serialVersionUID = 5436201436404564183L;

		protected Transform(ParameterValueGroup parameters) {
			super(parameters);
			// A missing Standard_Parallel_1 defaults to 0, so the scale factor is then multiplied
			// by msfn(0).
			scaleFactor *= msfn(doubleValue(STANDARD_PARALLEL_1, parameters, 0));
		}

		@Override
		protected Coordinate transformNormalized(double x, double y, Coordinate dst) {
			if (dst == null)
				dst = new Coordinate();
			dst.x = x;
			dst.y = -Math.log(tsfn(y));
			return dst;
		}

		@Override
		protected Coordinate inverseTransformNormalized(double x, double y, Coordinate dst) {
			if (dst == null)
				dst = new Coordinate();
			dst.x = x;
			// exp(-y) undoes y = -ln t, giving back t for cphi2.
			dst.y = cphi2(Math.exp(-y));
			return dst;
		}
	}

	/**
	 * Mercator on a sphere: y = ln tan(π/4 + φ/2), which needs no iteration to invert.
	 */
	protected abstract static class Spherical extends Transform {

		private static final long serialVersionUID = -3717423467564532931L;

		protected Spherical(ParameterValueGroup parameters) {
			super(parameters);
		}

		@Override
		protected Coordinate transformNormalized(double x, double y, Coordinate dst) {
			if (dst == null)
				dst = new Coordinate();
			dst.x = x;
			// At the equator tan(π/4) is 1, so y is 0.
			dst.y = Math.log(Math.tan(Math.PI / 4 + 0.5 * y));
			return dst;
		}

		@Override
		protected Coordinate inverseTransformNormalized(double x, double y, Coordinate dst) {
			if (dst == null)
				dst = new Coordinate();
			dst.x = x;
			// At y = 0, atan(1) is π/4, and the latitude comes back as 0.
			dst.y = Math.PI / 2 - 2.0 * Math.atan(Math.exp(-y));
			return dst;
		}
	}
}
