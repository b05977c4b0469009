/*
 * Marks a coordinate system as ellipsoidal, the kind GeographicCRS takes; it adds nothing else.
 */
package com.naver.maroon.referencing.cs;

import com.naver.maroon.referencing.Authority;

/**
 * An ellipsoidal coordinate system, of longitude and latitude.
 */
public class EllipsoidalCS extends CoordinateSystem {

	private static final long serialVersionUID = -3178618735012474384L;

	public EllipsoidalCS(String name, Authority auth, CoordinateSystemAxis[] axes) {
		super(name, auth, axes);
	}
}
