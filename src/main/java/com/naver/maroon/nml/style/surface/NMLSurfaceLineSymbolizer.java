/*
 * A surface line symbolizer whose createDefault gives a preset titled "default symbolizer" with
 * the default stroke settings from NMLStrokeInfo.createDefault.
 */
package com.naver.maroon.nml.style.surface;

import com.naver.maroon.nml.style.NMLLineSymbolizer;
import com.naver.maroon.nml.style.NMLStrokeInfo;

public class NMLSurfaceLineSymbolizer extends NMLLineSymbolizer {

	private static final long serialVersionUID = 7643042585665335012L;
	
	public static NMLSurfaceLineSymbolizer createDefault() {
		NMLSurfaceLineSymbolizer def = new NMLSurfaceLineSymbolizer();
		def.setTitle("default symbolizer");
		def.setStrokeInfo(NMLStrokeInfo.createDefault());
		return def;
	}

}
