/*
 * Returns the element of an array at an index taken from the second parameter's string form, or
 * null when the parameters array is null.
 */
package com.naver.maroon.filter.expr.functions;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;

import java.lang.reflect.Array;

public class ArrayOf implements FunctionImpl {

	@Override
	public Object evaluate(Feature feature, Object[] params) throws Exception {
		Object value = null;
		if (params != null) {
			int n = Integer.parseInt(params[1].toString());
			// An index at or past the length yields null instead of throwing, but a negative index
			// still makes Array.get throw.
			if (Array.getLength(params[0]) > n) {
				value = Array.get(params[0], n);
			}
		}
		return value;
	}
}
