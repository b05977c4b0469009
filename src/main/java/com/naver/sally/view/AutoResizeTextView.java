/*
 * TextView that shrinks its font during layout until the wrapped text fits the view height. The
 * size last set through setTextSize is kept as the base size. Each onLayout restores the base
 * size, measures the text at the exact bounds, and lowers the size by one density unit per pass.
 * It stops when line count times line height fits, or when the next size would be zero or less.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.naver.sally.util.UIUtil;

public class AutoResizeTextView extends TextView {
	public static final String TAG = AutoResizeTextView.class.getSimpleName();

	/**
	 * Base size in pixels; onLayout shrinks from here and never overwrites it.
	 */
	private float textSize;
	private float density;

	public AutoResizeTextView(Context context) {
		super(context);
		initView();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		density = UIUtil.density();
		textSize = getTextSize();
	}

	public void setTextWithAutoResizing(String text) {
		super.setText(text);
		// Forces onLayout, which runs the resize pass for the new text.
		requestLayout();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		textSize = getTextSize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Restoring the base size first lets shorter text grow back after longer text was shrunk.
		if (textSize != 0) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		int viewHeight = bottom - top;
		int viewWidth = right - left;

		// Layout is skipped only when both width and height are zero or less.
		if (viewHeight <= 0 && viewWidth <= 0) {
			return;
		}

		while (true) {
			measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));

			int desireHeight = getLineCount() * getLineHeight();
			if (viewHeight < desireHeight) {
				// Example: density 2 at 30px gives 28px next; the cast truncates fractional sizes.
				int nextSize = (int) (getTextSize() - (1 * density));

				if (nextSize <= 0) {
					return;
				}
				// Calls the superclass so the override does not record the shrunk size as the new
				// base.
				super.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextSize);
			}
			else {
				break;
			}
		}
	}
}
