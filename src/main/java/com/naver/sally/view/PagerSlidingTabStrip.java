/*
 * Shows a ViewPager's page titles as equal-width tabs in a sideways-scrolling strip and keeps them
 * in step with the pager. setViewPager makes the strip the pager's page-change listener and builds
 * one TextView per page through notifyDataSetChanged. A tab tap calls setCurrentItem on the pager.
 * Scroll callbacks store the position and offset that onDraw uses to slide the underline, and
 * selection recolours the tabs. Every callback is then passed on to the delegate listener, so
 * callers must register through this strip: setting a listener on the pager itself would replace
 * the strip.
 */
package com.naver.sally.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.util.UIUtil;

/**
 * The page titles of a ViewPager as tabs in a row that scrolls sideways, the current one
 * underlined and in blue. A tab tap turns to its page. Page changes go on to the listener set with
 * setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private static final int SELECTED_COLOR = 0xff4188f0;
	private static final int TEXT_COLOR = 0xff8a8f99;

	private final LinearLayout fTabsContainer;
	private final Paint fIndicatorPaint = new Paint();
	private ViewPager fPager;
	private ViewPager.OnPageChangeListener fDelegatePageListener;
	private int fCurrentPosition;
	private float fCurrentPositionOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the tab row to at least the strip's width, so a few weight-1
		// tabs share the full width. setWillNotDraw(false) is needed for onDraw to run at all on
		// this ViewGroup.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		fTabsContainer = new LinearLayout(context);
		addView(fTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		fIndicatorPaint.setColor(SELECTED_COLOR);
	}

	public void setViewPager(ViewPager pager) {
		fPager = pager;
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		fDelegatePageListener = listener;
	}

	/** Builds the tabs again from the pager's adapter. */
	public void notifyDataSetChanged() {
		// Old tabs are dropped first, so calling this again after the adapter changes does not
		// duplicate them. setViewPager must have run first, since fPager is read directly.
		fTabsContainer.removeAllViews();
		int count = fPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// Copied to a final local so each click listener keeps its own page index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(fPager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(UIUtil.pxFromDp(16), 0, UIUtil.pxFromDp(16), 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row.
			fTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Resets the underline to the pager's current page; fCurrentPositionOffset keeps its last
		// value until the next onPageScrolled.
		fCurrentPosition = fPager.getCurrentItem();
		updateTabColors();
		invalidate();
	}

	private void updateTabColors() {
		for (int i = 0; i < fTabsContainer.getChildCount(); i++) {
			((TextView) fTabsContainer.getChildAt(i)).setTextColor(i == fPager.getCurrentItem() ? SELECTED_COLOR : TEXT_COLOR);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Null when there are no tabs or the position is past the last one, and then nothing is
		// drawn.
		View tab = fTabsContainer.getChildAt(fCurrentPosition);
		if (tab == null) {
			return;
		}
		// Between two pages the line slides from one tab to the next.
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = fTabsContainer.getChildAt(fCurrentPosition + 1);
		if (next != null && fCurrentPositionOffset > 0) {
			// Example: tab at 0..100, next tab at 100..220, offset 0.5 gives a line from 50 to
			// 160.
			left += (next.getLeft() - left) * fCurrentPositionOffset;
			right += (next.getRight() - right) * fCurrentPositionOffset;
		}
		// A 3dp-high bar along the bottom edge of the strip.
		canvas.drawRect(left, getHeight() - UIUtil.pxFromDp(3), right, getHeight(), fIndicatorPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		fCurrentPosition = position;
		fCurrentPositionOffset = positionOffset;
		View tab = fTabsContainer.getChildAt(position);
		if (tab != null) {
			// Centres the tab: its left edge minus half the space left around it. Example: strip
			// 400 wide, tab at left 600 with width 100, scroll x becomes 600 - 150 = 450.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
		// Forwarded after the strip's own update, so the delegate sees the strip already moved.
		if (fDelegatePageListener != null) {
			fDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Colours are taken from the pager's current item, not from position.
		updateTabColors();
		if (fDelegatePageListener != null) {
			fDelegatePageListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (fDelegatePageListener != null) {
			fDelegatePageListener.onPageScrollStateChanged(state);
		}
	}
}
