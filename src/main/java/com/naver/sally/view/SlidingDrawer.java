/*
 * Extends the platform SlidingDrawer to report drag progress. Each touch event is handled by the
 * parent first. While the drawer is moving, a move event sends the finger's y and the drawer's
 * height to the listener, for example to change other views as it slides.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The platform's sliding drawer (handle and content given by android:handle and android:content),
 * which also tells an OnSlidingListener where the finger is while it drags the drawer.
 */
@SuppressWarnings("deprecation")
public class SlidingDrawer extends android.widget.SlidingDrawer {
	private OnSlidingListener fOnSlidingListener;

	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSlidingListener(OnSlidingListener listener) {
		fOnSlidingListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		if (fOnSlidingListener != null && isMoving() && event.getAction() == MotionEvent.ACTION_MOVE) {
			// y is in this view's coordinates, cut down to an int.
			fOnSlidingListener.onSliding(this, (int) event.getY(), getHeight());
		}
		return handled;
	}
}
