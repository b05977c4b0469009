/*
 * Small numeric helpers for 2D points held as double arrays and for compass angles in degrees:
 * distance, interpolation, turns between headings and folding angles into [0, 360).
 */
package com.naver.maroon.util;

public class MathUtil {
	public static double getLength(double[] coord1, double[] coord2) {
		double xLen = coord2[0] - coord1[0];
		double yLen = coord2[1] - coord1[1];
		
		return Math.sqrt(xLen * xLen + yLen * yLen);
	}
	
	/**
	 * Signed shortest turn from prevDegree to currentDegree: 350 to 10 gives 20 and 10 to 350
	 * gives -20; a turn of exactly 180 comes out as -180 from either side.
	 */
	public static double getSignedDeltaDegree(double prevDegree, double currentDegree) {
		double result = 0;
		
		if (prevDegree < currentDegree) {
			double diff = currentDegree - prevDegree;
			
			if (diff < 180)
				result = diff;
			else
				result = -(360 - diff);
		} else if (prevDegree > currentDegree) {
			double diff = prevDegree - currentDegree;
			if (diff <= 180)
				result = -diff;
			else
				result = 360 - diff;
		}
		
		return result;
	}

	/**
	 * Unsigned counterpart: 350 and 10 give 20.
	 */
	public static double getDeltaDegree(double lastCourse, double course) {
		double lastMinusCourse = Math.abs(lastCourse - course);

		if (lastMinusCourse > 180) {
			if (course > 180) {
				lastMinusCourse = (360 - course + lastCourse);
			} else {
				lastMinusCourse = (360 - lastCourse + course);
			}
		}

		return lastMinusCourse;
	}
	
	/**
	 * Turns a mathematical angle in radians, counterclockwise from east, into a heading clockwise
	 * from north: 0 gives 90 and π/2 gives 0.
	 */
	public static double toPositiveDegreeFromTheta(double theta) {
		double result = Math.toDegrees(theta) % 360.0;
		
		return toPositiveDegree(90.0 - result);
	}
	
	/**
	 * -30 becomes 330; NaN fails the >= test and stays NaN after adding 360.
	 */
	public static double toPositiveDegree(double degree) {
		double result = degree % 360.0;
		
		if (!(result >= 0))
			result += 360.0;
		
		return result;
	}
	
	public static double min(double f1, double f2) {
		if (f1 > f2)
			return f2;
		
		return f1;
	}
	
	public static double max(double f1, double f2) {
		if (f1 > f2)
			return f1;
		
		if (f1 < f2)
			return f2;
		
		return f1;
	}
	
	/**
	 * Computes a point on two points and a fraction of distance.
	 * 
	 * @param coord1
	 *            first coordinate
	 * @param coord2
	 *            second coordinate
	 * @param fractionLength
	 *            length fraction between from and 'to' points
	 * 
	 * @return the new coordinate
	 */
	public static double[] pointAlong(double[] coord1, double[] coord2,
			double fractionLength) {
		// Linear interpolation: fraction 0 gives coord1, 1 gives coord2, and values outside that
		// range extrapolate along the line; only x and y are kept.
		double[] result = new double[2];

		result[0] = (coord2[0] - coord1[0]) * fractionLength + coord1[0];
		result[1] = (coord2[1] - coord1[1]) * fractionLength + coord1[1];

		return result;
	}
}
