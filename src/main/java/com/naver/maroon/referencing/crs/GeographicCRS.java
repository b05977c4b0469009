/*
 * Longitude and latitude axes on a datum; the WKT has the geocentric layout under the GEOGCS
 * keyword, so the two kinds never compare equal.
 */
package com.naver.maroon.referencing.crs;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.cs.EllipsoidalCS;
import com.naver.maroon.referencing.datum.GeodeticDatum;

import java.io.Serializable;

/**
 * A geographic coordinate reference system: longitude and latitude on a datum. corresponds to a
 * "GEOGCS" element in a prj file.
 */
public class GeographicCRS extends SingleCRS implements Serializable {

	private static final long serialVersionUID = 1410215318562394633L;

	public GeographicCRS(String name, Authority auth, GeodeticDatum datum, EllipsoidalCS cs) {
		super(name, auth, datum, cs);
	}

	@Override
	public String toWKT() throws UnsupportedOperationException {
		return toWKT("GEOGCS", datumToWKT());
	}
}
