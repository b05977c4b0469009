/*
 * Base class for the surface renderables. It turns style values into settings on a reused Android
 * Paint. setTexture builds a repeating bitmap shader, and setStroke applies width, cap, join and
 * dashes, mapping style enums through toLineCap and toLineJoin. Each helper clears the shader or
 * path effect when no value is given, so settings from an earlier draw do not carry over.
 */
package com.naver.map.gl.surface;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Shader.TileMode;

import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLRenderable;
import com.naver.map.gl.GLSectorLoadingContext;
import com.naver.maroon.nml.style.StrokeCap;
import com.naver.maroon.nml.style.StrokeJoin;

public abstract class GLSurfaceRenderable implements GLRenderable {
	
	protected void setTexture(Paint p, Bitmap texture, float[] anchor) {
		if (texture == null) {
			p.setShader(null);
		} else {
			BitmapShader s = new BitmapShader(texture, TileMode.REPEAT, TileMode.REPEAT); 
			if (anchor != null) {
				Matrix localM = new Matrix();
				// The anchor needs at least four entries: an offset of [0],[1] and a tile size of
				// [2]×[3] pixels. postScale follows postTranslate, so the offset is scaled too;
				// for example, a 32-pixel-wide texture with anchor[2]=64 scales by 2 and turns an
				// x offset of 10 into 20.
				localM.postTranslate(anchor[0], anchor[1]);
				localM.postScale(anchor[2]/texture.getWidth(), anchor[3]/texture.getHeight());
				s.setLocalMatrix(localM);
			}
			p.setShader(s);
		}
	}
	
	protected void setStroke(Paint p, float lineWidth, StrokeCap strokeCap, StrokeJoin strokeJoin, float miterLimit, float[] dashArray, float dashOffset) {
		p.setStrokeWidth(lineWidth);
		p.setStrokeCap(toLineCap(strokeCap));
		p.setStrokeJoin(toLineJoin(strokeJoin));
		if (dashArray != null) {
			// Android's DashPathEffect needs at least two intervals in the array.
			DashPathEffect dashEffect = new DashPathEffect(dashArray, dashOffset);
			p.setPathEffect(dashEffect);
		} else {
			p.setPathEffect(null);
		}
	}
	
	protected Join toLineJoin(StrokeJoin strokeJoin) {
		Join join;
		// A null strokeJoin or strokeCap throws NullPointerException from the enum switch;
		// unlisted values fall through to ROUND.
		switch (strokeJoin) {
		case MITER :
			join = Join.MITER;
			break;
		case BEVEL :
			join = Join.BEVEL;
			break;
		case ROUND :
		default :
			join = Join.ROUND;
			break;
		}
		return join;
	}
	
	protected Cap toLineCap(StrokeCap strokeCap) {
		Cap cap;
		switch (strokeCap) {
		case BUTT :
			cap = Cap.BUTT;
			break;
		case SQUARE :
			cap = Cap.SQUARE;
			break;
		case ROUND :
		default :
			cap = Cap.ROUND;
			break;
		}
		return cap;
	}

	public abstract void render(GLMapContext mc, GLSectorLoadingContext sc);

}
