/*
 * Base for the map projection methods. It holds the parameter descriptors that subclasses pick
 * from to build their groups. It reads values as doubles, turning degree angles into radians, and
 * tells spherical from ellipsoidal figures so that subclasses can choose a transform. Every
 * projection maps two source coordinates to two target coordinates.
 */
package com.naver.maroon.referencing.operation.method;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.operation.OperationMethod;
import com.naver.maroon.referencing.parameter.ParameterDescriptor;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

public abstract class MapProjection extends OperationMethod {

	private static final long serialVersionUID = -7728887477563203369L;

	/**
	 * Angles are declared in degrees with their valid range. doubleValue below converts them to
	 * radians when they are read.
	 */
	public static final ParameterDescriptor<Double> LATITUDE_OF_ORIGIN =
		new ParameterDescriptor<Double>("Latitude_Of_Origin", null,
										Double.class, NonSI.DEGREE_ANGLE, 0d,
										-90d, 90d);

	public static final ParameterDescriptor<Double> CENTRAL_MERIDIAN =
		new ParameterDescriptor<Double>("Central_Meridian", null, Double.class,
		NonSI.DEGREE_ANGLE, 0d, -180d, 180d);

	/**
	 * Axis lengths are in metres, ranging from 0 to positive infinity. The NaN default gives no
	 * real length unless one is supplied.
	 */
	public static final ParameterDescriptor<Double> SEMI_MAJOR =
		new ParameterDescriptor<Double>("Semi_Major", null, Double.class,
		SI.METRE, Double.NaN, 0d, Double.POSITIVE_INFINITY);

	public static final ParameterDescriptor<Double> SEMI_MINOR =
		new ParameterDescriptor<Double>("Semi_Minor", null, Double.class,
		SI.METRE, Double.NaN, 0d, Double.POSITIVE_INFINITY);

	public static final ParameterDescriptor<Double> FALSE_EASTING =
		new ParameterDescriptor<Double>("False_Easting", null, Double.class,
		SI.METRE, 0d, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);

	public static final ParameterDescriptor<Double> FALSE_NORTHING =
		new ParameterDescriptor<Double>("False_Northing", null, Double.class,
		SI.METRE, 0d, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);

	/**
	 * Unitless, defaulting to 1, with a lower bound of 0.
	 */
	public static final ParameterDescriptor<Double> SCALE_FACTOR =
		new ParameterDescriptor<Double>("Scale_Factor", null, Double.class,
		Unit.ONE, 1d, 0d, Double.POSITIVE_INFINITY);

	public static final ParameterDescriptor<Double> STANDARD_PARALLEL_1 =
		new ParameterDescriptor<Double>("Standard_Parallel_1", null,
										Double.class, NonSI.DEGREE_ANGLE, 0d,
										-90d, 90d);

	public static final ParameterDescriptor<Double> STANDARD_PARALLEL_2 =
		new ParameterDescriptor<Double>("Standard_Parallel_2", null,
										Double.class, NonSI.DEGREE_ANGLE, 0d,
										-90d, 90d);

	/**
	 * Integer code with no unit, limited to 0 through 3 and defaulting to 1.
	 */
	public static final ParameterDescriptor<Integer> AUXILIARY_SPHERE_TYPE =
		new ParameterDescriptor<Integer>("Auxiliary_Sphere_Type", null,
										 Integer.class, Unit.ONE, 1, 0, 3);

	public MapProjection(String name, Authority auth, Class<?> operationClass) {
		super(name, auth, operationClass);
	}

	/**
	 * Reads the value through OperationMethod.doubleValue and converts it to radians only when the
	 * descriptor's unit is degrees. For example, a central meridian of 90 gives about 1.5708,
	 * while a semi-major axis in metres comes back unchanged.
	 */
	public static double doubleValue(ParameterDescriptor desc,
									 ParameterValueGroup value)
	{
		double angle = OperationMethod.doubleValue(desc, value);
		if (NonSI.DEGREE_ANGLE.equals(desc.getUnit()))
			angle = Math.toRadians(angle);
		return angle;
	}

	/**
	 * True only when both axis lengths read back exactly equal, such as 6378137 and 6378137; any
	 * difference, however small, gives false. If both are NaN, the == test is false as well.
	 */
	protected static boolean isSpherical(ParameterValueGroup values)
	{
		boolean spherical = false;
		try {
			if (doubleValue(SEMI_MAJOR, values) ==
				doubleValue(SEMI_MINOR, values))
				spherical = true;
		} catch (IllegalStateException e) {
			/* semi-major and semi-minor is not supplied in parameter values */
		}
		return spherical;
	}

	@Override
	public int getSourceDimensions() {
		return 2;
	}

	@Override
	public int getTargetDimensions() {
		return 2;
	}

}
