/*
 * Integer layer identifiers, rising from ROUTE_PATH to POPUP in steps of 100 with a final step of
 * 150.
 */
package com.naver.map.gl;

public interface GLLayer {
	public static final int ROUTE_PATH = 2147482947;
	public static final int BUILDING = 2147483047;
	public static final int POI = 2147483147;
	public static final int RG_MARKER = 2147483247;
	public static final int MARKER = 2147483347;
	public static final int MY_POSITION = 2147483447;
	public static final int POPUP = 2147483597;
}
