/*
 * Creates geographic and geocentric systems through one shared instance; each method only forwards
 * its arguments to the matching constructor.
 */
package com.naver.maroon.referencing.crs;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.cs.CartesianCS;
import com.naver.maroon.referencing.cs.EllipsoidalCS;
import com.naver.maroon.referencing.datum.GeodeticDatum;

import java.io.Serializable;

/**
 * factory to create geographic and geocentric coordinate reference systems.
 */
public class CRSFactory implements Serializable {

	private static final long serialVersionUID = 3986125236420434338L;

	private CRSFactory() {
		// Do nothing
	}

	private static CRSFactory sInstance = null;

	public static CRSFactory getInstance() {
		// Created lazily on the first call, without locking; the factory has no fields, so any
		// instance behaves the same.
		if (sInstance == null) {
			sInstance = new CRSFactory();
		}
		return sInstance;
	}

	public GeographicCRS createGeographicCRS(String name, Authority auth, GeodeticDatum datum,
			EllipsoidalCS cs) {
		return new GeographicCRS(name, auth, datum, cs);
	}

	public GeocentricCRS createGeocentricCRS(String name, Authority auth, GeodeticDatum datum,
			CartesianCS cs) {
		return new GeocentricCRS(name, auth, datum, cs);
	}
}
