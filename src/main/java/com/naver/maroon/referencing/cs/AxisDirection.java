/*
 * Each constant's name is written verbatim into AXIS elements.
 */
package com.naver.maroon.referencing.cs;

/**
 * Direction of a coordinate system axis, as written in a WKT AXIS element.
 */
public enum AxisDirection {
	NORTH, SOUTH, EAST, WEST, UP, DOWN, OTHER
}
