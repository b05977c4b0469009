/*
 * Describes a datum shift between a source and a target ellipsoid, given by three translations and
 * the semi-axes of both ellipsoids, and builds a MolodenskiTransform from them. The static block
 * builds one descriptor group that every instance returns. getMathTransform reads DIM to decide
 * whether heights are carried, then reads the axes and shifts and passes them to the transform
 * constructor.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Molodenski extends OperationMethod implements Serializable {
	private static final long serialVersionUID = 3364871284302452320L;

	public final static String NAME = "Molodenski";

	public final static Authority AUTHORITY = new Authority("EPSG", "9604");

	private static OperationMethod sInstance = null;

	/**
	 * Built once in the static block and returned unchanged by getParameters.
	 */
	public final static ParameterDescriptorGroup PARAMS;

	static {
		List<GeneralParameterDescriptor> paramDescs = new ArrayList<GeneralParameterDescriptor>();
		paramDescs.add(DX);
		paramDescs.add(DY);
		paramDescs.add(DZ);
		paramDescs.add(SRC_SEMI_MAJOR);
		paramDescs.add(SRC_SEMI_MINOR);
		paramDescs.add(TGT_SEMI_MAJOR);
		paramDescs.add(TGT_SEMI_MINOR);
		paramDescs.add(DIM);
		PARAMS = new ParameterDescriptorGroup(Molodenski.NAME, AUTHORITY, paramDescs, 1, 1);
	}

	public static OperationMethod getInstance() {
		// Created on the first call and reused by every later call.
		if (sInstance == null)
			sInstance = new Molodenski(Molodenski.NAME, Molodenski.AUTHORITY);

		return sInstance;
	}

	public Molodenski(String name, Authority auth) {
		super(name, auth, Transformation.class);
	}

	@Override
	public MathTransform getMathTransform(ParameterValueGroup values) {
		// DIM 0 or 2 means no height and 3 means height; any other value, e.g. 4, throws
		// IllegalArgumentException before any other parameter is read.
		final int dim = intValue(DIM, values);
		boolean hasHeight;
		switch (dim) {
		case 0:
		case 2:
			hasHeight = false;
			break;
		case 3:
			hasHeight = true;
			break;
		default:
			throw new IllegalArgumentException();
		}
		final double a = doubleValue(SRC_SEMI_MAJOR, values);
		final double b = doubleValue(SRC_SEMI_MINOR, values);
		final double ta = doubleValue(TGT_SEMI_MAJOR, values);
		final double tb = doubleValue(TGT_SEMI_MINOR, values);
		final double dx = doubleValue(DX, values);
		final double dy = doubleValue(DY, values);
		final double dz = doubleValue(DZ, values);
		// The same hasHeight flag is passed for source and target, so both sides always have the
		// same dimension.
		return new MolodenskiTransform(false, a, b, hasHeight, ta, tb, hasHeight, dx, dy, dz);
	}

	/**
	 * Package-private and always false.
	 */
	boolean isAbridged() {
		return false;
	}

	public String getFormula() {
		return null;
	}

	/**
	 * Reports 3 whatever DIM says, even when getMathTransform builds a transform without height.
	 */
	@Override
	public int getSourceDimensions() {
		return 3;
	}

	@Override
	public int getTargetDimensions() {
		return 3;
	}

	@Override
	public ParameterDescriptorGroup getParameters() {
		return PARAMS;
	}
}
