/*
 * Base for every referencing object: a name and an optional authority, both fixed at construction,
 * plus the WKT form each subclass writes.
 */
package com.naver.maroon.referencing;

import java.io.Serializable;

/**
 * object of the referencing model that has a name and, optionally, an authority.
 */
public abstract class IdentifiedObject implements Serializable {

	private static final long serialVersionUID = 2573419632780517834L;

	private String fName;
	private Authority fAuthority;

	public IdentifiedObject(String name, Authority auth) {
		fName = name;
		fAuthority = auth;
	}

	public String getName() {
		return fName;
	}

	/**
	 * null when no authority defines the object.
	 */
	public Authority getAuthority() {
		return fAuthority;
	}

	/**
	 * the object as Well-Known Text, as in a prj file.
	 */
	public abstract String toWKT() throws UnsupportedOperationException;
}
