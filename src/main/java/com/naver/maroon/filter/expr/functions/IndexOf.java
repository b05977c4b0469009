/*
 * Finds where the second parameter's text occurs in the first's, optionally starting from a third,
 * parsed index, and gives -1 for a null first parameter.
 */
package com.naver.maroon.filter.expr.functions;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;

public class IndexOf implements FunctionImpl {

	@Override
	public Object evaluate(Feature feature, Object[] params) throws Exception {
		// For example, "a,b,c" with "," and start 2 gives 3.
		return params[0] == null ? -1 : (params.length > 2 ? params[0]
				.toString().indexOf(params[1].toString(),
						Integer.parseInt(params[2].toString())) : params[0]
				.toString().indexOf(params[1].toString()));
	}
}
