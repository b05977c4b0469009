/*
 * Computes the area of a JTS Geometry given as the first parameter, returning integer 0 when that
 * parameter is null.
 */
package com.naver.maroon.filter.expr.functions;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;
import com.vividsolutions.jts.geom.Geometry;

public class Area implements FunctionImpl {

	@Override
	public Object evaluate(Feature feature, Object[] params) throws Exception {
		return params[0] == null ? (Object) 0 : ((Geometry) params[0]).getArea();
	}
}
