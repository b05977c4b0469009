/*
 * Configures the fListView inherited from TopButtonListView as the main content list: list
 * styling, no dividers, and fixed header and footer layouts added once at construction.
 * getListView hands the configured ListView to callers.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import jp.linecorp.LINEMAPS.dev.R;

public class MainListView extends TopButtonListView {
	/** TAG */
	public static final String TAG = MainListView.class.getSimpleName();

	/**
	 * 생성자
	 * 
	 * @param context
	 * @param attrs
	 */
	public MainListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * 생성자
	 * 
	 * @param context
	 */
	public MainListView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		fListView.setBackgroundColor(0xf2f2f4);
		fListView.setCacheColorHint(0xFFF7F7F9);
		fListView.setSelector(android.R.color.transparent);
		// Divider height 0 plus the two disabled divider flags below remove every separator,
		// including those around the header and footer.
		fListView.setDividerHeight(0);
		fListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		fListView.setFadingEdgeLength(0);

		// Inflated with no parent; addHeaderView and addFooterView attach them as non-data rows.
		View fMainContentHeaderView = inflate(getContext(), R.layout.main_content_header_view, null);

		View fMainContentFooderView = inflate(getContext(), R.layout.main_content_footer_view, null);

		fListView.addHeaderView(fMainContentHeaderView);
		fListView.addFooterView(fMainContentFooderView);

		fListView.setFooterDividersEnabled(false);
		fListView.setHeaderDividersEnabled(false);
	}

	/**
	 * Callers set the adapter and listeners on this ListView, which already carries the header and
	 * footer.
	 */
	public ListView getListView() {
		return fListView;
	}
}
