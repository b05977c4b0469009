/*
 * Cap shapes; NMLStrokeInfo stores a constant's toString name as a Literal.
 */
package com.naver.maroon.nml.style;

public enum StrokeCap {

	SQUARE, ROUND, BUTT;
}
