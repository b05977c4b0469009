/*
 * Marks a coordinate system as Cartesian, the kind GeocentricCRS and ProjectedCRS take; it adds
 * nothing else.
 */
package com.naver.maroon.referencing.cs;

import com.naver.maroon.referencing.Authority;

/**
 * A Cartesian coordinate system, such as the easting and northing of a projection.
 */
public class CartesianCS extends CoordinateSystem {

	private static final long serialVersionUID = 5204937411426437219L;

	public CartesianCS(String name, Authority auth, CoordinateSystemAxis[] axes) {
		super(name, auth, axes);
	}
}
