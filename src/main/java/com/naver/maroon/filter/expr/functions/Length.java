/*
 * Returns the character count of the first parameter's string form, or 0 when it is null.
 */
package com.naver.maroon.filter.expr.functions;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;

public class Length implements FunctionImpl {

	@Override
	public Object evaluate(Feature feature, Object[] params) throws Exception {
		return params[0] == null ? 0 : params[0].toString().length();
	}
}
