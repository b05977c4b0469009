/*
 * Checked exception that carries no data beyond its type.
 */
package com.naver.sally.location;

public class NIPSIsNotReady extends Exception {

	private static final long serialVersionUID = 1L;

}
