/*
 * Thrown by the start methods when the stored location-service preference is not 1.
 */
package com.naver.sally.location;

public class LocationServiceIsNotAllowed extends Exception {

	private static final long serialVersionUID = 1L;
}
