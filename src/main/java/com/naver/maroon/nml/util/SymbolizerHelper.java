/*
 * Static helpers that evaluate a style Expression against a Feature and turn the result's string
 * form into a typed value. When the expression is null or evaluates to null, the helper returns
 * the caller's default. Lengths carry a unit suffix, which toMeter and toPixel strip before
 * handing the number to a UnitOfMeasureSupport for scaling. Colors go through ColorHelper and
 * enums through valueOf. The constants give common lengths in the same suffixed string form the
 * parsers read.
 */
package com.naver.maroon.nml.util;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.nml.style.NMLFillInfo;
import com.naver.maroon.nml.style.NMLStrokeInfo;
import com.naver.maroon.nml.style.StrokeCap;
import com.naver.maroon.nml.style.StrokeJoin;

public class SymbolizerHelper {
	/**
	 * Each length literal ends in a suffix that toMeter and toPixel recognise (px, pt, m, cm), so
	 * it parses through acceptMeter or acceptPixel.
	 */
	public static final Literal ZERO_PX = new Literal("0px");
	public static final Literal ONE_PX = new Literal("1px");
	public static final Literal HALF_PX = new Literal("0.5px");
	public static final Literal ZERO_PT = new Literal("0pt");
	public static final Literal ONE_PT = new Literal("1pt");
	public static final Literal HALF_PT = new Literal("0.5pt");
	public static final Literal ZERO_METER = new Literal("0m");
	public static final Literal ONE_METER = new Literal("1m");
	public static final Literal HALF_METER = new Literal("0.5m");
	public static final Literal ZERO_CM = new Literal("0cm");
	public static final Literal ONE_CM = new Literal("1cm");
	public static final Literal HALF_CM = new Literal("0.5cm");
	/**
	 * Color literals are eight hex characters, the string form acceptColor and acceptColor4f pass
	 * to ColorHelper.
	 */
	public static final Literal BLACK = new Literal("FF000000");
	public static final Expression GRAY = new Literal("FF808080");
	/**
	 * Shared instances that are built once when the class loads.
	 */
	public static final NMLStrokeInfo DEFAULT_STROKE_INFO = new NMLStrokeInfo();
	public static final NMLFillInfo DEFAULT_FILL_INFO = new NMLFillInfo();

	/**
	 * Example: an expression yielding "2cm" returns uomSupport.fromCentiMeterToMeter(2). A
	 * non-null result with no recognised suffix ends in the RuntimeException from toMeter.
	 */
	public static float acceptMeter(UnitOfMeasureSupport uomSupport, Expression expression,
			Feature feature, float defaultValue) {
		float result;
		if (expression != null) {
			Object object = expression.evaluate(feature);
			result = object != null ? toMeter(uomSupport, object.toString()) : defaultValue;
		} else {
			result = defaultValue;
		}
		return result;
	}
	
	/**
	 * Example: "12sp" returns uomSupport.fromSpToPixel(12). Unlike acceptMeter, dp and sp are
	 * accepted here.
	 */
	public static float acceptPixel(UnitOfMeasureSupport uomSupport, Expression expression,
			Feature feature, float defaultValue) {
		float result;
		if (expression != null) {
			Object object = expression.evaluate(feature);
			result = object != null ? toPixel(uomSupport, object.toString()) : defaultValue;
		} else {
			result = defaultValue;
		}
		return result;
	}
	
	/**
	 * The value must be a bare number, so a suffixed value such as "1px" makes Float.parseFloat
	 * throw NumberFormatException.
	 */
	public static float acceptFloat(Expression expression, Feature feature, float defaultValue) {
		float result;
		if (expression != null) {
			Object object = expression.evaluate(feature);
			result = object != null ? Float.parseFloat(object.toString()) : defaultValue;
		} else {
			result = defaultValue;
		}
		return result;
	}
	
	/**
	 * The string is lowercased and its last two characters are matched as the unit. Example:
	 * "1.5PX" becomes "1.5px", intPart is 3 and "1.5" goes to fromPixelToMeter. Only px, pt, cm
	 * and m are handled, so "4dp" falls through to the exception.
	 */
	private static float toMeter(UnitOfMeasureSupport uomSupport, String value) {
		char []valueChar = value.toLowerCase().toCharArray();

		if (valueChar.length >= 2) {
			final int intPart = valueChar.length - 2;

			if (valueChar[intPart] == 'p' && valueChar[intPart + 1] == 'x') {
				return uomSupport.fromPixelToMeter(Float.parseFloat(new String(valueChar, 0, intPart)));
			} else if (valueChar[intPart] == 'p' && valueChar[intPart + 1] == 't') {
				return uomSupport.fromPointToMeter(Float.parseFloat(new String(valueChar, 0, intPart)));
			} else if (valueChar[intPart] == 'c' && valueChar[intPart + 1] == 'm') {
				return uomSupport.fromCentiMeterToMeter(Float.parseFloat(new String(valueChar, 0, intPart)));
			} else if (valueChar[intPart + 1] == 'm') {
				// single-character "m" suffix: number ends one character later
				return uomSupport.fromMeterToMeter(Float.parseFloat(new String(valueChar, 0, intPart + 1)));
			}
		}

		// Reached for strings shorter than two characters, bare numbers such as "10", and unknown
		// suffixes.
		throw new RuntimeException();
	}
	
	/**
	 * Same suffix scheme as toMeter, extended with dp and sp. Every two-character suffix is tested
	 * before the single "m".
	 */
	private static float toPixel(UnitOfMeasureSupport uomSupport, String value) {
		char []valueChar = value.toLowerCase().toCharArray();

		if (valueChar.length >= 2) {
			final int intPart = valueChar.length - 2;

			if (valueChar[intPart] == 'p' && valueChar[intPart + 1] == 'x') {
				return uomSupport.fromPixelToPixel(Float.parseFloat(new String(valueChar, 0, intPart)));
			} else if (valueChar[intPart] == 'd' && valueChar[intPart + 1] == 'p') {
				return uomSupport.fromDpToPixel(Float.parseFloat(new String(valueChar, 0, intPart)));
			} else if (valueChar[intPart] == 's' && valueChar[intPart + 1] == 'p') {
				return uomSupport.fromSpToPixel(Float.parseFloat(new String(valueChar, 0, intPart)));
			} else if (valueChar[intPart] == 'p' && valueChar[intPart + 1] == 't') {
				return uomSupport.fromPointToPixel(Float.parseFloat(new String(valueChar, 0, intPart)));
			} else if (valueChar[intPart] == 'c' && valueChar[intPart + 1] == 'm') {
				return uomSupport.fromCentiMeterToPixel(Float.parseFloat(new String(valueChar, 0, intPart)));
			} else if (valueChar[intPart + 1] == 'm') {
				// single-character "m" suffix: number ends one character later
				return uomSupport.fromMeterToPixel(Float.parseFloat(new String(valueChar, 0, intPart + 1)));
			}
		}

		throw new RuntimeException();
	}
	
	/**
	 * The string from the expression goes to ColorHelper.toFloatRGBA, and its float array is
	 * returned as is.
	 */
	public static float []acceptColor4f(Expression expression, Feature feature, float []defaultValue) {
		float []result;
		if (expression != null) {
			Object object = expression.evaluate(feature);
			result = object != null ? ColorHelper.toFloatRGBA(object.toString()) : defaultValue;
		} else {
			result = defaultValue;
		}
		return result;
	}
	
	public static int acceptColor(Expression expression, Feature feature, int defaultValue) {
		int result;
		if (expression != null) {
			Object object = expression.evaluate(feature);
			// An evaluated value goes through toColor, which is the same ColorHelper parse that
			// callers use for plain strings.
			result = object != null ? toColor(object.toString()) : defaultValue;
		} else {
			result = defaultValue;
		}
		return result;
	}

	public static int toColor(String string) {
		return ColorHelper.toIntARGB(string);
	}
	
	/**
	 * Splits on commas and parses every token through toPixel, so each entry needs its own unit.
	 * Example: "4px,2dp" gives {fromPixelToPixel(4), fromDpToPixel(2)}. String.split drops
	 * trailing empty tokens, but an empty result string yields one empty token, which toPixel
	 * rejects.
	 */
	public static float []acceptFloats(UnitOfMeasureSupport uomSupport,
			Expression expression, Feature feature, float []defaultValue) {
		float []result;
		if (expression != null) {
			Object object = expression.evaluate(feature);
			if (object != null) {
				String []tokens = object.toString().split(",");
				result = new float[tokens.length];
				for (int i = 0; i < tokens.length; i++) {
					result[i] = toPixel(uomSupport, tokens[i]);
				}
			} else {
				result = defaultValue;
			}
		} else {
			result = defaultValue;
		}
		return result;
	}
	
	/**
	 * Integer.parseInt rejects fractional or suffixed text such as "1.5" with
	 * NumberFormatException.
	 */
	public static int acceptInt(Expression expression, Feature feature, int defaultValue) {
		int result;
		
		if (expression != null) {
			Object object = expression.evaluate(feature);
			result = (object != null) ? Integer.parseInt(object.toString()) : defaultValue;
		} else {
			result = defaultValue;
		}
		
		return result;
	}
	
	/**
	 * Enum valueOf needs the exact, case-sensitive constant name and throws
	 * IllegalArgumentException for anything else.
	 */
	public static StrokeCap acceptLineCap(Expression expression, Feature feature, StrokeCap defaultValue) {
		StrokeCap result;
		if (expression != null) {
			Object object = expression.evaluate(feature);
			result = object != null ? StrokeCap.valueOf(object.toString()) : defaultValue;
		} else {
			result = defaultValue;
		}
		return result;
	}
	
	/**
	 * Same exact-name rule as acceptLineCap, here for StrokeJoin constants.
	 */
	public static StrokeJoin acceptLineJoin(Expression expression, Feature feature, StrokeJoin defaultValue) {
		StrokeJoin result;
		if (expression != null) {
			Object object = expression.evaluate(feature);
			result = object != null ? StrokeJoin.valueOf(object.toString()) : defaultValue;
		} else {
			result = defaultValue;
		}
		return result;
	}
	
	/**
	 * Returns toString() of any non-null result, so numbers and other objects come back in their
	 * string form.
	 */
	public static String acceptString(Expression expression, Feature feature, String defValue) {
		String result;
		if (expression != null) {
			Object object = expression.evaluate(feature);
			result = object != null ? object.toString() : defValue;
		} else {
			result = defValue;
		}
		return result;
	}
	
	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case. Every other string
	 * gives false, so this never throws on bad text.
	 */
	public static boolean acceptBoolean(Expression expression,
								Feature feature, boolean defValue) {
		boolean result;
		if (expression != null) {
			Object object = expression.evaluate(feature);
			result = object != null ? Boolean.parseBoolean(object.toString()) : defValue;
		} else {
			result = defValue;
		}
		return result;
	}
}
