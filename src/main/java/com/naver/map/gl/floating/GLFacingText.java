/*
 * Turns a feature's text into a facing image. The text expression is evaluated, drawn into the
 * normal texture by acceptText, and whether the text had to be cut short is kept for isEllipsized.
 */
package com.naver.map.gl.floating;

import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLSectorLoadingContext;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.facing.NMLFacingTextSymbolizer;
import com.naver.maroon.nml.util.SymbolizerHelper;

/**
 * A facing image whose texture is rendered from the feature's text.
 */
public class GLFacingText extends GLFacingImage implements GLScaledDensityRenderable {
	private boolean fEllipsized;

	@Override
	public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLSymbolizer sym) {
		NMLFacingTextSymbolizer symbolizer = (NMLFacingTextSymbolizer) sym;
		String text = SymbolizerHelper.acceptString(symbolizer.getText(), feature, null);
		// A feature without text is rejected before any other state is set.
		if (text == null) {
			return false;
		}
		boolean[] ellipsized = new boolean[1];
		// acceptText fills ellipsized; its value is copied even when the feature is rejected.
		boolean result = acceptText(sc, feature, rule, symbolizer, text, symbolizer.getZ(), ellipsized);
		fEllipsized = ellipsized[0];
		return result;
	}

	@Override
	public boolean isEllipsized() {
		return fEllipsized;
	}
}
