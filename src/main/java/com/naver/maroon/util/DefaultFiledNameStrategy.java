/*
 * Gson field naming that strips the f prefix and lower-cases the run of capitals that follows it.
 */
package com.naver.maroon.util;

import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;

/**
 * JSON keys of the fFooBar fields: the f prefix goes and the leading capitals are lower-cased,
 * so fFooBar is "fooBar", fCRS "crs" and fBGColor "bgColor". Other names stay as they are.
 */
public class DefaultFiledNameStrategy implements FieldNamingStrategy {

	@Override
	public String translateName(Field f) {
		String name = f.getName();
		if (name.length() < 2 || name.charAt(0) != 'f' || !Character.isUpperCase(name.charAt(1))) {
			return name;
		}
		// The capitals run up to the one that starts the next word: the last before a lower case.
		int end = 2;
		while (end < name.length() && Character.isUpperCase(name.charAt(end))) {
			end++;
		}
		if (end > 2 && end < name.length()) {
			// The last capital is left for the next word. For fURLPath the loop stops at 'a' with
			// end 5, steps back to 4, and the result is "url" + "Path".
			end--;
		}
		return name.substring(1, end).toLowerCase() + name.substring(end);
	}
}
