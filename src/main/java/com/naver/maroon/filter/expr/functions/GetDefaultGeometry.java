/*
 * Returns the default geometry of the feature being evaluated and never reads the parameters.
 */
package com.naver.maroon.filter.expr.functions;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;

public class GetDefaultGeometry implements FunctionImpl {

	@Override
	public Object evaluate(Feature feature, Object[] params) throws Exception {
		return feature.getDefaultGeometry();
	}
}
