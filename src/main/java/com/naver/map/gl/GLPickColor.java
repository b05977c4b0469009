/*
 * Hands out distinct opaque colors for pick rendering and maps them back to objects.
 */
package com.naver.map.gl;

import java.util.HashMap;
import java.util.Map;

public class GLPickColor {

	private Map<Integer, Object> fColorTable = new HashMap<Integer, Object>();
	private int fColor = 0;

	public void clear() {
		fColor = 0;
		fColorTable.clear();
	}

	public int checkOutPickColor(Object obj) {
		// Steps by 100 with alpha forced to 0xFF, giving 0xFF000064, then 0xFF0000C8. clear()
		// restarts at zero.
		int color = 0xFF000000 | (fColor += 100);
		fColorTable.put(color, obj);
		return color;
	}

	public Object getObjectForColor(Integer color) {
		return fColorTable.get(color);
	}

}
