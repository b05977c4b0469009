/*
 * Single shared factory that builds ellipsoids, prime meridians and datums by passing its
 * arguments to their constructors, deriving whichever ellipsoid shape value the caller did not
 * give.
 */
package com.naver.maroon.referencing.datum;

import com.naver.maroon.referencing.Authority;

import java.io.Serializable;

import javax.measure.unit.Unit;

/**
 * factory to create datums, ellipsoids and prime meridians.
 */
public class DatumFactory implements Serializable {

	private static final long serialVersionUID = -5162355946161321320L;

	private DatumFactory() {
		// Do nothing
	}

	private static DatumFactory sInstance = null;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static DatumFactory getInstance() {
		if (sInstance == null) {
			sInstance = new DatumFactory();
		}
		return sInstance;
	}

	public Ellipsoid createEllipsoid(String name, Authority auth,
			double semiMajorAxis, double semiMinorAxis, Unit unit) {
		// Inverse flattening is a/(a-b): a=6378137 and b=6356752.314245 give about 298.257, while
		// equal axes give infinity, which getInverseFlattening reports as 0. The false flag marks
		// both axes as the given values.
		return new Ellipsoid(name, auth, semiMajorAxis, semiMinorAxis,
				semiMajorAxis / (semiMajorAxis - semiMinorAxis), false, unit);
	}

	public EngineeringDatum createEngineeringDatum(String name, Authority auth) {
		return new EngineeringDatum(name, auth);
	}

	public Ellipsoid createFlattenedSphere(String name, Authority auth,
			double semiMajorAxis, double inverseFlattening, Unit unit) {
		// Minor axis is a*(1-1/invf), with the inverse flattening flagged as definitive; an
		// infinite inverse flattening makes b equal to a, a sphere.
		return new Ellipsoid(name, auth, semiMajorAxis, semiMajorAxis
				* (1 - 1.0 / inverseFlattening), inverseFlattening, true, unit);
	}

	public GeodeticDatum createGeodeticDatum(String name, Authority auth,
			Ellipsoid ellipsoid, PrimeMeridian primeMeridian,
			BursaWolfParameters[] bwps, Transform transform,
			Transform inversetrans) {
		return new GeodeticDatum(name, auth, ellipsoid, primeMeridian, bwps,
				transform, inversetrans);
	}

	public PrimeMeridian createPrimeMeridian(String name, Authority auth,
			double longitude, Unit angularUnit) {
		return new PrimeMeridian(name, auth, longitude, angularUnit);
	}
}
