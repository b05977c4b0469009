/*
 * An axis's name, direction, abbreviation and unit. Only the name, direction and authority go into
 * its AXIS element; SingleCRS writes the unit once, from the first axis.
 */
package com.naver.maroon.referencing.cs;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.IdentifiedObject;
import com.naver.maroon.referencing.wkt.WKTHelper;

import java.io.Serializable;

import javax.measure.unit.Unit;

/**
 * An axis of a coordinate system. corresponds to an "AXIS" element in a prj file.
 */
public class CoordinateSystemAxis extends IdentifiedObject implements Serializable {

	private static final long serialVersionUID = -6209326380455839394L;

	private String fAbbreviation;
	private AxisDirection fDirection;
	private Unit fUnit;

	public CoordinateSystemAxis(String name, Authority auth, String abbreviation,
			AxisDirection direction, Unit unit) {
		super(name, auth);
		fAbbreviation = abbreviation;
		fDirection = direction;
		fUnit = unit;
	}

	public Unit getUnit() {
		return fUnit;
	}

	/**
	 * For example AXIS["Lat",NORTH].
	 */
	@Override
	public String toWKT() throws UnsupportedOperationException {
		final StringBuffer sb = new StringBuffer("AXIS[");
		WKTHelper.appendObject(getName(), sb);
		// This writes the enum constant's name, so renaming a direction changes the WKT and with
		// it CRS equality.
		sb.append(",").append(fDirection.name());
		WKTHelper.appendAuthority(sb, getAuthority(), true);
		return sb.append("]").toString();
	}
}
