/*
 * Latitude limits in degrees, from -90 to 90, as double constants.
 */
package com.naver.maroon.util;

public class Latitude {
	
	public static final double MAX_VALUE = 90;
	public static final double MIN_VALUE = -90;

}
