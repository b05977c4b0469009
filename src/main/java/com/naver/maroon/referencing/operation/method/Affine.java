/*
 * Builds an XAffineTransform from a row count, a column count and a flat list of matrix elements,
 * and reports itself under EPSG 9624 as a Transformation. PARAMS is fixed once at class load, and
 * getMathTransform reads its three parameters back from a value group laid out by it. getInstance
 * hands out one shared instance.
 */
package com.naver.maroon.referencing.operation.method;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.referencing.operation.OperationMethod;
import com.naver.maroon.referencing.operation.Transformation;
import com.naver.maroon.referencing.operation.matrix.XAffineTransform;
import com.naver.maroon.referencing.parameter.GeneralParameterDescriptor;
import com.naver.maroon.referencing.parameter.ParameterDescriptorGroup;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.util.ArrayList;
import java.util.List;

public class Affine extends OperationMethod {

	public static final String				NAME			= "Affine";
	private static final long				serialVersionUID	= -2247896123698553054L;
	public static final Authority			AUTHORITY		= new Authority("EPSG", "9624");
	public static final ParameterDescriptorGroup			PARAMS;
	/**
	 * Set lazily by getInstance and reused for every later call.
	 */
	private static Affine		sInstance		= null;
	
	static {
		List<GeneralParameterDescriptor> paramDescs = new ArrayList<GeneralParameterDescriptor>();
		paramDescs.add(NUM_ROW);
		paramDescs.add(NUM_COL);
		paramDescs.add(ELEMENTS);		
		
		PARAMS = new ParameterDescriptorGroup(NAME, AUTHORITY, paramDescs, 1, 1);
	}

	public static Affine getInstance() {
		if (sInstance == null) {
			sInstance = new Affine(NAME, AUTHORITY);
		}
		return sInstance;
	}

	private Affine(String name, Authority authority) {
		super(name, authority, Transformation.class);
	}

	@Override
	public MathTransform getMathTransform(ParameterValueGroup parameters) {
		int numRow = intValue(NUM_ROW, parameters);
		int numCol = intValue(NUM_COL, parameters);
		// ELEMENTS is read as a whole list through the value group, not through the single-value
		// helper used for NUM_ROW and NUM_COL.
		double[] elt = parameters.parameter(ELEMENTS.getName()).doubleValueList();
		return new XAffineTransform(numRow, numCol, elt);
	}

	@Override
	public ParameterDescriptorGroup getParameters() {
		return PARAMS;
	}

	/**
	 * Both dimension methods return -1 rather than a count, since the matrix size here is set on
	 * each call by NUM_ROW and NUM_COL.
	 */
	@Override
	public int getSourceDimensions() {
		return -1;
	}

	@Override
	public int getTargetDimensions() {
		return -1;
	}
}
