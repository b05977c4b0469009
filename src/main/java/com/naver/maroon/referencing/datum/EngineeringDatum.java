package com.naver.maroon.referencing.datum;

import com.naver.maroon.referencing.Authority;

import java.io.Serializable;

/**
 * engineering datum. Not supported in a prj file.
 */
public class EngineeringDatum extends Datum implements Serializable {

	private static final long serialVersionUID = -588731411814075850L;

	/**
	 * simple constructor.
	 */
	public EngineeringDatum(String name, Authority auth) {
		super(name, auth);
	}

	@Override
	public String toWKT() throws UnsupportedOperationException {
		// No WKT form exists for this datum, so anything building WKT from it must handle null.
		return null;
	}
}
