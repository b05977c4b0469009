package com.naver.map.gl.floating;

import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLFontInfo;
import com.naver.map.gl.GLHelper;
import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLSectorLoadingContext;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.style.NMLFillInfo;
import com.naver.maroon.nml.style.NMLFontInfo;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.NMLTexture;
import com.naver.maroon.nml.style.facing.perspective.NMLPerspectiveFacingTextSymbolizer;
import com.naver.maroon.nml.util.SymbolizerHelper;
import com.naver.maroon.nml.util.UnitOfMeasureSupport;

/**
 * A perspective facing image whose texture is rendered from the feature's text.
 */
public class GLPerspectiveFacingText extends GLPerspectiveFacingImage implements GLScaledDensityRenderable {
    private String fText;
    private boolean fEllipsized;

    @Override
    public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLSymbolizer sym) {
        boolean result;
        NMLPerspectiveFacingTextSymbolizer symbolizer = (NMLPerspectiveFacingTextSymbolizer) sym;
        fText = SymbolizerHelper.acceptString(symbolizer.getText(), feature, null);
        // A feature without text is rejected before any other state is set.
        if (fText == null) {
            result = false;
        } else {
            UnitOfMeasureSupport uom = sc.getUnitOfMeasureSupport();

            NMLFontInfo fi = symbolizer.getFontInfo();

            GLFontInfo f = new GLFontInfo();
            f.splitChar = SymbolizerHelper.acceptString(symbolizer.getSplitChar(), feature, f.splitChar);

            // Without font info, the GLFontInfo defaults stay in place. That includes line
            // spacing, alignment and split width, which are read only inside this block.
            if (fi != null) {
                f.haloRadius = SymbolizerHelper.acceptPixel(uom, fi.getHaloRadius(), feature, f.haloRadius);
                f.haloColor = SymbolizerHelper.acceptColor(fi.getHaloColor(), feature, f.haloColor);
                // maxLine stays unbounded unless the style sets it.
                f.maxLine = SymbolizerHelper.acceptInt(fi.getMaxLine(), feature, Integer.MAX_VALUE);
                f.lineSpacing = SymbolizerHelper.acceptPixel(uom, symbolizer.getLineSpacing(), feature, f.lineSpacing);
                f.lineAlign = SymbolizerHelper.acceptPixel(uom, symbolizer.getLineAlign(), feature, f.lineAlign);
                f.lineSplitWidth = SymbolizerHelper.acceptPixel(uom, symbolizer.getLineSplitWidth(), feature, f.lineSplitWidth);

                f.size = SymbolizerHelper.acceptPixel(uom, fi.getSize(), feature, f.size);
                f.fontName = SymbolizerHelper.acceptString(fi.getFontName(), feature, f.fontName);
                f.italic = SymbolizerHelper.acceptBoolean(fi.getItalic(), feature, f.italic);
                f.bold = SymbolizerHelper.acceptBoolean(fi.getBold(), feature, f.bold);
                f.antiAliasing = SymbolizerHelper.acceptBoolean(fi.getAntiAliasing(), feature, f.antiAliasing);
            }

            NMLFillInfo fill = symbolizer.getFillInfo();
            if (fill != null) {
                f.fillColor = SymbolizerHelper.acceptColor(fill.getFillColor(), feature, f.fillColor);
                NMLTexture texture = fill.getFillTexture();
                if (texture != null) {
                    f.textureBitmap = GLContext.getInstance().acceptRasterData(texture.getRasterDataURI(), texture.getInlineContents(),
                            feature, f.textureBitmap);

                    f.textureAnchor = SymbolizerHelper.acceptFloats(uom, texture.getAnchorArray(), feature, f.textureAnchor);
                }
            }

            // Text does not allow overlaps unless the style says so, unlike markers.
            setAllowOverlaps(SymbolizerHelper.acceptBoolean(symbolizer.getAllowOverlaps(), feature, false));
            // The single-element arrays act as out parameters for createTexture.
            boolean[] ellipsized = new boolean[1];
            String[][] preMeasuredLines = new String[1][];
            fNormalTexture = GLHelper.createTexture(sc, f, fText, ellipsized, preMeasuredLines);
            fEllipsized = ellipsized[0];

            fAnchorX = SymbolizerHelper.acceptFloat(symbolizer.getAnchorX(), feature, fAnchorX);
            fAnchorY = SymbolizerHelper.acceptFloat(symbolizer.getAnchorY(), feature, fAnchorY);
            fDisplacementX = SymbolizerHelper.acceptPixel(uom, symbolizer.getDisplacementX(), feature, fDisplacementX);
            fDisplacementY = SymbolizerHelper.acceptPixel(uom, symbolizer.getDisplacementY(), feature, fDisplacementY);
            fOpacity = SymbolizerHelper.acceptFloat(symbolizer.getOpacity(), feature, fOpacity);
            // This override does not call super.acceptFeature, so rotation and the auto-facing
            // flags are read here.
            fRotation = SymbolizerHelper.acceptFloat(symbolizer.getRotation(), feature, 0);
            fAutoFacingRotation = SymbolizerHelper.acceptBoolean(symbolizer.getAutoFacingRotation(), feature, true);
            fAutoFacingTilt = SymbolizerHelper.acceptBoolean(symbolizer.getAutoFacingTilt(), feature, true);
            fOrder = SymbolizerHelper.acceptFloat(symbolizer.getOrder(), feature, fOrder);
            fPickable = rule.isPickable();
            // Z comes from the style, defaulting to 0, and replaces the third coordinate of the
            // loading context's point.
            fLocation = sc.getCartesianPoint();
            fLocation[2] = SymbolizerHelper.acceptFloat(symbolizer.getZ(), feature, 0);
            // The feature is accepted only with positive opacity and a created texture.
            result = fOpacity > 0 && fNormalTexture != null;
        }
        return result;
    }

    @Override
    public boolean isEllipsized() {
        return fEllipsized;
    }

    public boolean isAllowOverlapsWhilePicked() {
        return false;
    }
}
