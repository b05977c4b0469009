/*
 * Builds a display string for a map feature from its "nmdp_" properties, for use as a filter
 * function. The constructor fixes the property names to read: the system language first, then
 * ja-JP unless that already is the system language. evaluate reads them in that order, skips blank
 * values and a value equal to the first one, and joins at most two values with a caret after
 * turning any caret inside a value into a space.
 */
package com.naver.sally.util.function;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;
import com.naver.sally.LineMapApplication;

import java.util.ArrayList;
import java.util.List;

public class NameDpLocale implements FunctionImpl {
	
	public static final String TARGET = "ja-JP";

	/**
	 * Holds one or two names, so evaluate keeps at most a first and a second value.
	 */
	private List<String> fPropertyNames = new ArrayList<String>();

	public NameDpLocale() {
		fPropertyNames.add("nmdp_" + LineMapApplication.systemLanguage);
		if (!LineMapApplication.systemLanguage.equals(TARGET)) {
			fPropertyNames.add("nmdp_" + TARGET);
		}
	}

	@Override
	public Object evaluate(Feature feature, Object[] arg1) throws Exception {
		Object result = null;
		String nmdp = null;
		String secondNmdp = null;
		for (String propertyName : fPropertyNames) {
			Object value = feature.getObject(propertyName, null);
			if (value != null) {
				String nmdpValue = value.toString();
				// A second language whose value equals the first is dropped, so identical values
				// never appear twice.
				if (nmdpValue.trim().length() == 0 || nmdpValue.equals(nmdp)) {
					continue;
				}
				if (nmdp == null) {
					nmdp = nmdpValue;
				} else {
					secondNmdp = nmdpValue;
				}
			}
		}

		// Example: nmdp_en-US "A^B" and nmdp_ja-JP "C" give "A B^C"; if every property is missing
		// or blank, evaluate returns null.
		if (nmdp != null) {
			if (secondNmdp == null) {
				result = nmdp.replaceAll("\\^", " ");
			} else {
				result = nmdp.replaceAll("\\^", " ")
						+ "^"
						+ secondNmdp.replaceAll("\\^", " ");
			}
		}

		return result;
	}
}
