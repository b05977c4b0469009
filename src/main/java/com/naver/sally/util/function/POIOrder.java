/*
 * Filter function that gives a feature a numeric sort key from its category. It looks the category
 * up in the order map of the shared chunk metadata and adds the feature's r_order as a fraction.
 */
package com.naver.sally.util.function;

import android.content.Context;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.FunctionImpl;
import com.naver.sally.data.ChunkDataManager;

import java.util.Map;

public class POIOrder implements FunctionImpl {

	public POIOrder(Context context) {
	}

	@Override
	public Object evaluate(Feature feature, Object[] arg1) throws Exception {
		Object result = null;
		Map<String, Float> orders = ChunkDataManager.getInstance().getMetadata()
				.getCategoryMap();
		String category = feature.getString("category", null);

		// A missing category, or one absent from the map, leaves the result null.
		if (category != null) {
			Float orderValue;
			orderValue = orders.get(category);
			if (orderValue != null) {
				// r_order modulo 100 is added as the fractional part of the category order.
				float r_order = Float.parseFloat(feature.getString("r_order", "99")) % 100;
				// Example: category order 3 and r_order "215" give 3 + 15/100 = 3.15. A missing
				// r_order gives 3.99, and a non-numeric one makes parseFloat throw out of
				// evaluate.
				result = orderValue + r_order / 100;
			}
		}
		return result;
	}
}
