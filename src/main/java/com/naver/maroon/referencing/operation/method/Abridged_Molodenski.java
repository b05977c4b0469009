/*
 * Turns three axis shifts, the source and target ellipsoid axes and a DIM code into a
 * MolodenskiTransform, and reports itself under EPSG 9605 as a Transformation. The static block
 * fixes the parameter descriptors once at class load. getInstance hands out one shared instance,
 * and getMathTransform reads the values back through those same descriptors.
 */
package com.naver.maroon.referencing.operation.method;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.referencing.operation.MolodenskiTransform;
import com.naver.maroon.referencing.operation.OperationMethod;
import com.naver.maroon.referencing.operation.Transformation;
import com.naver.maroon.referencing.parameter.GeneralParameterDescriptor;
import com.naver.maroon.referencing.parameter.ParameterDescriptorGroup;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.util.ArrayList;
import java.util.List;

public class Abridged_Molodenski extends OperationMethod {

	public static final String								NAME			= "Abridged_Molodenski";
	private static final long								serialVersionUID	= -2247896123698553054L;
	public static final Authority							AUTHORITY		= new Authority("EPSG", "9605");
	public static final ParameterDescriptorGroup			PARAMS;
	/**
	 * Created on the first getInstance call and reused afterwards; the private constructor leaves
	 * getInstance as the only way to get an instance.
	 */
	private static Abridged_Molodenski						sInstance		= null;
	
	static {
		// The order of these add calls sets the order of the descriptors inside PARAMS.
		List<GeneralParameterDescriptor> paramDescs = new ArrayList<GeneralParameterDescriptor>();
		paramDescs.add(DX);
		paramDescs.add(DY);
		paramDescs.add(DZ);
		paramDescs.add(SRC_SEMI_MAJOR);
		paramDescs.add(SRC_SEMI_MINOR);
		paramDescs.add(TGT_SEMI_MAJOR);
		paramDescs.add(TGT_SEMI_MINOR);
		paramDescs.add(DIM);
		PARAMS = new ParameterDescriptorGroup(NAME, AUTHORITY, paramDescs, 1, 1);
	}

	public static Abridged_Molodenski getInstance() {
		if (sInstance == null) {
			sInstance = new Abridged_Molodenski(NAME, AUTHORITY);
		}
		return sInstance;
	}

	private Abridged_Molodenski(String name, Authority authority) {
		super(name, authority, Transformation.class);
	}
	
	@Override
	public MathTransform getMathTransform(ParameterValueGroup values) {
		boolean height = false;
		// DIM selects the height flag: 0 or 2 give false and 3 gives true. Any other value, such
		// as 4, throws IllegalArgumentException before any axis or shift is read.
		int d = intValue(DIM, values);
		switch (d) {
			case 0:
			case 2: height = false; break;
			case 3: height = true; break;
			default: throw new IllegalArgumentException();
		}
		
		double srcSemiMajor = doubleValue(SRC_SEMI_MAJOR, values);
		double srcSemiMinor = doubleValue(SRC_SEMI_MINOR, values);
		double tgtSemiMajor = doubleValue(TGT_SEMI_MAJOR, values);
		double tgtSemiMinor = doubleValue(TGT_SEMI_MINOR, values);
		double dx = doubleValue(DX, values);
		double dy = doubleValue(DY, values);
		double dz = doubleValue(DZ, values);
		
		// The same height flag goes to both source and target, so DIM 3 yields a transform with
		// height on each side; the leading true is passed for every parameter set.
		return new MolodenskiTransform(true, srcSemiMajor, srcSemiMinor, height, 
				tgtSemiMajor, tgtSemiMinor, height, 
				dx, 
				dy,
				dz);
	}

	@Override
	public ParameterDescriptorGroup getParameters() {
		return PARAMS;
	}	

	/**
	 * Returns 3 for source and target alike, whatever DIM holds.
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
