/*
 * Text variant of the perspective-facing image. It takes its string from the feature through the
 * symbolizer and rejects features that have no text. acceptText prepares the text and reports
 * whether it was ellipsized. This override sets the rotation and facing flags itself, and
 * updateMatrix later uses them.
 */
package com.naver.map.gl.floating;

import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLSectorLoadingContext;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.facing.perspective.NMLPerspectiveFacingTextSymbolizer;
import com.naver.maroon.nml.util.SymbolizerHelper;

public class GLPerspectiveFacingText extends GLPerspectiveFacingImage implements GLScaledDensityRenderable {
    private String fText;
    private boolean fEllipsized;

    @Override
    public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLSymbolizer sym) {
        boolean result;
        NMLPerspectiveFacingTextSymbolizer symbolizer = (NMLPerspectiveFacingTextSymbolizer) sym;
        // A null default means a feature without text is rejected before anything else is read.
        fText = SymbolizerHelper.acceptString(symbolizer.getText(), feature, null);
        if (fText == null) {
            result = false;
        } else {
            // A one-element array carries the ellipsized flag back out of acceptText.
            boolean[] ellipsized = new boolean[1];
            result = acceptText(sc, feature, rule, symbolizer, fText, symbolizer.getZ(), ellipsized);
            fEllipsized = ellipsized[0];
            // These are set here because this override does not call the parent's acceptFeature;
            // they are assigned even when acceptText returns false.
            fRotation = SymbolizerHelper.acceptFloat(symbolizer.getRotation(), feature, 0);
            fAutoFacingRotation = SymbolizerHelper.acceptBoolean(symbolizer.getAutoFacingRotation(), feature, true);
            fAutoFacingTilt = SymbolizerHelper.acceptBoolean(symbolizer.getAutoFacingTilt(), feature, true);
        }
        return result;
    }

    @Override
    public boolean isEllipsized() {
        return fEllipsized;
    }

    public boolean isAllowOverlapsWhilePicked() {
        // Text never allows overlaps while picked.
        return false;
    }
}
