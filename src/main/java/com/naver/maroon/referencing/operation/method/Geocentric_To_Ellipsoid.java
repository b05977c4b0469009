/*
 * Reads ellipsoid axis lengths and a DIM code from a value group and returns the inverse of a
 * GeocentricTransform built from them. PARAMS lists SEMI_MAJOR, SEMI_MINOR and DIM in that order
 * and is built once at class load. getInstance keeps a single lazily created instance.
 */
package com.naver.maroon.referencing.operation.method;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.operation.Conversion;
import com.naver.maroon.referencing.operation.GeocentricTransform;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.referencing.operation.OperationMethod;
import com.naver.maroon.referencing.parameter.GeneralParameterDescriptor;
import com.naver.maroon.referencing.parameter.ParameterDescriptorGroup;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversion method under EPSG 9602, built from the ellipsoid axes and DIM. It produces the inverse
 * of the GeocentricTransform that Ellipsoid_To_Geocentric builds from the same inputs.
 */
public class Geocentric_To_Ellipsoid extends OperationMethod {

	public static final String 				NAME				= "Geocentric_To_Ellipsoid";
	private static final long				serialVersionUID	= 1767428668830130146L;
	public static final Authority			AUTHORITY			= new Authority("EPSG", "9602");
	public static final ParameterDescriptorGroup			PARAMS;
	/**
	 * Created on first use by getInstance; later calls return the same object.
	 */
	private static Geocentric_To_Ellipsoid	sInstance			= null;

	static {
		List<GeneralParameterDescriptor> paramDescs = new ArrayList<GeneralParameterDescriptor>();
		paramDescs.add(SEMI_MAJOR);
		paramDescs.add(SEMI_MINOR);
		paramDescs.add(DIM);
		PARAMS = new ParameterDescriptorGroup(NAME, AUTHORITY, paramDescs, 1, 1);
	}

	public static Geocentric_To_Ellipsoid getInstance() {
		if (sInstance == null) {
			sInstance = new Geocentric_To_Ellipsoid(NAME, AUTHORITY);
		}
		return sInstance;
	}

	/**
	 * Passes Conversion.class to OperationMethod as the kind of operation this method produces.
	 */
	private Geocentric_To_Ellipsoid(String name, Authority authority) {
		super(name, authority, Conversion.class);
	}

	@Override
	public MathTransform getMathTransform(ParameterValueGroup parameters) {
		// No DIM value is rejected here. The unit comes from the SEMI_MAJOR descriptor rather than
		// from the value group, and inverse() is applied only after the forward transform is fully
		// built.
		int geoDim = intValue(DIM, parameters);
		double semiMajor = doubleValue(SEMI_MAJOR, parameters);
		double semiMinor = doubleValue(SEMI_MINOR, parameters);
		// any dimension other than 2 carries a height
		return new GeocentricTransform(semiMajor, semiMinor, SEMI_MAJOR.getUnit(), geoDim != 2).inverse();
	}

	@Override
	public ParameterDescriptorGroup getParameters() {
		return PARAMS;
	}

	/**
	 * Reports 3 for both source and target, regardless of DIM.
	 */
	@Override
	public int getSourceDimensions() {
		return 3;
	}

	@Override
	public int getTargetDimensions() {
		return 3;
	}
}
