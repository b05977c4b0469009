/*
 * Joins the string forms of its arguments in order.
 */
package com.naver.maroon.filter.expr.functions;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;

/**
 * CONCAT: the string forms of all its values, one after another. A null value adds nothing.
 */
public class Concat implements FunctionImpl {

	@Override
	public Object evaluate(Feature feature, Object[] params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object param : params) {
			if (param != null) {
				// append(Object) uses the value's toString; with no arguments, or only nulls, the
				// result is an empty string.
				sb.append(param);
			}
		}
		return sb.toString();
	}
}
