/*
 * Shows one of two messages in place of search results: no data or network error. It does this by
 * inflating a layout that holds both and toggling their visibility. Each show method first hides
 * both, so after any show call exactly one message is visible.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import jp.linecorp.LINEMAPS.dev.R;

public class SearchResultListContentExceptionView extends RelativeLayout {
    public static final String TAG = SearchResultListContentView.class.getSimpleName();
    private View fNoDataView;
    private View fNetworkErrorView;

    public SearchResultListContentExceptionView(Context context) {
        super(context);
        initView();
    }

    public SearchResultListContentExceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.search_result_list_content_exception_view, this);
        fNoDataView = findViewById(R.id.TextView_SearchResultListContentExceotionView_nodata);
        fNetworkErrorView = findViewById(R.id.TextView_SearchResultListContentExceotionView_network_error);
        
        StringBuffer searchResultCount = new StringBuffer();
        searchResultCount.append(getResources().getString(R.string.result_result)).append(" ");
        searchResultCount.append(getResources().getQuantityString(R.plurals.result_result_plural, 0, String.format("%,d", 0)));
    }

    public void showNoDataMessage(String complexName) {
        hideAllMessageView();
        fNoDataView.setVisibility(View.VISIBLE);
    }

    public void showNetworkErrorMessage() {
        hideAllMessageView();
        fNetworkErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both messages; called first by each show method so the two never appear together.
     */
    private void hideAllMessageView() {
        fNoDataView.setVisibility(View.GONE);
        fNetworkErrorView.setVisibility(View.GONE);
    }
}
