/*
 * Defines a Mercator method variant that adds an auxiliary sphere type to the inherited Mercator
 * parameters and turns the ellipsoid into a sphere before any transform is built. adjustParameters
 * first runs the parent adjustment and then copies one semi-axis over the other, chosen by that
 * type value. getMathTransform picks the spherical or the ellipsoidal inner transform through
 * isSpherical. Both inner transforms report this instance's descriptor group instead of the one
 * they would inherit.
 */
package com.naver.maroon.referencing.operation.method;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.operation.CylindricalProjection;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.referencing.operation.OperationMethod;
import com.naver.maroon.referencing.parameter.GeneralParameterDescriptor;
import com.naver.maroon.referencing.parameter.ParameterDescriptorGroup;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.util.ArrayList;
import java.util.List;

public class Mercator_Auxiliary_Sphere extends Mercator {
	private static final long serialVersionUID = 633751489282944233L;

	public final static String NAME = "Mercator_Auxiliary_Sphere";

	public final static Authority AUTHORITY = new Authority("EPSG", "9804");

	/**
	 * Shared instance, created by the first getInstance call and returned by every later call.
	 */
	private static OperationMethod sInstance = null;

	/**
	 * Filled once by the static block and passed to each instance's descriptor group at
	 * construction, so it lists the parameters this method accepts.
	 */
	public final static List<GeneralParameterDescriptor> PARAMS = new ArrayList<GeneralParameterDescriptor>();

	static {
		PARAMS.add(SEMI_MAJOR);
		PARAMS.add(SEMI_MINOR);
		PARAMS.add(CENTRAL_MERIDIAN);
		PARAMS.add(SCALE_FACTOR);
		PARAMS.add(FALSE_EASTING);
		PARAMS.add(FALSE_NORTHING);
		PARAMS.add(STANDARD_PARALLEL_1);
		// AUXILIARY_SPHERE_TYPE is the one entry beyond the inherited Mercator parameters, and
		// adjustParameters reads it.
		PARAMS.add(AUXILIARY_SPHERE_TYPE);

	}

	public static OperationMethod getInstance() {
		if (sInstance == null)
			sInstance = new Mercator_Auxiliary_Sphere(Mercator_Auxiliary_Sphere.NAME,
					Mercator_Auxiliary_Sphere.AUTHORITY);

		return sInstance;
	}

	private ParameterDescriptorGroup fParams;

	public Mercator_Auxiliary_Sphere(String name, Authority auth) {
		super(name, auth, CylindricalProjection.class);

		fParams = new ParameterDescriptorGroup(name, auth, PARAMS, 1, 1);
	}

	@Override
	public ParameterDescriptorGroup getParameters() {
		return fParams;
	}

	@Override
	public void adjustParameters(ParameterValueGroup parameters) {
		super.adjustParameters(parameters);
		// Type 0 sets semi-minor to semi-major, giving a sphere of the larger radius, e.g.
		// a=6378137 and b=6356752.3 both become 6378137; type 1 sets semi-major to semi-minor; any
		// other value throws UnsupportedOperationException.
		final int type = intValue(AUXILIARY_SPHERE_TYPE, parameters);
		switch (type) {
		case 0:
			parameters.parameter(SEMI_MINOR.getName()).setValue(doubleValue(SEMI_MAJOR, parameters));
			break;
		case 1:
			parameters.parameter(SEMI_MAJOR.getName()).setValue(doubleValue(SEMI_MINOR, parameters));
			break;
		default:
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public MathTransform getMathTransform(ParameterValueGroup parameters) {
		// Runs on the values as they stand, so its choice depends on whether adjustParameters has
		// already equalized the axes.
		return isSpherical(parameters) ? new Spherical(parameters) : new Transform(parameters);
	}

	@Override
	public String toWKT() throws UnsupportedOperationException {
		// Only the projection name is written, with no parameter values, e.g.
		// PROJECTION["Mercator_Auxiliary_Sphere"].
		final StringBuffer sb = new StringBuffer();
		sb.append("PROJECTION[\"");
		sb.append(getName());
		sb.append("\"]");
		return sb.toString();
	}

	/**
	 * Non-static so getParameterDescriptors can return the enclosing instance's fParams.
	 */
	private final class Spherical extends Mercator.Spherical {
		private static final long serialVersionUID = -8817376673807458968L;

		protected Spherical(ParameterValueGroup parameters) {
			super(parameters);
		}

		@Override
		public ParameterDescriptorGroup getParameterDescriptors() {
			return fParams;
		}
	}

	/**
	 * Same as Spherical but for the ellipsoidal parent transform, again returning the enclosing
	 * fParams.
	 */
	private final class Transform extends Mercator.Transform {
		private static final long serialVersionUID = 249498168639128556L;

		protected Transform(ParameterValueGroup parameters) {
			super(parameters);
		}

		@Override
		public ParameterDescriptorGroup getParameterDescriptors() {
			return fParams;
		}
	}
}
