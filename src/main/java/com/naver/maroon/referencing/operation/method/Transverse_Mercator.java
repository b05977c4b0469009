/*
 * Registers the Transverse Mercator method with its seven parameters and hands transform building
 * to TransverseMercatorTransform. getMathTransform returns the nested spherical form when
 * isSpherical holds for the values, and the general form otherwise. The descriptor group is built
 * once in the static block and returned by every instance.
 */
package com.naver.maroon.referencing.operation.method;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.operation.CylindricalProjection;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.referencing.operation.OperationMethod;
import com.naver.maroon.referencing.operation.TransverseMercatorTransform;
import com.naver.maroon.referencing.parameter.GeneralParameterDescriptor;
import com.naver.maroon.referencing.parameter.ParameterDescriptorGroup;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Transverse_Mercator extends MapProjection implements Serializable {
	private static final long serialVersionUID = 5798431816238248089L;

	public final static String NAME = "Transverse_Mercator";

	public final static Authority AUTHORITY = new Authority("EPSG", "9807");

	/**
	 * Created by the first getInstance call and reused by every later one.
	 */
	private static OperationMethod sInstance = null;

	public final static ParameterDescriptorGroup PARAMS;

	static {
		List<GeneralParameterDescriptor> paramDescs = new ArrayList<GeneralParameterDescriptor>();
		paramDescs.add(SEMI_MAJOR);
		paramDescs.add(SEMI_MINOR);
		paramDescs.add(CENTRAL_MERIDIAN);
		paramDescs.add(LATITUDE_OF_ORIGIN);
		paramDescs.add(SCALE_FACTOR);
		paramDescs.add(FALSE_EASTING);
		paramDescs.add(FALSE_NORTHING);
		// Unlike Orthographic, the group carries the EPSG authority declared above.
		PARAMS = new ParameterDescriptorGroup(Transverse_Mercator.NAME, AUTHORITY, paramDescs, 1, 1);
	}

	public static OperationMethod getInstance() {
		if (sInstance == null)
			sInstance = new Transverse_Mercator(Transverse_Mercator.NAME, Transverse_Mercator.AUTHORITY);

		return sInstance;
	}

	public Transverse_Mercator(String name, Authority auth) {
		super(name, auth, CylindricalProjection.class);
	}

	@Override
	public MathTransform getMathTransform(ParameterValueGroup parameters) {
		// The choice rests only on isSpherical; both branches receive the same parameter values
		// unchanged.
		return isSpherical(parameters) ? new TransverseMercatorTransform.Spherical(parameters)
				: new TransverseMercatorTransform(parameters);
	}

	@Override
	public ParameterDescriptorGroup getParameters() {
		return PARAMS;
	}
}
