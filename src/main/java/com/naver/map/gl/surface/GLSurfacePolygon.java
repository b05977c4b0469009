/*
 * Paints a polygon feature's sector geometry as a fill, followed by an optional outline.
 * acceptFeature copies the fill color and texture from the symbolizer's fill info, and the stroke
 * settings from its stroke info, into fields. It then takes the sector's geometry path and accepts
 * the feature when either color has a nonzero alpha and a path exists. render resets the sector
 * loading thread's shared Paint. It draws a fill pass and, when the stroke width is positive, a
 * stroke pass over the same path.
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
import com.naver.maroon.nml.style.NMLFillInfo;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLStrokeInfo;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.NMLTexture;
import com.naver.maroon.nml.style.StrokeCap;
import com.naver.maroon.nml.style.StrokeJoin;
import com.naver.maroon.nml.style.surface.NMLSurfacePolygonSymbolizer;
import com.naver.maroon.nml.util.ColorHelper;
import com.naver.maroon.nml.util.SymbolizerHelper;
import com.naver.maroon.nml.util.UnitOfMeasureSupport;

public class GLSurfacePolygon extends GLSurfaceRenderable {
	
	private Path fPath;
	/**
	 * A default of 0 means no outline is drawn unless the stroke info supplies a positive width.
	 */
	private float fStrokeWidth = 0;
	private int fStrokeColor = Color.BLACK;
	private float[] fStrokeDashArray = null;
	private float fStrokeMiterLimit = 0;
	private float fStrokeDashOffset = 0;
	private StrokeCap  fStrokeCap = StrokeCap.ROUND;
	private StrokeJoin  fStrokeJoin = StrokeJoin.ROUND;
	
	/**
	 * This default has a nonzero alpha byte in Android's ARGB layout, so a polygon with no fill
	 * info still passes the alpha test.
	 */
	private int fFillColor = 0x800000ff;
	
	private Bitmap fFillTexture;
	private float[] fFillTextureAnchor;
	
	private Bitmap fStrokeTexture;
	private float[] fStrokeTextureAnchor;


	@Override
	public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLSymbolizer sym) {
		// Throws ClassCastException if the symbolizer is not a surface polygon symbolizer.
		NMLSurfacePolygonSymbolizer symbolizer = (NMLSurfacePolygonSymbolizer)sym;
		UnitOfMeasureSupport uom = sc.getUnitOfMeasureSupport();
		NMLFillInfo fillInfo = symbolizer.getFillInfo();
		NMLStrokeInfo strokeInfo = symbolizer.getStrokeInfo();
		// A missing fill or stroke section leaves the matching fields at their current values,
		// passed as each helper's last argument.
		if (fillInfo != null) {
			fFillColor = SymbolizerHelper.acceptColor(fillInfo.getFillColor(), feature, fFillColor);
			NMLTexture fillTexture = fillInfo.getFillTexture();
			if (fillTexture != null) {
				fFillTexture = GLContext.getInstance().acceptRasterData(fillTexture.getRasterDataURI(), fillTexture.getInlineContents(), feature, fFillTexture);
				fFillTextureAnchor = SymbolizerHelper.acceptFloats(uom, fillTexture.getAnchorArray(), feature, fFillTextureAnchor);
			}
		}
		if (strokeInfo != null) {
			fStrokeWidth = SymbolizerHelper.acceptPixel(uom, strokeInfo.getStrokeWidth(), feature, fStrokeWidth);
			fStrokeColor = SymbolizerHelper.acceptColor(strokeInfo.getStrokeColor(), feature, fStrokeColor);
			fStrokeDashArray = SymbolizerHelper.acceptFloats(uom, strokeInfo.getStrokeDashArray(), feature, fStrokeDashArray);
			fStrokeDashOffset = SymbolizerHelper.acceptPixel(uom, strokeInfo.getStrokeDashOffset(), feature, fStrokeDashOffset);
			fStrokeMiterLimit = SymbolizerHelper.acceptPixel(uom, strokeInfo.getStrokeMiterLimit(), feature, fStrokeMiterLimit);
			fStrokeCap = SymbolizerHelper.acceptLineCap(strokeInfo.getStrokeCap(), feature, fStrokeCap);
			fStrokeJoin = SymbolizerHelper.acceptLineJoin(strokeInfo.getStrokeJoin(), feature, fStrokeJoin);
			NMLTexture strokeTexture = strokeInfo.getStrokeTexture();
			if (strokeTexture != null) {
				fStrokeTexture = GLContext.getInstance().acceptRasterData(strokeTexture.getRasterDataURI(), strokeTexture.getInlineContents(), feature, fStrokeTexture);
				fStrokeTextureAnchor = SymbolizerHelper.acceptFloats(uom, strokeTexture.getAnchorArray(), feature, fStrokeTextureAnchor);
			}
		}
		
		fPath = sc.getSectorGeometryPath();		
		// Trace: a fill color of 0x00000000 with the default black stroke gives 0 || 255 > 0, so
		// this is true. render then draws a transparent fill and skips the stroke because the
		// width is 0.
		return (ColorHelper.alpha(fFillColor) > 0 || ColorHelper.alpha(fStrokeColor) > 0) && fPath != null;
	}

	@Override
	public void render(GLMapContext mc, GLSectorLoadingContext sc) {
		GLSectorLoadingThread thread = sc.getSectorLoadingThread();
		Canvas canvas = sc.getCanvas(); 
		Paint p = thread.getPaint();
		// The Paint belongs to the loading thread and is reused across renderables, so reset
		// clears shader, width and path effect left by earlier draws.
		p.reset();
		p.setAntiAlias(true);
		p.setStyle(Style.FILL_AND_STROKE);
		p.setColor(fFillColor);
		// A null fill texture clears any shader, so the plain fill color is used.
		setTexture(p, fFillTexture, fFillTextureAnchor);
		canvas.drawPath(fPath, p);
		
		// The stroke is drawn after the fill so the outline sits on top of it.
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
