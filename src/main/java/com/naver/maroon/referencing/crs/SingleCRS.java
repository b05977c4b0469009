/*
 * Holds the datum and coordinate system that every concrete CRS shares, and writes the common WKT
 * frame around the body each subclass supplies. GeographicCRS and GeocentricCRS pass datumToWKT as
 * the body; ProjectedCRS passes its base and projection instead.
 */
package com.naver.maroon.referencing.crs;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.cs.CoordinateSystem;
import com.naver.maroon.referencing.datum.GeodeticDatum;
import com.naver.maroon.referencing.wkt.WKTHelper;

import java.io.Serializable;

import javax.measure.unit.Unit;

/**
 * A coordinate reference system of one datum and one coordinate system.
 */
public abstract class SingleCRS extends CoordinateReferenceSystem implements Serializable {

	private static final long serialVersionUID = -8440406087826541917L;

	private GeodeticDatum fDatum;
	private CoordinateSystem fCoordinateSystem;

	public SingleCRS(String name, Authority auth, GeodeticDatum datum, CoordinateSystem cs) {
		super(name, auth);
		fDatum = datum;
		fCoordinateSystem = cs;
	}

	public GeodeticDatum getDatum() {
		return fDatum;
	}

	public CoordinateSystem getCoordinateSystem() {
		return fCoordinateSystem;
	}

	/**
	 * Writes keyword["name",body,UNIT[…],AXIS[…]…,AUTHORITY[…]], the unit being that of the
	 * first axis.
	 */
	protected String toWKT(String keyword, String body) {
		final StringBuffer sb = new StringBuffer(keyword).append("[");
		WKTHelper.appendObject(getName(), sb);
		sb.append(",").append(body);
		// only the one that fits the unit writes anything
		Unit unit = fCoordinateSystem.getAxis(0).getUnit();
		WKTHelper.appendAngularUnit(sb, unit, true);
		WKTHelper.appendLinearUnit(sb, unit, true);
		// Each axis brings its own leading comma, so the axes follow the unit directly.
		sb.append(fCoordinateSystem.toWKT());
		WKTHelper.appendAuthority(sb, getAuthority(), true);
		return sb.append("]").toString();
	}

	/**
	 * The DATUM and PRIMEM elements.
	 */
	protected String datumToWKT() {
		// The datum's own WKT, then PRIMEM with the meridian's name and its longitude from
		// Greenwich, such as PRIMEM["Greenwich",0.0] in CRSHelper's WGS84 text.
		final StringBuffer sb = new StringBuffer(fDatum.toWKT());
		sb.append(",PRIMEM[");
		WKTHelper.appendObject(fDatum.getPrimeMeridian().getName(), sb);
		sb.append(",");
		WKTHelper.appendObject(fDatum.getPrimeMeridian().getGreenwichLongitude(), sb);
		return sb.append("]").toString();
	}
}
