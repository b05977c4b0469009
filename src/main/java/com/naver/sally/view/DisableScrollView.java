/*
 * A ScrollView whose scrolling can be turned off at run time through setScrollable.
 */
package com.naver.sally.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DisableScrollView extends ScrollView {

    private boolean fScrollable = true;
    public boolean isScrollable() {
        return fScrollable;
    }

    public void setScrollable(boolean fScrollable) {
        this.fScrollable = fScrollable;
    }

    public DisableScrollView(Context context) {
        super(context);
    }
    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        boolean result = false;
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                // When scrolling is off, a down event is not passed on and false is returned, so
                // this view does not take the gesture.
                if (fScrollable) {
                    result = super.onTouchEvent(evt);
                }
                break;
            }
            default:
            {
                super.onTouchEvent(evt);
                result = super.onTouchEvent(evt);
                break;
            }
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt)
    {
        // Returning false while scrolling is off leaves touches to the child views instead of
        // intercepting them for a scroll.
        if (!fScrollable) {
            return false;
        }
        return super.onInterceptTouchEvent(evt);
    }
}
