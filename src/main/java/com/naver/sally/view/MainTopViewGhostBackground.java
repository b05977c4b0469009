/*
 * Paints a solid rectangle from a movable top edge down to the bottom of this view, in the color
 * of its own plain-color background. The constructor copies that color into the paint and records
 * the view's width and height once, after the first layout. setDraewerTop moves the rectangle's
 * top edge and redraws. Nothing is drawn until layout has reported a height greater than the top
 * value.
 */
package com.naver.sally.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.naver.sally.util.UIUtil;

public class MainTopViewGhostBackground extends View {
	private int myHeight = 0;
	private int myWidth = 0;
	private int currentTop = 0;
	private Paint paint = new Paint();

	public MainTopViewGhostBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);

		// Stays 0, which is fully transparent, when the background is not a ColorDrawable.
		int color = 0;

		Drawable background = getBackground();
		if (background instanceof ColorDrawable) {
			color = ((ColorDrawable) background).getColor();
		}

		paint.setColor(color);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself before it reads the size, so width and height come
				// only from the first global layout and later size changes are not picked up.
				if (UIUtil.getOsVersion() < Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				myHeight = getHeight();
				myWidth = getWidth();
			}
		});
	}

	public void setDraewerTop(int top) {
		this.currentTop = top;
		invalidate();
	}

	/**
	 * Overrides draw rather than onDraw, so the default background drawing is skipped and only
	 * this rectangle shows; with currentTop 40 and height 100 it fills y 40 to 100.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (currentTop < myHeight)
			canvas.drawRect(0, currentTop, myWidth, myHeight, paint);
	}
}
