/*
 * Defines the two-standard-parallel Mercator method, which differs from Mercator_1SP in its
 * descriptor list: STANDARD_PARALLEL_1 takes the place of SCALE_FACTOR. Each method object wraps
 * the shared list in its own group. getMathTransform picks the spherical or ellipsoidal Mercator
 * transform through isSpherical, and the non-static inner transforms report their creator's group.
 */
package com.naver.maroon.referencing.operation.method;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.operation.CylindricalProjection;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.referencing.parameter.GeneralParameterDescriptor;
import com.naver.maroon.referencing.parameter.ParameterDescriptorGroup;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Mercator 2-SP projection (EPSG method 9805).
 */
public class Mercator_2SP extends Mercator {

	private static final long serialVersionUID = -2247896123698553054L;

	public static final String NAME = "Mercator_2SP";
	public static final Authority AUTHORITY = new Authority("EPSG", "9805");

	public static final List<GeneralParameterDescriptor> PARAMS =
		new ArrayList<GeneralParameterDescriptor>();
	static {
		PARAMS.add(SEMI_MAJOR);
		PARAMS.add(SEMI_MINOR);
		PARAMS.add(STANDARD_PARALLEL_1);
		PARAMS.add(LATITUDE_OF_ORIGIN);
		PARAMS.add(CENTRAL_MERIDIAN);
		PARAMS.add(FALSE_EASTING);
		PARAMS.add(FALSE_NORTHING);
	}

	private static Mercator_2SP sInstance = null;

	/**
	 * Creates the shared instance on the first call and returns it afterwards. Unlike the
	 * Mercator_1SP version, the result is typed as Mercator_2SP, so no cast is needed.
	 */
	public static Mercator_2SP getInstance() {
		if (sInstance == null)
			sInstance = new Mercator_2SP(NAME, AUTHORITY);
		return sInstance;
	}

	private ParameterDescriptorGroup fParams = null;

	public Mercator_2SP(String name, Authority auth) {
		super(name, auth, CylindricalProjection.class);
		// Filled per object; the static PARAMS list is complete before any constructor runs.
		fParams = new ParameterDescriptorGroup(name, auth, PARAMS, 1, 1);
	}

	public ParameterDescriptorGroup getParameters() {
		return fParams;
	}

	public MathTransform getMathTransform(ParameterValueGroup parameters) {
		// Exactly equal axis lengths select Mercator.Spherical. Any other case, including unequal
		// or NaN axes, selects the ellipsoidal Mercator.Transform.
		return (isSpherical(parameters)) ?
			new Spherical(parameters) : new Transform(parameters);
	}

	private final class Spherical extends Mercator.Spherical {

		private static final long serialVersionUID = -6871887589949728934L;

		protected Spherical(ParameterValueGroup parameters)
		{
			super(parameters);
		}

		public ParameterDescriptorGroup getParameterDescriptors() {
			return fParams;
		}

	}

	/**
	 * Non-static so that getParameterDescriptors can read fParams of the enclosing method object.
	 */
	private final class Transform extends Mercator.Transform {

		private static final long serialVersionUID = -1773777930523852261L;

		protected Transform(ParameterValueGroup parameters)
		{
			super(parameters);
		}

		public ParameterDescriptorGroup getParameterDescriptors() {
			return fParams;
		}

	}

}
