/*
 * Holds a point and its group z-order. Unlike Cell and Floor, it returns the array as stored, so
 * callers share it.
 */
package com.naver.map.model;

public class RepresentivePosition {
	private final double[] fLocation;
	private final int fGroupZOrder;
	
	public RepresentivePosition(double[] location, int groupZOrder) {
		fLocation = location;
		fGroupZOrder = groupZOrder;
	}
	
	public double[] getLocation() {
		return fLocation;
	}
	
	public int getGroupZOrder() {
		return fGroupZOrder;
	}
}
