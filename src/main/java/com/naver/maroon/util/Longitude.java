package com.naver.maroon.util;

/**
 * Contains useful information about longitude. Particularly, longitude's lower
 * and upper limits, expressed in degrees.
 */
public class Longitude {

	/**
	 * The maximum value of longitude, expressed in degrees
	 */
	public static final double MAX_VALUE = 180.0;

	/**
	 * The minimum value of longitude, expressed in degrees
	 */
	public static final double MIN_VALUE = -180.0;

}
