/*
 * Defines the one-standard-parallel Mercator method. It has seven descriptors, a shared instance
 * from getInstance, a WKT PROJECTION element, and a factory that chooses the spherical or
 * ellipsoidal Mercator transform by comparing axis lengths. Each method object builds its own
 * descriptor group from its name and authority. The inner transform classes are non-static, so
 * each transform reports the group of the method that created it.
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

/**
 * Mercator 1-SP projection (EPSG method 9804).
 */
public class Mercator_1SP extends Mercator {

	private static final long serialVersionUID = 5798431816238248089L;

	public static final String NAME = "Mercator_1SP";
	public static final Authority AUTHORITY = new Authority("EPSG", "9804");

	private static OperationMethod sInstance = null;

	/**
	 * Returns the shared instance, creating it with NAME and AUTHORITY on first use. The declared
	 * type is OperationMethod, so callers that need Mercator_1SP must cast. The constructor is
	 * public, so other instances can still be made.
	 */
	public static OperationMethod getInstance() {
		if (sInstance == null)
			sInstance = new Mercator_1SP(NAME, AUTHORITY);
		return sInstance;
	}

	public static final List<GeneralParameterDescriptor> PARAMS =
		new ArrayList<GeneralParameterDescriptor>();
	static {
		PARAMS.add(SEMI_MAJOR);
		PARAMS.add(SEMI_MINOR);
		PARAMS.add(LATITUDE_OF_ORIGIN);
		PARAMS.add(CENTRAL_MERIDIAN);
		PARAMS.add(SCALE_FACTOR);
		PARAMS.add(FALSE_EASTING);
		PARAMS.add(FALSE_NORTHING);
	}

	private ParameterDescriptorGroup fParams = null;

	public Mercator_1SP(String name, Authority auth) {
		super(name, auth, CylindricalProjection.class);
		// Built per instance from this object's name and authority. Class initialisation has
		// already filled the static PARAMS list before any constructor runs.
		fParams = new ParameterDescriptorGroup(name, auth, PARAMS, 1, 1);
	}

	public ParameterDescriptorGroup getParameters() {
		return fParams;
	}

	public MathTransform getMathTransform(ParameterValueGroup parameters) {
		// Exactly equal axes select the spherical form; every other case, including a caught
		// lookup failure, selects the ellipsoidal one.
		return (isSpherical(parameters)) ?
			new Spherical(parameters) : new Transform(parameters);
	}

	/**
	 * Emits only the projection name with no parameter values, for example
	 * PROJECTION["Mercator_1SP"] for the shared instance.
	 */
	public String toWKT() throws UnsupportedOperationException {
		StringBuffer sb = new StringBuffer();
		sb.append("PROJECTION[\"");
		sb.append(getName());
		sb.append("\"]");
		return sb.toString();
	}

	private final class Spherical extends Mercator.Spherical {

		private static final long serialVersionUID = -4412355449922966003L;

		protected Spherical(ParameterValueGroup parameters)
		{
			super(parameters);
		}

		public ParameterDescriptorGroup getParameterDescriptors() {
			return fParams;
		}

	}

	private final class Transform extends Mercator.Transform {

		private static final long serialVersionUID = 6550062979952578407L;

		protected Transform(ParameterValueGroup parameters)
		{
			super(parameters);
		}

		public ParameterDescriptorGroup getParameterDescriptors() {
			return fParams;
		}

	}

}
