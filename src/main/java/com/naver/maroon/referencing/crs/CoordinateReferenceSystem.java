/*
 * Gives every coordinate reference system WKT-based equality and hashing, so everything a subclass
 * writes into its WKT, name and authority included, takes part.
 */
package com.naver.maroon.referencing.crs;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.ReferenceSystem;

import java.io.Serializable;

/**
 * abstract coordinate reference system. two systems are the same when they write the same WKT, so
 * a system read back from a prj file or from JSON equals the one it was written from.
 */
public abstract class CoordinateReferenceSystem extends ReferenceSystem implements Serializable {

	private static final long serialVersionUID = 8196427468862346217L;

	public CoordinateReferenceSystem(String name, Authority auth) {
		super(name, auth);
	}

	@Override
	public int hashCode() {
		final String wkt = toWKT();
		return wkt == null ? 0 : wkt.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (!(object instanceof CoordinateReferenceSystem)) {
			return false;
		}
		final String wkt = toWKT();
		// A system whose WKT is null equals only itself. Both sides run toWKT on each call, so
		// equals and hashCode can throw whatever toWKT throws.
		return wkt != null && wkt.equals(((CoordinateReferenceSystem) object).toWKT());
	}
}
