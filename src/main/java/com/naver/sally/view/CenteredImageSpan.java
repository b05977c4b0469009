/*
 * An ImageSpan whose width and drawn size both come from the constructor rather than from the
 * drawable.
 */
package com.naver.sally.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws a drawable at the given size in place of one character, centred on the text of the line.
 * The line keeps the height of its text.
 */
public class CenteredImageSpan extends ImageSpan {
	private final int fWidth;
	private final int fHeight;

	public CenteredImageSpan(Drawable drawable, int width, int height) {
		super(drawable);
		fWidth = width;
		fHeight = height;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// fm is left untouched, so the line's ascent and descent come from its text alone.
		return fWidth;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		// The same drawable may serve spans of other sizes, so its bounds are set on each draw.
		drawable.setBounds(0, 0, fWidth, fHeight);
		// ascent is negative, so this is the middle of the glyphs: with ascent -30 and descent 8
		// on baseline 100, the centre is 100 + (-22 / 2) = 89.
		float centerY = y + (paint.ascent() + paint.descent()) / 2;
		canvas.save();
		canvas.translate(x, centerY - fHeight / 2f);
		drawable.draw(canvas);
		canvas.restore();
	}
}
