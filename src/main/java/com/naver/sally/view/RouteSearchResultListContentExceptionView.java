/*
 * Builds a vertical body for an empty route search result: a RouteSearchResultListHeaderView on
 * top, and below it a SearchResultListContentExceptionView showing its no-data message. Only the
 * header changes afterwards, through setHeader.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The route search result list when it has no result: the result header ("&lt;complex&gt; results
 * 0") over the no-data message.
 */
public class RouteSearchResultListContentExceptionView extends LinearLayout {
	private RouteSearchResultListHeaderView fHeaderView;

	public RouteSearchResultListContentExceptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		fHeaderView = new RouteSearchResultListHeaderView(context);
		addView(fHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		SearchResultListContentExceptionView noDataView = new SearchResultListContentExceptionView(context);
		noDataView.showNoDataMessage(null);
		addView(noDataView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHeader(String parentName, int count) {
		// The header view takes the count first, the reverse of setHeader's argument order.
		fHeaderView.setHeaderText(count, parentName);
	}
}
