/*
 * Join shapes; NMLStrokeInfo stores a constant's toString name as a Literal.
 */
package com.naver.maroon.nml.style;

public enum StrokeJoin {
	ROUND, BEVEL, MITER;
}
