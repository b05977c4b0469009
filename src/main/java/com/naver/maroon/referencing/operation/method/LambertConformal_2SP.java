/*
 * Describes the two-standard-parallel Lambert conformal conic method. It has an ordered group of
 * eight descriptors from MapProjection, a single shared method object, and a factory that wraps
 * supplied values in a transform. The transform's behaviour comes from LambertConformal.Transform,
 * and it reports the same static PARAMS that getParameters returns.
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

public class LambertConformal_2SP extends LambertConformal {

	public static final String NAME = "Lambert_Conformal_Conic_2SP";
	private static final long serialVersionUID = 8581230542748386995L;
	public static final Authority AUTHORITY = new Authority("EPSG", "9802");
	public static final ParameterDescriptorGroup PARAMS;
	static {
		// Same list as LambertConformal_1SP, except that STANDARD_PARALLEL_1 and
		// STANDARD_PARALLEL_2 take the place of SCALE_FACTOR. Positions in this list set the order
		// of the group.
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

	private static LambertConformal_2SP sInstance = null;

	/**
	 * Creates the method object on the first call and returns it on every later call. The private
	 * constructor leaves this as the only way to obtain one.
	 */
	public static LambertConformal_2SP getInstance() {
		if (sInstance == null)
			sInstance = new LambertConformal_2SP(NAME, AUTHORITY);
		return sInstance;
	}

	private LambertConformal_2SP(String name, Authority auth) {
		super(name, auth, ConicProjection.class);
	}

	public MathTransform getMathTransform(ParameterValueGroup parameters) {
		return new Transform(parameters);
	}

	public ParameterDescriptorGroup getParameters() {
		return PARAMS;
	}

	/**
	 * Static nested class, so every transform reports the class-wide PARAMS rather than anything
	 * held per method object.
	 */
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
