/*
 * A spinning loading indicator: it sets a fixed image and starts the rotation in its constructors,
 * so it spins as soon as it is shown, without any call from the caller.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import jp.linecorp.LINEMAPS.dev.R;

public class MoreLoadingFooterCell extends ImageView {
	public static final String TAG = MoreLoadingFooterCell.class.getSimpleName();
	private Animation fRotateAnimation;

	public MoreLoadingFooterCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}

	public MoreLoadingFooterCell(Context context) {
		super(context);
		initContentView();
	}

	/**
	 * Content View 초기화
	 */
	private void initContentView() {
		setImageResource(R.drawable.indoormap_popup_img_loading_1);
		// The animation must be built before startAnimation below, which would otherwise receive a
		// null field.
		initAnimation();
		setScaleType(ScaleType.CENTER);
		this.startAnimation(fRotateAnimation);
	}

	private void initAnimation() {
		// One full turn about the view's centre every 500 ms, at constant speed, repeating without
		// end.
		fRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		fRotateAnimation.setInterpolator(new LinearInterpolator());
		fRotateAnimation.setRepeatCount(Animation.INFINITE);
		fRotateAnimation.setDuration(500);
	}
}
