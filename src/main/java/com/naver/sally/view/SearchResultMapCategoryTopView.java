/*
 * Shows a category search title with a clear button and forwards taps on that button to a listener
 * through onClear.
 */
package com.naver.sally.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class SearchResultMapCategoryTopView extends LinearLayout implements View.OnClickListener {
	private TextView fTitleView;
	private ImageButton fCancelBtn;

	public interface SearchResultMapCategoryTopViewEventListener {
		public void onClear();
	}

	/**
	 * Shared no-op listener used whenever none is set, so onClick can call onClear without a null
	 * check.
	 */
	private static final SearchResultMapCategoryTopViewEventListener fNullListener = new SearchResultMapCategoryTopViewEventListener() {		
		@Override
		public void onClear() {
		}
	};

	private SearchResultMapCategoryTopViewEventListener fSearchResultMapCategoryTopViewEventListener = fNullListener;

	public void setEventListener(SearchResultMapCategoryTopViewEventListener searchResultMapCategoryTopViewEventListener) {
		// Passing null restores the no-op listener instead of storing null.
		fSearchResultMapCategoryTopViewEventListener = (searchResultMapCategoryTopViewEventListener != null) ? searchResultMapCategoryTopViewEventListener : fNullListener;
	}

	public SearchResultMapCategoryTopView(Context context) {
		super(context);

		initContentView();
	}

	public SearchResultMapCategoryTopView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initContentView();
	}

	private void initContentView() {
		inflate(getContext(), R.layout.search_result_map_category_top_view, this);

		fTitleView =  (TextView)findViewById(R.id.TextView_search_result_map_category_top_view_title);		
		fCancelBtn = (ImageButton) findViewById(R.id.ImageButton_search_result_map_category_top_view_right_del);
		fCancelBtn.setOnClickListener(this);
	}

	public void setQuery(String aQuery) {
		// A null or empty query leaves the previous title in place.
		if(!TextUtils.isEmpty(aQuery)) {
			fTitleView.setText(aQuery);
		} 
	}

	@Override
	public void onClick(View aView) {
		// Any other view that uses this listener is ignored.
		if (aView.equals(fCancelBtn)) {
			fSearchResultMapCategoryTopViewEventListener.onClear();
		}
	}
}
