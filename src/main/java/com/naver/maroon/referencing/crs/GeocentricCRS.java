/*
 * A datum with Cartesian axes, written as GEOCCS["name",DATUM…,PRIMEM…,UNIT…,AXIS…,AUTHORITY…]
 * through SingleCRS's shared writer.
 */
package com.naver.maroon.referencing.crs;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.cs.CartesianCS;
import com.naver.maroon.referencing.datum.GeodeticDatum;

import java.io.Serializable;

/**
 * A geocentric coordinate reference system: X, Y, Z from the centre of the earth. corresponds to a
 * "GEOCCS" element in a prj file.
 */
public class GeocentricCRS extends SingleCRS implements Serializable {

	private static final long serialVersionUID = -6452930574476834474L;

	public GeocentricCRS(String name, Authority auth, GeodeticDatum datum, CartesianCS cs) {
		super(name, auth, datum, cs);
	}

	@Override
	public String toWKT() throws UnsupportedOperationException {
		return toWKT("GEOCCS", datumToWKT());
	}
}
