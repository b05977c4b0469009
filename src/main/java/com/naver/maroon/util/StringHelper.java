/*
 * Static string helpers for concatenation, text forms of envelopes, CRS and geometry tags, and
 * parsing delimited numbers back into envelopes and arrays. toString(Envelope) and
 * parseBoundginBox share the comma-separated minX,minY,maxX,maxY layout, so one reads what the
 * other writes.
 */
package com.naver.maroon.util;

import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.vividsolutions.jts.geom.Envelope;

/**
 * StringHelper
 */
public class StringHelper {

	/**
	 * Concatenate strings.
	 * 
	 * @param objects Arguments.
	 * 
	 * @return The concatenated string.
	 */
	public static String concat(Object ... objects) {
		// StringBuffer.append(Object) writes the text "null" for a null argument.
		StringBuffer sb = new StringBuffer();
		
		for (Object obj : objects) {
			sb.append(obj);
		}
		
		return sb.toString();
	}
	
	public static String concat(StringBuffer sb, Object ... objects) {
		if (sb == null) {
			sb = new StringBuffer();
		}
		// The buffer passed in is cleared first, so one buffer can be reused across calls and only
		// this call's arguments appear in the result.
		sb.setLength(0);
		
		for (Object obj : objects) {
			sb.append(obj);
		}
		
		return sb.toString();
	}
	
	/**
	 * Convert an Envelope object to a string.
	 * 
	 * @param boundingBox An envelope.
	 * @return A String.
	 */
	public static String toString(Envelope boundingBox) {
		// A null envelope gives an empty string rather than an exception.
		String b = "";
		
		if (boundingBox != null) {
			StringBuffer sb = new StringBuffer();
			// Doubles are appended in Java's default format, such as 0.0 or 1.5E7, which
			// Double.parseDouble reads back.
			sb.append(boundingBox.getMinX()).append(","); 
			sb.append(boundingBox.getMinY()).append(",");
			sb.append(boundingBox.getMaxX()).append(",");
			sb.append(boundingBox.getMaxY());
			b = sb.toString();
		}
		
		return b;
	}
	
	/**
	 * Convert a crs object to a string.
	 * 
	 * @param crs A crs object.
	 * @return A String.
	 */
	public static String toString(CoordinateReferenceSystem crs) {
		// A null CRS maps to an empty string; otherwise the result is the CRS's own WKT text.
		return crs == null ? "" : crs.toWKT();
	}
	
	public static String toGeometryName(int geomType) {
		String n = "Unknown";

		// Codes 20 to 26 are the double-precision geometry tags of the property streams; every
		// other value, including 29 to 31, stays "Unknown".
		switch (geomType) {
		case 20: {
			n = "Point";
			break;
		}

		case 21: {
			n = "Line String";
			break;
		}

		case 22: {
			n = "Polygon";
			break;
		}

		case 23: {
			n = "Multi Point";
			break;
		}

		case 24: {
			n = "Multi Line String";
			break;
		}

		case 25: {
			n = "Multi Polygon";
			break;
		}
		
		case 26: {
			n = "Geometry Collection";
			break;
		}}
		
		return n;
	}
	
	/** 
	 * Parse a string to a Envelope.
	 * 
	 * @param boundingBox A string of "minX,minY,maxX,maxY".
	 * @return An Envelope.
	 */
	public static Envelope parseBoundginBox(String boundingBox) {
		// The input needs at least four comma-separated numbers: extra fields are ignored, fewer
		// raise ArrayIndexOutOfBoundsException, and a null string raises NullPointerException.
		String[] arr = boundingBox.split(",");

		return GeometryHelper.createBoundingBox(
			Double.parseDouble(arr[0]),
			Double.parseDouble(arr[1]),
			Double.parseDouble(arr[2]),
			Double.parseDouble(arr[3]));
	}
	
	public static int[] toIntArray(String str, String splitRegex) {
		// splitRegex is a regular expression, so a delimiter such as "|" or "." must be escaped;
		// split drops trailing empty fields, and an empty input yields one empty field that fails
		// with NumberFormatException.
		String[] a1 = str.split(splitRegex);
		
		int[] a2 = new int[a1.length];
		for (int i = 0; i < a1.length; i++) {
			a2[i] = Integer.parseInt(a1[i]);
		}
		
		return a2;
	}
	
	public static double[] toDoubleArray(String str, String splitRegex) {
		String[] a1 = str.split(splitRegex);
		
		// Same parsing rules as toIntArray, with each field read by Double.parseDouble.
		double[] a2 = new double[a1.length];
		for (int i = 0; i < a1.length; i++) {
			a2[i] = Double.parseDouble(a1[i]);
		}
		
		return a2;
	}
	
	
	public static String toArrayString(int[] arr, String delim) {
		StringBuffer sb = new StringBuffer();
		
		for (int i : arr) {
			// A delimiter goes before every element except the first; each number appends at least
			// one character, so the buffer length works as the first-element test.
			if (sb.length() > 0) {
				sb.append(delim);
			}
			sb.append(i);
		}
		
		return sb.toString();
	}
	
	public static String toArrayString(double[] arr, String delim) {
		StringBuffer sb = new StringBuffer();
		
		for (double d : arr) {
			// Same rule as the int version; an empty array gives an empty string.
			if (sb.length() > 0) {
				sb.append(delim);
			}
			sb.append(d);
		}
		
		return sb.toString();
	}
}
