/*
 * Describes the one-standard-parallel Lambert conformal conic method. It has a fixed, ordered
 * group of seven descriptors taken from MapProjection, a single shared method object, and a
 * factory that wraps supplied values in a transform. That transform inherits its behaviour from
 * LambertConformal.Transform and reports the same PARAMS that getParameters returns.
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

public class LambertConformal_1SP extends LambertConformal {

	public static final String NAME = "Lambert_Conformal_Conic_1SP";
	private static final long serialVersionUID = 8581230542748386995L;
	public static final Authority AUTHORITY = new Authority("EPSG", "9801");
	public static final ParameterDescriptorGroup PARAMS;
	static {
		// The order here is the order of the group: ellipsoid axes, then origin, then SCALE_FACTOR
		// where LambertConformal_2SP lists two standard parallels, then the false offsets.
		List<GeneralParameterDescriptor> params = new ArrayList<GeneralParameterDescriptor>();
		params.add(SEMI_MAJOR);
		params.add(SEMI_MINOR);
		params.add(CENTRAL_MERIDIAN);
		params.add(LATITUDE_OF_ORIGIN);
		params.add(SCALE_FACTOR);
		params.add(FALSE_EASTING);
		params.add(FALSE_NORTHING);
		PARAMS = new ParameterDescriptorGroup(NAME, AUTHORITY, params, 1, 1);
	}

	private static LambertConformal_1SP sInstance = null;

	/**
	 * Builds the method object on the first call and returns that same object afterwards. Because
	 * the constructor is private, this is the only way to obtain one.
	 */
	public static LambertConformal_1SP getInstance() {
		if (sInstance == null)
			sInstance = new LambertConformal_1SP(NAME, AUTHORITY);
		return sInstance;
	}

	private LambertConformal_1SP(String name, Authority auth) {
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
			super(parameters);
		}

		@Override
		public ParameterDescriptorGroup getParameterDescriptors() {
			return PARAMS;
		}

	}

}
