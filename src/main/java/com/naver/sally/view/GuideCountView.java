/*
 * Draws a row of circle icons, one per page or step, and marks one of them as current. setCount
 * rebuilds the row with every icon in the off state, and selectIcon then switches the icon at one
 * index on and all the others off.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class GuideCountView extends LinearLayout {

	public GuideCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Discards the old icons first, so calling it again with a different count never leaves extra
	 * icons behind. A count of 0 or less leaves the row empty.
	 */
	public void setCount(int count) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(R.drawable.guide_count_circle_off);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Only icons after the first get a 5 dp left margin, so the spacing falls between
			// icons and not before the row.
			if (i != 0) {
				lp.setMargins(UIUtil.pxFromDp(5.0F), 0, 0, 0);
			}
			icon.setLayoutParams(lp);
			addView(icon);
		}
	}

	/**
	 * An index outside 0 to count-1 leaves every icon off.
	 */
	public void selectIcon(int index) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view instanceof ImageView) {
				ImageView icon = (ImageView) view;
				if (index == i) {
					icon.setImageResource(R.drawable.guide_count_circle_on);
				} else {
					icon.setImageResource(R.drawable.guide_count_circle_off);
				}
			}
		}
	}
}
