package com.naver.maroon.util;

public class NumberHelper {
	/**
	 * Compares two values by using the same convention as <tt>compare</tt>
	 * methods.
	 * 
	 * @param x
	 *            first value to compare
	 * @param y
	 *            second value to compare
	 * 
	 * @return 0 if the values are equal; a value less than 0 if <tt>x</tt> is
	 *         less than <tt>y</tt>; or a value greater than 0 if
	 *         <tt>x<tt> is greater than <tt>y<tt>
	 */
	public static int compare(int x, int y) {
		// Comparison instead of x - y, which could overflow for int.
		return x < y ? -1 : x == y ? 0 : 1;
	}

	/**
	 * Compares two values by using the same convention as <tt>compare</tt>
	 * methods.
	 * 
	 * @param x
	 *            first value to compare
	 * @param y
	 *            second value to compare
	 * 
	 * @return 0 if the values are equal; a value less than 0 if <tt>x</tt> is
	 *         less than <tt>y</tt>; or a value greater than 0 if
	 *         <tt>x<tt> is greater than <tt>y<tt>
	 */
	public static int compare(long x, long y) {
		// Comparison instead of x - y, which could overflow for long.
		return x < y ? -1 : x == y ? 0 : 1;
	}

	/**
	 * Compares two values by using the same convention as <tt>compare</tt>
	 * methods.
	 * 
	 * @param x
	 *            first value to compare
	 * @param y
	 *            second value to compare
	 * 
	 * @return 0 if the values are equal; a value less than 0 if <tt>x</tt> is
	 *         less than <tt>y</tt>; or a value greater than 0 if <tt>x<tt>
	 *         is greater than <tt>y<tt>
	 */
	public static int compare(short x, short y) {
		// Both operands are widened to int, so the difference stays within ±65535 and cannot
		// overflow.
		return x - y;
	}

	/**
	 * Compares two values by using the same convention as <tt>compare</tt>
	 * methods.
	 * 
	 * @param x
	 *            first value to compare
	 * @param y
	 *            second value to compare
	 * 
	 * @return 0 if the values are equal; a value less than 0 if <tt>x</tt> is
	 *         less than <tt>y</tt>; or a value greater than 0 if <tt>x<tt>
	 *         is greater than <tt>y<tt>
	 */
	public static int compare(byte x, byte y) {
		// Widened to int, so the difference stays within ±255.
		return x - y;
	}

	/**
	 * Compares two values by using the same convention as <tt>compare</tt>
	 * methods.
	 * 
	 * @param f1
	 *            first value to compare
	 * @param f2
	 *            second values to compare
	 * 
	 * @return 0 if the values are equal; a value less than 0 if <tt>f1</tt> is
	 *         less than <tt>f2</tt>; or a value greater than 0 if <tt>f1<tt> is
	 *         greater than <tt>f2<tt>
	 */
	public static int compare(float f1, float f2) {
		// Same order as Float.compare: -0.0 sorts below 0.0, and NaN sorts above everything and
		// equals itself. This gives sorting a total order.
		if (f1 < f2)
			return -1; // Neither val is NaN, thisVal is smaller
		if (f1 > f2)
			return 1; // Neither val is NaN, thisVal is larger

		int thisBits = Float.floatToIntBits(f1);
		int anotherBits = Float.floatToIntBits(f2);

		return (thisBits == anotherBits ? 0 : // Values are equal
				(thisBits < anotherBits ? -1 : // (-0.0, 0.0) or (!NaN, NaN)
						1)); // (0.0, -0.0) or (NaN, !NaN)
	}

	/**
	 * Compares two values by using the same convention as <tt>compare</tt>
	 * methods.
	 * 
	 * @param d1
	 *            first value to compare
	 * @param d2
	 *            second values to compare
	 * 
	 * @return 0 if the values are equal; a value less than 0 if <tt>d1</tt> is
	 *         less than <tt>d2</tt>; or a value greater than 0 if <tt>d1<tt> is
	 *         greater than <tt>d2<tt>
	 */
	public static int compare(double d1, double d2) {
		// Same total order as Double.compare, including -0.0 < 0.0 and NaN last.
		if (d1 < d2)
			return -1; // Neither val is NaN, thisVal is smaller
		if (d1 > d2)
			return 1; // Neither val is NaN, thisVal is larger

		long thisBits = Double.doubleToLongBits(d1);
		long anotherBits = Double.doubleToLongBits(d2);

		return (thisBits == anotherBits ? 0 : // Values are equal
				(thisBits < anotherBits ? -1 : // (-0.0, 0.0) or (!NaN, NaN)
						1)); // (0.0, -0.0) or (NaN, !NaN)
	}

	/**
	 * Converts a byte value to unsigned integer.
	 * 
	 * @param x
	 *            a byte value
	 * @return the converted integer
	 */
	public static int toUnsignedInt(byte x) {
		// The mask drops sign extension, so (byte) -1 gives 255.
		return x & 0xff;
	}

	/**
	 * Converts a short value to unsigned integer.
	 * 
	 * @param x
	 *            a short value
	 * @return the converted integer
	 */
	public static int toUnsignedInt(short x) {
		return x & 0xffff;
	}

	/**
	 * Converts an integer to unsigned integer.
	 * 
	 * @param x
	 *            an integer value
	 * @return the converted long value
	 */
	public static long toUnsignedLong(int x) {
		// The cast comes before the mask so the result is widened to long; -1 gives 4294967295.
		return ((long) x) & 0xffffffffL;
	}
}
