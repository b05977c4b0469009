/*
 * Surface renderable that rejects every feature in acceptFeature and has an empty render, so it
 * never draws onto a sector canvas.
 */
package com.naver.map.gl.surface;

import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLSectorLoadingContext;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;

public class GLSurfaceImage extends GLSurfaceRenderable {

	@Override
	public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLSymbolizer symbolizer) {
		
		return false;
		
	}

	/**
	 * Empty body, so nothing is drawn even if this is called.
	 */
	@Override
	public void render(GLMapContext mc, GLSectorLoadingContext sc) {
		
	}
	

}
