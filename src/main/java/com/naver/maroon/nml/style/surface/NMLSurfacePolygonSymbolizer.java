/*
 * A surface polygon symbolizer whose createDefault gives a preset titled "default symbolizer" with
 * the default stroke and fill settings from NMLStrokeInfo and NMLFillInfo.
 */
package com.naver.maroon.nml.style.surface;

import com.naver.maroon.nml.style.NMLFillInfo;
import com.naver.maroon.nml.style.NMLPolygonSymbolizer;
import com.naver.maroon.nml.style.NMLStrokeInfo;

public class NMLSurfacePolygonSymbolizer extends NMLPolygonSymbolizer {

	private static final long serialVersionUID = 6435445133738690016L;

	public static NMLSurfacePolygonSymbolizer createDefault() {
		NMLSurfacePolygonSymbolizer def = new NMLSurfacePolygonSymbolizer();
		def.setTitle("default symbolizer");
		def.setStrokeInfo(NMLStrokeInfo.createDefault());
		def.setFillInfo(NMLFillInfo.createDefault());
		return def;
	}

}
