/*
 * Masks the first parameter with the second, both parsed as longs: 13 and 4 give 4. A null first
 * parameter gives integer 0.
 */
package com.naver.maroon.filter.expr.functions;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;

public class BitFlag implements FunctionImpl {

	@Override
	public Object evaluate(Feature feature, Object[] params) throws Exception {
		return params[0] == null ? (Object) 0 : Long.parseLong(params[0].toString())
				& Long.parseLong(params[1].toString());
	}
}
