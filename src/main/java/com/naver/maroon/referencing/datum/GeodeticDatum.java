/*
 * Describes a datum by its ellipsoid and prime meridian, optionally with Bursa-Wolf shifts and a
 * pair of transforms, and writes it out as a DATUM element. The constructor stores every part as
 * given and the getters return those same references. toWKT assembles the text from the
 * ellipsoid's own WKT, the TOWGS84 text of each shift and the transform entries.
 */
package com.naver.maroon.referencing.datum;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.wkt.WKTHelper;

import java.io.Serializable;

/**
 * geodetic datum: an ellipsoid and a prime meridian, with the shift to WGS84 when it is known.
 * corresponds to a "DATUM" element in a prj file.
 */
public class GeodeticDatum extends Datum implements Serializable {

	private static final long serialVersionUID = -4485702327436406542L;

	/**
	 * Shared WGS84 datum with Greenwich, the WGS84 ellipsoid, no authority, no shifts and no
	 * transforms, so its WKT holds only the name and the ellipsoid before the authority step.
	 */
	public static final GeodeticDatum WGS84 = new GeodeticDatum("WGS_1984", null,
			Ellipsoid.WGS84, PrimeMeridian.GREENWICH, null, null, null);

	private Ellipsoid fEllipsoid;
	private PrimeMeridian fPrimeMeridian;
	private BursaWolfParameters[] fBursaWolfParameters;
	private Transform fTransform;
	private Transform fInverseTransform;

	/**
	 * bwps, transform and inverseTransform may be null. transform takes geocentric coordinates of
	 * this datum to WGS84, and inverseTransform back.
	 */
	public GeodeticDatum(String name, Authority auth, Ellipsoid ellipsoid,
			PrimeMeridian primeMeridian, BursaWolfParameters[] bwps, Transform transform,
			Transform inverseTransform) {
		super(name, auth);
		fEllipsoid = ellipsoid;
		fPrimeMeridian = primeMeridian;
		fBursaWolfParameters = bwps;
		fTransform = transform;
		fInverseTransform = inverseTransform;
	}

	public Ellipsoid getEllipsoid() {
		return fEllipsoid;
	}

	public PrimeMeridian getPrimeMeridian() {
		return fPrimeMeridian;
	}

	public BursaWolfParameters[] getBursaWolfParameters() {
		return fBursaWolfParameters;
	}

	public Transform getTransform() {
		return fTransform;
	}

	public Transform getInverseTransform() {
		return fInverseTransform;
	}

	/**
	 * Writes the name, the ellipsoid, every TOWGS84 in array order, then TRANSFORM and
	 * INVERSE_TRANSFORM when set, and finally the authority. The ellipsoid is always read, so it
	 * must be non-null here.
	 */
	@Override
	public String toWKT() throws UnsupportedOperationException {
		final StringBuffer sb = new StringBuffer("DATUM[");
		WKTHelper.appendObject(getName(), sb);
		sb.append(",").append(fEllipsoid.toWKT());
		if (fBursaWolfParameters != null) {
			for (BursaWolfParameters bwp : fBursaWolfParameters)
				sb.append(",").append(bwp.toWKT());
		}
		appendTransform(sb, "TRANSFORM", fTransform);
		appendTransform(sb, "INVERSE_TRANSFORM", fInverseTransform);
		WKTHelper.appendAuthority(sb, getAuthority(), true);
		return sb.append("]").toString();
	}

	/**
	 * Adds nothing for a null transform. Otherwise it writes, for example,
	 * ,TRANSFORM[method,params], with both values formatted by WKTHelper.
	 */
	private static void appendTransform(StringBuffer sb, String keyword, Transform transform) {
		if (transform != null) {
			sb.append(",").append(keyword).append("[");
			WKTHelper.appendObject(transform.getMethod(), sb);
			sb.append(",");
			WKTHelper.appendObject(transform.getParamString(), sb);
			sb.append("]");
		}
	}
}
