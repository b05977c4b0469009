/*
 * Paints a filled black rectangle from the view's top-left corner, with width, height and opacity
 * set from outside through setWidth, setSkinTop and setDraewerAlpha. The setters only store values
 * and do not redraw.
 */
package com.naver.sally.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.naver.sally.util.UIUtil;

public class InfoDrawerViewFilter extends View {
	private int myHeight = 0;
	private int myWidth = 0;
	private int currentWidth, currentTop = 0;
	private int currentAlpha = 0;
	
	private Paint paint;
	
	public InfoDrawerViewFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		Drawable background = this.getBackground();
		
		if(background instanceof ColorDrawable){
			ColorDrawable colorDrawable = (ColorDrawable)background;
			colorDrawable.getColor();
		}
		
		paint.setColor(Color.BLACK);
		
		// One-shot listener: it removes itself on the first layout pass, choosing the pre-16 or
		// 16+ removal method by OS version, and records the view size once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				
				if (UIUtil.getOsVersion() < 16) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				
				myHeight = getHeight();
				myWidth = getWidth();		
			}
			
		});
	};
	
	/**
	 * Maps 0..1 to a paint alpha of 0..255, truncating; 0.5 gives 127.
	 */
	public void setDraewerAlpha(float alpha) {
		currentAlpha = (int) (alpha * 255);
	};
	
	/**
	 * Overrides draw rather than onDraw and does not call super, so only the rectangle from (0,0)
	 * to (currentWidth, currentTop) is painted; a zero width or top paints nothing.
	 */
	@Override
	public void draw(Canvas canvas) {
		paint.setAlpha(currentAlpha);
		canvas.drawRect(0, 0, currentWidth, currentTop, paint);
	}
	
	public void setWidth(int width) {
		currentWidth = width;
	}
	
	public void setSkinTop(int skinTop) {
		currentTop = skinTop;
	}


}
