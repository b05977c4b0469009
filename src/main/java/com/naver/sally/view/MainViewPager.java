/*
 * Wraps the support ViewPager so that paging by touch can be switched off and a listener learns
 * when the pager takes over a gesture. onInterceptTouchEvent records whether the pager is dragging
 * and notifies the listener when it claims the touch stream. While dragging is disabled, both
 * touch handlers return false and the gesture goes elsewhere.
 */
package com.naver.sally.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager {
	private boolean fDragging;
	/**
	 * Empty default, so onStartDragging can be called without a null check until setListener
	 * replaces it.
	 */
	private Listener fListener = new Listener() {

		@Override
		public void onStartDragging() {
		}
	};
	private boolean fDraggingEnabled = true;

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Listener listener) {
		fListener = listener;
	}

	public void setDraggingEnabled(boolean b) {
		fDraggingEnabled = b;
		// The flag is cleared here because no further interception runs to reset it while dragging
		// is disabled.
		if (!b)
			fDragging = false;
	}

	public boolean isDraggingEnabled() {
		return fDraggingEnabled;
	}

	public boolean isDragging() {
		return fDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (fDraggingEnabled) {
			if (super.onInterceptTouchEvent(event)) {
				fDragging = true;
				fListener.onStartDragging();
				return true;
			} else {
				fDragging = false;
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!fDraggingEnabled)
			return false;
		return super.onTouchEvent(event);
	}

	public interface Listener {
		public void onStartDragging();
	}
}
