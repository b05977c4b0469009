/*
 * A daemon worker thread that carries its own Paint, TextPaint, Matrix, Rect and RectF, so code
 * running on it can reuse them instead of allocating new ones. It also keeps a per-size pool of
 * spare ARGB_8888 bitmaps. Callers take a bitmap with releaseSurfaceImage and hand it back with
 * restoreSurfaceImage, and both calls work on the same cache.
 */
package com.naver.map.gl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.naver.maroon.util.LruCache;

import java.util.ArrayList;
import java.util.List;

public class GLSectorLoadingThread extends Thread {
	
	/**
	 * LRU cache, created with 10, that maps a width/height point to the spare bitmaps of exactly
	 * that size.
	 */
	private final LruCache<Point, List<Bitmap>> fSurfaceImageCaches = new LruCache<Point, List<Bitmap>>(10);
	private Paint fPaint;
	private TextPaint fTextPaint;
	private Matrix fMatrix;
	private Rect fRect;
	private RectF fRectF;

	/**
	 * Runs the given Runnable under a name that ends in the index; as a daemon it does not keep
	 * the process alive.
	 */
	public GLSectorLoadingThread(Runnable r, int index) {
		super(r, "SectorLoadingThread:" + index);
		setDaemon(true);
		
		fPaint = new Paint();
		fMatrix = new Matrix();
		fRect = new Rect();
		fRectF = new RectF();
		fTextPaint = new TextPaint();
	}

	public Paint getPaint() {
		return fPaint;
	}
	
	public TextPaint getTextPaint() {
		return fTextPaint;
	}
	
	public Matrix getMatrix() {
		return fMatrix;
	}
	
	/**
	 * Pops the most recently returned bitmap of the requested size, or allocates a new ARGB_8888
	 * one, so the result is never null. A reused bitmap keeps its old pixels. For example, after
	 * two 256×256 bitmaps are restored, two calls reuse them and a third allocates.
	 */
	public Bitmap releaseSurfaceImage(int surfaceImageWidth, int surfaceImageHeight) {
		
		Point key = new Point(surfaceImageWidth, surfaceImageHeight);
		
		Bitmap bitmap = null;
		List<Bitmap> bitmaps = fSurfaceImageCaches.get(key);
		if (bitmaps != null) {
			if (!bitmaps.isEmpty()) {
				bitmap = bitmaps.remove(bitmaps.size() - 1);	
			}
		}
		
		// An emptied list is dropped, so the cache only holds sizes that still have spares.
		if (bitmaps != null && bitmaps.isEmpty()) {
			fSurfaceImageCaches.remove(key);
		}
		
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(surfaceImageWidth, surfaceImageHeight, Bitmap.Config.ARGB_8888);
		}
		
		return bitmap;
	}
	
	public void restoreSurfaceImage(Bitmap bitmap) {
		
		Point key = new Point(bitmap.getWidth(), bitmap.getHeight());
		
		List<Bitmap> bitmaps = fSurfaceImageCaches.get(key);
		if (bitmaps == null) {
			bitmaps = new ArrayList<Bitmap>();
			fSurfaceImageCaches.put(key, bitmaps);
		}
		
		// At most two spares are kept per size; a third bitmap of that size is recycled, so
		// callers must not touch it after restoring it.
		if (bitmaps.size() < 2) {
			bitmaps.add(bitmap);	
		} else {
			bitmap.recycle();
		}
	}
	
	public Rect getRect() {
		return fRect;
	}

	public RectF getRectF() {
		return fRectF;
	}
}
