/*
 * The image matrix starts as a fit-centre of the drawable into the view and is rebuilt whenever
 * the bitmap or the view size changes. Pinches post scales about the focus point, and one-finger
 * moves post translations while zoomed. After each change applyMatrix maps the drawable's bounds
 * and posts a correcting shift. fZoom tracks the scale over the fit so the zoom stays between 1
 * and 4.
 */
package com.naver.sally.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows an image fitted to the view, zoomed with two fingers (up to four times) and dragged with
 * one while zoomed. The image never leaves the view's centre line on an axis it does not fill.
 */
public class ImageViewer extends ImageView {
	private static final float MAX_ZOOM = 4f;

	private final Matrix fMatrix = new Matrix();
	private final ScaleGestureDetector fScaleDetector;
	/** Zoom over the fitted size; 1 is the fitted image. */
	private float fZoom = 1f;
	private boolean fDraging;
	private float fLastX;
	private float fLastY;

	public ImageViewer(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		fScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamping before the factor is taken keeps the total zoom in range: at zoom 3.5 a
				// scale factor of 1.5 is clamped to 4, so the posted factor is 4 / 3.5, about
				// 1.14.
				float zoom = Math.max(1f, Math.min(MAX_ZOOM, fZoom * detector.getScaleFactor()));
				float factor = zoom / fZoom;
				fZoom = zoom;
				fMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	public boolean isZoomming() {
		return fZoom > 1f;
	}

	public boolean isDraging() {
		return fDraging;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		// Resetting the zoom with the matrix keeps fZoom in step with the scale actually applied.
		fZoom = 1f;
		fMatrix.reset();
		// Before the view has a size or an image, the matrix stays at identity.
		if (getDrawable() != null && getWidth() > 0 && getHeight() > 0) {
			fMatrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(fMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first, so isInProgress is already current when a
		// move is checked below.
		fScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			fLastX = event.getX();
			fLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isZoomming() && !fScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				fDraging = true;
				fMatrix.postTranslate(event.getX() - fLastX, event.getY() - fLastY);
				applyMatrix();
			}
			fLastX = event.getX();
			fLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			fDraging = false;
			// The finger that stays starts a fresh drag, so the image does not jump.
			int remaining = (event.getActionIndex() == 0 && event.getPointerCount() > 1) ? 1 : 0;
			fLastX = event.getX(remaining);
			fLastY = event.getY(remaining);
			break;
		}
		return true;
	}

	/** Keeps the image over the view: centred on an axis it does not fill, else edge to edge. */
	private void applyMatrix() {
		if (getDrawable() != null) {
			RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
			fMatrix.mapRect(rect);
			fMatrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(fMatrix);
	}

	private static float correction(float start, float end, int size) {
		// An image that fits on this axis is centred: from 10 to 210 in a view 300 wide, it shifts
		// by (300 - 200) / 2 - 10 = 40. A larger image has any gap at its start or end closed by
		// moving that edge to the view's edge.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
