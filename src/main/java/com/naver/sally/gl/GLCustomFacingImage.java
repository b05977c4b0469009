/*
 * Facing-image symbol that, once the parent accepts a feature, clears fPickable when the feature
 * has no local_num and flags one particular store_type code. Flagged symbols skip their matrix
 * update whenever the map view is tilted.
 */
package com.naver.sally.gl;

import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLSectorLoadingContext;
import com.naver.map.gl.floating.GLFacingImage;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;

public class GLCustomFacingImage extends GLFacingImage {

	private boolean fMiddleDoor;

	@Override
	public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLSymbolizer sym) {
		if ( super.acceptFeature(mc, sc, feature, rule, sym) ) {
			String value = feature.getString("local_num", null);
			if ( value == null ) {
				fPickable = false;
			}
			value = feature.getString("store_type", null);
			if ( "09260200".equals(value) ) {
				fMiddleDoor = true;
			}
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean updateMatrix(GLMapContext mc) {
		// Returning false before the parent runs skips the update only for flagged symbols with
		// positive tilt; at zero tilt they behave like any other.
		if (fMiddleDoor && mc.getViewState().getTilt() > 0)
			return false;
		return super.updateMatrix(mc);
	}

}
