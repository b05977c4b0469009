/*
 * Header for the route search result list showing a keyword and a localized result count.
 * setHeaderText builds the count line the same way in both branches. A non-null query also shows
 * the keyword view with a trailing space. A null query leaves the keyword view as the layout or an
 * earlier call left it.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * RouteSearchResultListContentView 에서 표시될 header view
 * 검색 결과 개수를 표시
 */
public class RouteSearchResultListHeaderView extends LinearLayout {

	public static final String TAG = RouteSearchResultListHeaderView.class.getSimpleName();

	final int MAX_ELLIPSIS_LIMIT = 16;
	final int ELLIPSIS_LIMIT = 16;
	private TextView fResultTextCountKewordView;
	private TextView fResultTextCountNumberView;

	public RouteSearchResultListHeaderView(Context context) {
		super(context);
		initContentView();
	}

	public RouteSearchResultListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}

	private void initContentView() {
		inflate(getContext(), R.layout.search_result_list_result_text_map_view, this);
		fResultTextCountKewordView = (TextView) findViewById(R.id.TextView_result_count_keyword);
		fResultTextCountNumberView = (TextView) findViewById(R.id.TextView_result_count_number);

	}

	public void setHeaderText(int total, String query) {
		if (query != null ) {

			fResultTextCountKewordView.setVisibility(View.VISIBLE);
			fResultTextCountKewordView.setText(query + " ");

			StringBuffer sb = new StringBuffer();
			sb.append(getResources().getString(R.string.result_result)).append(" ");
			// total picks the plural form and is also formatted with grouping separators for the
			// default locale; e.g. 1234 becomes "1,234" in an English locale.
			sb.append(getResources().getQuantityString(R.plurals.result_result_plural, total, String.format("%,d", total)));
			fResultTextCountNumberView.setText(sb.toString());
		}
		else {
			StringBuffer sb = new StringBuffer();
			sb.append(getResources().getString(R.string.result_result)).append(" ");
			sb.append(getResources().getQuantityString(R.plurals.result_result_plural, total, String.format("%,d", total)));
			fResultTextCountNumberView.setText(sb.toString());
		}
	}
}
