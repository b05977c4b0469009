/*
 * Reports a ScrollView's touch events and scroll position changes to one listener. Both
 * constructors turn off the vertical fading edge and the overscroll effect.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DetailScrollView extends ScrollView {
    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);

        void onScrollTouchEvent(MotionEvent evt, ScrollView who);
    }

    private OnScrollChangedListener fListener;

    public DetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setVerticalFadingEdgeEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public DetailScrollView(Context context) {
        super(context);

        setVerticalFadingEdgeEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
        fListener = scrollChangedListener;
    }

    // 터치 이벤트에서 이벤트 전달
    public boolean onTouchEvent(MotionEvent ev) {
        // The listener sees each event before the ScrollView handles it, and the return value is
        // still the ScrollView's own.
        if (fListener != null) {
            fListener.onScrollTouchEvent(ev, this);
        }

        return super.onTouchEvent(ev);
    }

    // 스크롤 변화시 이벤트 전달
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener is called after the base class has updated, so getScrollY on who already
        // gives the new position.
        super.onScrollChanged(l, t, oldl, oldt);
        if (fListener != null) {
            fListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
