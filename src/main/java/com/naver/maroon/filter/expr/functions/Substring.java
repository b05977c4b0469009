/*
 * Extracts part of the first parameter's string form between a start index and an optional end
 * index, both parsed from the later parameters; null input yields null.
 */
package com.naver.maroon.filter.expr.functions;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;

public class Substring implements FunctionImpl {

	@Override
	public Object evaluate(Feature feature, Object[] params) throws Exception {
		String substring;
		if (params[0] == null) {
			substring = null;
		} else if (params.length > 2) {
			int i0 = Integer.parseInt(params[1].toString());
			int i1 = Integer.parseInt(params[2].toString());
			// A negative start gives an empty result, and a negative end means the string's end,
			// so "hello" with 1 and -1 gives "ello".
			if (i0 < 0) {
				i0 = 0;
				i1 = 0;
			} else {
				int len = params[0].toString().length();
				if (i1 < 0) {
					i1 = len;
				}
			}
			substring = params[0].toString().substring(i0, i1);
		} else {
			substring = params[0].toString().substring(
					Integer.parseInt(params[1].toString()));
		}
		return substring;
	}
}
