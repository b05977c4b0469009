/*
 * Parses the first parameter as Well-Known Text into a JTS Geometry, using a new reader on each
 * call; malformed text throws.
 */
package com.naver.maroon.filter.expr.functions;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;
import com.vividsolutions.jts.io.WKTReader;

public class GeomFromWKT implements FunctionImpl {

	@Override
	public Object evaluate(Feature feature, Object[] params) throws Exception {
		WKTReader reader = new WKTReader();
		return reader.read((String) params[0]);
	}
}
