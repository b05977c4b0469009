/*
 * Describes the Belgium variant of the two-standard-parallel Lambert conformal conic method. It
 * has eight descriptors from MapProjection, a single shared method object, and a factory building
 * a LambertConformal.Transform subclass. Apart from name and authority, it differs from
 * LambertConformal_2SP in one place: the extra flag its transform passes to the parent
 * constructor.
 */
package com.naver.maroon.referencing.operation.method;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.operation.ConicProjection;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.referencing.parameter.GeneralParameterDescriptor;
import com.naver.maroon.referencing.parameter.ParameterDescriptorGroup;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.util.ArrayList;
import java.util.List;

public class LambertConformal_Belgium extends LambertConformal {

	public static final String NAME = "Lambert_Conformal_Conic_2SP_Belgium";
	private static final long serialVersionUID = 8581230542748386995L;
	public static final Authority AUTHORITY = new Authority("EPSG", "9803");
	public static final ParameterDescriptorGroup PARAMS;
	static {
		// Identical in content and order to the LambertConformal_2SP list. Only the group's name
		// and authority distinguish the two.
		List<GeneralParameterDescriptor> params = new ArrayList<GeneralParameterDescriptor>();
		params.add(SEMI_MAJOR);
		params.add(SEMI_MINOR);
		params.add(CENTRAL_MERIDIAN);
		params.add(LATITUDE_OF_ORIGIN);
		params.add(STANDARD_PARALLEL_1);
		params.add(STANDARD_PARALLEL_2);
		params.add(FALSE_EASTING);
		params.add(FALSE_NORTHING);
		PARAMS = new ParameterDescriptorGroup(NAME, AUTHORITY, params, 1, 1);
	}

	private static LambertConformal_Belgium sInstance = null;

	/**
	 * Creates the method object on the first call and returns that same object afterwards. The
	 * constructor is private.
	 */
	public static LambertConformal_Belgium getInstance() {
		if (sInstance == null)
			sInstance = new LambertConformal_Belgium(NAME, AUTHORITY);
		return sInstance;
	}

	private LambertConformal_Belgium(String name, Authority auth) {
		super(name, auth, ConicProjection.class);
	}

	public MathTransform getMathTransform(ParameterValueGroup parameters) {
		return new Transform(parameters);
	}

	public ParameterDescriptorGroup getParameters() {
		return PARAMS;
	}

	protected static class Transform extends LambertConformal.Transform {

		private static final long serialVersionUID = 8017088611345577431L;

		protected Transform(ParameterValueGroup parameters) {
			// Passes true as an extra argument to LambertConformal.Transform. The 1SP and 2SP
			// transforms call the one-argument constructor instead.
			super(parameters, true);
		}

		@Override
		public ParameterDescriptorGroup getParameterDescriptors() {
			return PARAMS;
		}

	}

}
