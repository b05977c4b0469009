/*
 * Thrown when NIPS positioning cannot be enabled or started and the caller required it.
 */
package com.naver.sally.location;

public class NIPSIsNotAvailable extends Exception {

	private static final long serialVersionUID = 1L;

}
