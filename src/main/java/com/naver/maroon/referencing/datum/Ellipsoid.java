/*
 * Describes a reference ellipsoid by semi-major axis, semi-minor axis, inverse flattening and
 * length unit, plus a flag saying whether the inverse flattening was the given value. The shorter
 * constructors derive the minor axis from the inverse flattening. Equality and hashing look only
 * at the numeric shape and unit, and toWKT writes a SPHEROID element from the major axis and
 * inverse flattening.
 */
package com.naver.maroon.referencing.datum;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.IdentifiedObject;
import com.naver.maroon.referencing.wkt.WKTHelper;

import java.io.Serializable;

import javax.measure.unit.SI;
import javax.measure.unit.Unit;

/**
 * ellipsoid. corresponds to a "SPHEROID" element in a prj file.
 */
public class Ellipsoid extends IdentifiedObject implements Serializable {

	private static final long serialVersionUID = 709806162177812905L;

	/**
	 * Minor axis comes out as 6378137*(1-1/298.257223563), about 6356752.314 metres; this constant
	 * has no authority.
	 */
	public static final Ellipsoid WGS84 = new Ellipsoid("WGS84", 6378137.0, // semi-major
			// axis
			298.257223563, // inverse flattening
			SI.METRE // unit
	);

	private double fSemiMajorAxis = Double.NaN;
	private double fSemiMinorAxis = Double.NaN;
	private double fInverseFlattening = Double.NaN;
	/**
	 * True when the inverse flattening was given and the minor axis derived from it, false when
	 * both axes were given.
	 */
	private boolean fIvfDefinitive = false;
	private Unit fUnit;

	/**
	 * full constructor.
	 */
	public Ellipsoid(String name, Authority auth, double semiMajorAxis,
			double semiMinorAxis, double inverseFlattening,
			boolean ivfDefinitive, Unit unit) {
		super(name, auth);
		fSemiMajorAxis = semiMajorAxis;
		fSemiMinorAxis = semiMinorAxis;
		fInverseFlattening = inverseFlattening;
		fIvfDefinitive = ivfDefinitive;
		fUnit = unit;
	}

	/**
	 * used to create the static constant from its semi-major axis and
	 * inverse flattening.
	 */
	private Ellipsoid(String name, double semiMajorAxis,
			double inverseFlattening, Unit unit) {
		this(name, null, semiMajorAxis, semiMajorAxis * (1 - 1.0 / inverseFlattening),
				inverseFlattening, true, unit);
	}

	/**
	 * creates an ellipsoid from its semi-major axis and inverse flattening.
	 */
	public Ellipsoid(String name, Authority auth, double semiMajorAxis,
			double inverseFlattening, Unit unit) {
		this(name, auth, semiMajorAxis, semiMajorAxis * (1 - 1.0 / inverseFlattening),
				inverseFlattening, true, unit);
	}

	public Unit getAxisUnit() {
		return fUnit;
	}

	public double getInverseFlattening() {
		// A sphere reports 0 instead of the stored value, which a/(a-b) would make infinite.
		return isSphere() ? 0.0 : fInverseFlattening;
	}

	public double getSemiMajorAxis() {
		return fSemiMajorAxis;
	}

	public double getSemiMinorAxis() {
		return fSemiMinorAxis;
	}

	public boolean isIvfDefinitive() {
		return fIvfDefinitive;
	}

	public boolean isSphere() {
		// Exact comparison, so a minor axis differing only by rounding error makes this false.
		return fSemiMajorAxis == fSemiMinorAxis;
	}

	@Override
	public int hashCode() {
		// Truncates the major axis, so 6378137.0 hashes to 6378137; equal ellipsoids share the
		// same major axis and thus the same hash.
		return (int) fSemiMajorAxis;
	}

	@Override
	public boolean equals(Object object) {
		boolean same = true;
		if (object != this) {
			if (!(object instanceof Ellipsoid)) {
				same = false;
			} else {
				final Ellipsoid that = (Ellipsoid) object;
				// Doubles are compared by bit pattern, so NaN matches NaN while 0.0 and -0.0
				// differ; name and authority are not compared.
				if (fIvfDefinitive != that.fIvfDefinitive
						|| Double.doubleToLongBits(fSemiMajorAxis) != Double
								.doubleToLongBits(that.fSemiMajorAxis)
						|| Double.doubleToLongBits(fSemiMinorAxis) != Double
								.doubleToLongBits(that.fSemiMinorAxis)
						|| Double.doubleToLongBits(fInverseFlattening) != Double
								.doubleToLongBits(that.fInverseFlattening)
						|| !fUnit.equals(that.fUnit)) {
					same = false;
				}
			}
		}
		return same;
	}

	@Override
	public String toWKT() throws UnsupportedOperationException {
		final StringBuffer sb = new StringBuffer();
		sb.append("SPHEROID[\"");
		sb.append(getName());
		sb.append("\",");
		WKTHelper.appendObject(fSemiMajorAxis, sb);
		sb.append(",");
		// Goes through the getter so a sphere is written with 0 as its inverse flattening.
		WKTHelper.appendObject(getInverseFlattening(), sb);
		final Authority auth = getAuthority();
		WKTHelper.appendAuthority(sb, auth, true);
		sb.append("]");
		return sb.toString();
	}
}
