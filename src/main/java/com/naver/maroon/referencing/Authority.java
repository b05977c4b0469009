/*
 * Immutable pair of an authority name and the code it gives an object; it has no equals of its
 * own, so instances compare by identity.
 */
package com.naver.maroon.referencing;

import java.io.Serializable;

/**
 * authority that defines an object, with its code there, e.g. "EPSG" and "4326". corresponds to an
 * "AUTHORITY" element in a prj file.
 */
public class Authority implements Serializable {

	private static final long serialVersionUID = -3408725356201935367L;

	private final String fName;
	private final String fCode;

	public Authority(String name, String code) {
		fName = name;
		fCode = code;
	}

	public String getName() {
		return fName;
	}

	public String getCode() {
		return fCode;
	}
}
