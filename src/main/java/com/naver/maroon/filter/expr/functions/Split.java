/*
 * Splits the first parameter's string form by the regular expression in the second, with an
 * optional third parameter as the split limit; null input yields null.
 */
package com.naver.maroon.filter.expr.functions;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;

import java.util.HashMap;
import java.util.regex.Pattern;

public class Split implements FunctionImpl {

	/**
	 * Compiled patterns keyed by regex text and shared across instances, so each distinct regex is
	 * compiled only once.
	 */
	private static final HashMap<String, Pattern> sPatternCache = new HashMap<String, Pattern>();

	@Override
	public Object evaluate(Feature feature, Object[] params) throws Exception {
		String[] tokens;
		if (params[0] == null) {
			tokens = null;
		} else {
			String regex = params[1].toString();
			Pattern pattern = sPatternCache.get(regex);
			if (pattern == null) {
				pattern = Pattern.compile(regex);
				sPatternCache.put(regex, pattern);
			}
			// With limit 2, "a:b:c" split on ":" gives ["a", "b:c"].
			tokens = params.length > 2 ? pattern.split(params[0].toString(),
					Integer.parseInt(params[2].toString())) : pattern
					.split(params[0].toString());
		}
		return tokens;
	}
}
