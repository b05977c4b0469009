/*
 * Datum for time, holding only an origin date next to the name and authority; it has no WKT form,
 * so toWKT returns null.
 */
package com.naver.maroon.referencing.datum;

import com.naver.maroon.referencing.Authority;

import java.io.Serializable;
import java.util.Date;

/**
 * temporal datum. not supported in prj files.
 */
public class TemporalDatum extends Datum implements Serializable {

	private static final long serialVersionUID = 2388752450508667410L;

	private Date fOrigin;

	/**
	 * simple constructor.
	 */
	public TemporalDatum(String name, Authority auth, Date origin) {
		// Anchor point and realization epoch stay null.
		super(name, auth);
		fOrigin = origin;
	}

	public Date getOrigin() {
		return fOrigin;
	}

	@Override
	public String toWKT() throws UnsupportedOperationException {
		return null;
	}
}
