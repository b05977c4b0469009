/*
 * Bar above the route search result list showing whether the start or the destination is being
 * edited, with the current text and a clear control. setTitle writes a localized start or
 * destination label plus the given text, and getTitle returns that text. Only the clearEdit view
 * gets a click handler. Its click is forwarded with its id to the event listener, which must be
 * set first because onClick does not check for null.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * 경로 검색 시 출발지/도착지 변경할때 상단 view
 */

public class RouteSearchResultListTopView extends RelativeLayout implements View.OnClickListener {
	public static final String TAG = RouteSearchResultListTopView.class.getSimpleName();
	private TextView fRouteSearchType;
	private TextView fRouteSearchText;
	private RouteSearchResultListTopViewEventListener fEventListener;

	/**
	 * 상위 액티비티가 구현 해야 하는 인터페이스
	 *
	 */
	public interface RouteSearchResultListTopViewEventListener {
		public void onTabRouteSearchResultListTopViewButton(RouteSearchResultListTopView topView, int buttonId);
	}

	public void setEventListener(RouteSearchResultListTopViewEventListener eventListener) {
		fEventListener = eventListener;
	}

	public RouteSearchResultListTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}

	public RouteSearchResultListTopView(Context context) {
		super(context);
		initContentView();
	}

	private void initContentView() {
		inflate(getContext(), R.layout.route_search_result_list_top_view, this);

		fRouteSearchType = (TextView)findViewById(R.id.TextView_RouteSearchResultListTopView_route_search_type);
		fRouteSearchText = (TextView)findViewById(R.id.TextView_RouteSearchResultListTopView_route_search_text);
		// Only clearEdit gets this view as its click listener, so clicks from this layout report
		// clearEdit's id as buttonId.
		View clearView = findViewById(R.id.clearEdit);
		clearView.setOnClickListener(this);
	}

	public void setTitle(CharSequence text, boolean isStart) {
		if(isStart) 
			fRouteSearchType.setText(getResources().getString(R.string.route_start));
		else
			fRouteSearchType.setText(getResources().getString(R.string.route_dest));
		
		// The text is shown as given, with no trimming or null check here.
		fRouteSearchText.setText(text);
	}

	public CharSequence getTitle() {

		return fRouteSearchText.getText();
	}

	@Override
	public void onClick(View v) {

		fEventListener.onTabRouteSearchResultListTopViewButton(this, v.getId());

	}

}
