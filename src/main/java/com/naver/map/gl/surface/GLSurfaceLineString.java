/*
 * Draws a line feature's sector geometry as a styled stroke on the sector canvas. acceptFeature
 * copies stroke width, color, dashes, miter limit, cap, join and an optional texture from the
 * symbolizer's stroke info into fields, takes the sector's geometry path, and reports whether
 * there is anything visible to draw. render then configures the loading thread's Paint from those
 * fields through the base class helpers and draws the path. The fields carry state from one call
 * to the other, so acceptFeature must run on the same instance before render.
 */
package com.naver.map.gl.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLSectorLoadingContext;
import com.naver.map.gl.GLSectorLoadingThread;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLStrokeInfo;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.NMLTexture;
import com.naver.maroon.nml.style.StrokeCap;
import com.naver.maroon.nml.style.StrokeJoin;
import com.naver.maroon.nml.style.surface.NMLSurfaceLineSymbolizer;
import com.naver.maroon.nml.util.ColorHelper;
import com.naver.maroon.nml.util.SymbolizerHelper;
import com.naver.maroon.nml.util.UnitOfMeasureSupport;

public class GLSurfaceLineString extends GLSurfaceRenderable {
	
	/**
	 * Set only by acceptFeature; render draws it without a null check, so render needs an earlier
	 * acceptFeature that found a path.
	 */
	private Path fPath;
	private float fStrokeWidth = 1;
	private int fStrokeColor = Color.BLACK;
	private float fStrokeMiterLimit = 0;
	private float[] fStrokeDashArray = null;
	private float  fStrokeDashOffset = 0;
	private StrokeCap  fStrokeCap = StrokeCap.ROUND;
	private StrokeJoin  fStrokeJoin = StrokeJoin.ROUND;
	private Bitmap fStrokeTexture = null;
	private float[] fStrokeTextureAnchor = null;
	
	public void setLonLatLocations(double[][] location) {
		
	}
	
	/**
	 * Sets the stroke color directly; a later acceptFeature can overwrite it.
	 */
	public void setStoreColor(int col) {
		fStrokeColor = col;
	}

	@Override
	public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLSymbolizer sym) {
		// Throws ClassCastException if the symbolizer is not a surface line symbolizer.
		NMLSurfaceLineSymbolizer symbolizer = (NMLSurfaceLineSymbolizer)sym;
		NMLStrokeInfo strokeInfo = symbolizer.getStrokeInfo();
		// Without stroke info, every style field keeps its current value: the declared default, or
		// whatever an earlier call left.
		if (strokeInfo != null) {
			UnitOfMeasureSupport uom = sc.getUnitOfMeasureSupport();
			// Each helper receives the field's current value as its last argument.
			fStrokeWidth = SymbolizerHelper.acceptPixel(uom, strokeInfo.getStrokeWidth(), feature, fStrokeWidth);
			fStrokeColor = SymbolizerHelper.acceptColor(strokeInfo.getStrokeColor(), feature, fStrokeColor);
			fStrokeDashArray = SymbolizerHelper.acceptFloats(uom, strokeInfo.getStrokeDashArray(), feature, fStrokeDashArray);
			fStrokeDashOffset = SymbolizerHelper.acceptPixel(uom, strokeInfo.getStrokeDashOffset(), feature, fStrokeDashOffset);
			fStrokeMiterLimit = SymbolizerHelper.acceptPixel(uom, strokeInfo.getStrokeMiterLimit(), feature, fStrokeMiterLimit);
			fStrokeCap = SymbolizerHelper.acceptLineCap(strokeInfo.getStrokeCap(), feature, fStrokeCap);
			fStrokeJoin = SymbolizerHelper.acceptLineJoin(strokeInfo.getStrokeJoin(), feature, fStrokeJoin);
			NMLTexture texture = strokeInfo.getStrokeTexture();
			if (texture != null) {
				fStrokeTexture = GLContext.getInstance().acceptRasterData(texture.getRasterDataURI(), texture.getInlineContents(), feature, fStrokeTexture);
				fStrokeTextureAnchor = SymbolizerHelper.acceptFloats(uom, texture.getAnchorArray(), feature, fStrokeTextureAnchor);
			}
		}
		
		fPath = sc.getSectorGeometryPath();		
		
		// Example: a stroke color with alpha 0 (such as 0x00FFFFFF) or a width of 0 makes this
		// false even when a path exists.
		return fStrokeWidth > 0 && ColorHelper.alpha(fStrokeColor) > 0 && fPath != null;
	}

	@Override
	public void render(GLMapContext mc, GLSectorLoadingContext sc) {
		GLSectorLoadingThread thread = sc.getSectorLoadingThread();
		Canvas canvas = sc.getCanvas(); 
		Paint p = thread.getPaint();
		// This repeats the width check from acceptFeature. The Paint is not reset first, so the
		// shader and path effect are replaced explicitly by setTexture and setStroke.
		if (fStrokeWidth > 0) {
			p.setAntiAlias(true);
			p.setColor(fStrokeColor);
			p.setStyle(Style.STROKE);
			setStroke(p, fStrokeWidth, fStrokeCap, fStrokeJoin, 
					fStrokeMiterLimit, fStrokeDashArray, fStrokeDashOffset);
			setTexture(p, fStrokeTexture, fStrokeTextureAnchor);
			canvas.drawPath(fPath, p);
		}
	}
	
}
