/*
 * Reads nmdp_ plus LineMapApplication.systemLanguage, then nmdp_ plus NameDpLocale.TARGET, from
 * the feature. It returns the first value whose text is not blank, with every "^" replaced by a
 * space.
 */
package com.naver.sally.util.function;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;
import com.naver.sally.LineMapApplication;

/**
 * Filter function that returns the name display text in one language: the system language's, else
 * the ja-JP one, with any "^" shown as a space. Returns null when neither has text.
 */
public class NameDpLocaleSingle implements FunctionImpl {

	@Override
	public Object evaluate(Feature feature, Object[] args) throws Exception {
		String[] propertyNames = { "nmdp_" + LineMapApplication.systemLanguage, "nmdp_" + NameDpLocale.TARGET };
		for (String propertyName : propertyNames) {
			Object value = feature.getObject(propertyName, null);
			// A whitespace-only value counts as missing, so the lookup moves on to the next
			// property.
			if (value != null && value.toString().trim().length() > 0) {
				return value.toString().replaceAll("\\^", " ");
			}
		}
		return null;
	}
}
