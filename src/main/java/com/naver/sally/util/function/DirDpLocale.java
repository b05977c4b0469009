/*
 * Builds a display string for a map feature from its "drdp_" properties, for use as a filter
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

public class DirDpLocale implements FunctionImpl {
	
	public static final String TARGET = "ja-JP";

	/**
	 * Holds one or two names, so evaluate keeps at most a first and a second value.
	 */
	private List<String> fPropertyNames = new ArrayList<String>();

	public DirDpLocale() {
		fPropertyNames.add("drdp_" + LineMapApplication.systemLanguage);
		if (!LineMapApplication.systemLanguage.equals(TARGET)) {
			fPropertyNames.add("drdp_" + TARGET);
		}
	}

	@Override
	public Object evaluate(Feature feature, Object[] arg1) throws Exception {
		Object result = null;
		String dirdp = null;
		String secondDirdp = null;
		for (String propertyName : fPropertyNames) {
			Object value = feature.getObject(propertyName, null);
			if (value != null) {
				String dirdpValue = value.toString();
				// A second language whose value equals the first is dropped, so identical values
				// never appear twice.
				if (dirdpValue.trim().length() == 0 || dirdpValue.equals(dirdp)) {
					continue;
				}
				if (dirdp == null) {
					dirdp = dirdpValue;
				} else {
					secondDirdp = dirdpValue;
				}
			}
		}

		// Example: drdp_en-US "A^B" and drdp_ja-JP "C" give "A B^C"; if every property is missing
		// or blank, evaluate returns null.
		if (dirdp != null) {
			if (secondDirdp == null) {
				result = dirdp.replaceAll("\\^", " ");
			} else {
				result = dirdp.replaceAll("\\^", " ")
						+ "^"
						+ secondDirdp.replaceAll("\\^", " ");
			}
		}

		return result;
	}
}
