/*
 * Prime meridian given by its longitude from Greenwich in a stored angular unit, which can be
 * converted to another angular unit on request; equality looks only at that longitude expressed in
 * degrees.
 */
package com.naver.maroon.referencing.datum;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.IdentifiedObject;

import java.io.Serializable;

import javax.measure.unit.NonSI;
import javax.measure.unit.Unit;

/**
 * prime meridian.
 */
public class PrimeMeridian extends IdentifiedObject implements Serializable {

	private static final long serialVersionUID = -51567008727675620L;

	public static PrimeMeridian GREENWICH = new PrimeMeridian("Greenwich", null,
			0.0, NonSI.DEGREE_ANGLE);

	private double fLongitude;
	private Unit fAngularUnit;

	/**
	 * full constructor.
	 */
	public PrimeMeridian(String name, Authority auth, double longitude,
			Unit angularUnit) {
		super(name, auth);
		fLongitude = longitude;
		fAngularUnit = angularUnit;
	}

	/**
	 * get units for the getGreenwichLongitude(void) method.
	 */
	public Unit getAngularUnit() {
		return fAngularUnit;
	}

	/**
	 * get longitude of the prime meridian, expressed in the units defined in
	 * getAngularUnit(void).
	 */
	public double getGreenwichLongitude() {
		return fLongitude;
	}

	public double getGreenwichLongitude(Unit unit) {
		// Converts with the stored unit's converter, so a longitude of pi stored in radians comes
		// back as 180 when degrees are requested.
		return getAngularUnit().getConverterTo(unit)
				.convert(getGreenwichLongitude());
	}

	@Override
	public boolean equals(Object object) {
		boolean same = false;
		if (object instanceof PrimeMeridian) {
			final PrimeMeridian that = (PrimeMeridian) object;
			// Both sides are converted to degrees first, so the same meridian stored in different
			// units compares equal; names and authorities are ignored.
			if (Double.doubleToLongBits(getGreenwichLongitude(NonSI.DEGREE_ANGLE)) == Double
					.doubleToLongBits(that
							.getGreenwichLongitude(NonSI.DEGREE_ANGLE))) {
				same = true;
			}
		}
		return same;
	}

	@Override
	public String toWKT() throws UnsupportedOperationException {
		return null;
	}
}
