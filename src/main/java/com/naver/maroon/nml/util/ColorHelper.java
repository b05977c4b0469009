/*
 * Converts colors between packed ARGB ints, {r, g, b, a} float arrays in the range 0 to 1, and
 * text forms: "RGB(...)", "BGR(...)" and "ARGB(...)" lists or hex digits. String input is first
 * parsed to an int, which the float and hex conversions then take.
 */
package com.naver.maroon.nml.util;

public class ColorHelper {
	
	/**
	 * @param argb
	 *            ARGB packed color
	 * @return float[]{red, green, blue, alpha}
	 */
	public static float[] toFloatRGBA(int argb) {
		// Each channel is masked to 8 bits and divided by 255; for example 0x80FF0000 gives r = 1,
		// g = 0, b = 0 and a = 128/255, about 0.502.
		float a = ((argb >> 24) & 0xff) / 255f;
		float r = ((argb >> 16) & 0xff) / 255f;
		float g = ((argb >> 8) & 0xff) / 255f;
		float b = ((argb >> 0) & 0xff) / 255f;
		
		return new float[]{r, g, b, a};
	}

	/**
	 * @return float[]{red, green, blue, alpha}
	 */
	public static float[] toFloatRGBA(String colorString) {
		int color = toIntARGB(colorString);
		return toFloatRGBA(color);
	}
	
	public static int toIntARGB(float[] rgba){
		// Adding 0.5 before the cast rounds to the nearest step, so 0.502 maps back to 128; the
		// masks below keep each channel to 8 bits.
		int r = (int) (rgba[0] * 255 + 0.5);
		int g = (int) (rgba[1] * 255 + 0.5);
		int b = (int) (rgba[2] * 255 + 0.5);
		int a = (int) (rgba[3] * 255 + 0.5);
		
		return (a & 0xff) << 24 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff) << 0;
	}
	
	public static int toIntARGB(String colorString) {
		return toIntARGB(colorString, true);
	}

	public static int toIntARGB(String colorString, boolean addAlpha) {
		int rgb;
		// "ARGB(...)" does not start with "RGB", so it falls through to its own branch. The list
		// is read between the first "(" and the last ")", so "RGB(255, 0, 0)" gives 0xFFFF0000
		// when addAlpha is true.
		if (colorString.startsWith("RGB")) {
			String[] arr = colorString.substring(colorString.indexOf("(") + 1, colorString.lastIndexOf(")")).split(",");
			int r = Integer.parseInt(arr[0].trim());
			int g = Integer.parseInt(arr[1].trim());
			int b = Integer.parseInt(arr[2].trim());
			rgb = (r << 16) | (g << 8) | b;
			if (addAlpha) {
				rgb |= 0xff000000;
			}
		} else if (colorString.startsWith("BGR")) {
			String[] arr = colorString.substring(colorString.indexOf("(") + 1, colorString.lastIndexOf(")")).split(",");
			int b = Integer.parseInt(arr[0].trim());
			int g = Integer.parseInt(arr[1].trim());
			int r = Integer.parseInt(arr[2].trim());
			rgb = (r << 16) | (g << 8) | b;
			if (addAlpha) {
				rgb |= 0xff000000;
			}
		} else if (colorString.startsWith("ARGB")) {
			String[] arr = colorString.substring(colorString.indexOf("(") + 1, colorString.lastIndexOf(")")).split(",");
			int a = Integer.parseInt(arr[0].trim());
			int r = Integer.parseInt(arr[1].trim());
			int g = Integer.parseInt(arr[2].trim());
			int b = Integer.parseInt(arr[3].trim());
			rgb = (a << 24) | (r << 16) | (g << 8) | b;
		} else {
			// With 8 or more characters only the last 8 are read, as alpha then RGB, so "80FF0000"
			// gives 0x80FF0000. A shorter string is parsed whole as hex and gets alpha 255, so
			// "FF0000" gives 0xFFFF0000.
			int len = colorString.length();
			int alpha = 255;
			if (len >= 8) {
				alpha = Integer.parseInt(colorString.substring(len - 8, len - 6), 16);
				rgb = Integer.parseInt(colorString.substring(len - 6), 16);
			} else {
				rgb = Integer.parseInt(colorString, 16);
			}
			if (addAlpha) {
				rgb |= (alpha << 24);
			}
		}
		return rgb;
	}

	public static String toHexString(int color) {
		return toHexString(color, true);
	}

	/**
	 * Each part is zero-padded and upper-cased, so 0x0A00FF00 gives "0A00FF00", or "00FF00" when
	 * addAlpha is false.
	 */
	public static String toHexString(int color, boolean addAlpha) {
		StringBuffer sb = new StringBuffer();
		if (addAlpha) {
			String alpha = Integer.toString((color >> 24) & 0xff, 16);
			for (int i = alpha.length(); i < 2; ++i) {
				sb.append("0");
			}
			sb.append(alpha.toUpperCase());
		}
		String rgb = Integer.toString(color & 0xffffff, 16);
		for (int i = rgb.length(); i < 6; ++i) {
			sb.append("0");
		}
		sb.append(rgb.toUpperCase());
		return sb.toString();
	}

	/**
	 * The unsigned shift leaves the value in the range 0 to 255 without a mask.
	 */
	public static int alpha(int color) {
		return color >>> 24;
	}

	public static int red(int color) {
		return color >> 16 & 0xff;
	}

	public static int green(int color) {
		return color >> 8 & 0xff;
	}

	public static int blue(int color) {
		return color & 0xff;
	}

}
