/*
 * Shows a zone name and a floor name in two text views inflated from route_result_map_bottom_view;
 * each setter replaces one label's text and nothing else.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class RouteResultMapBottomView extends LinearLayout {
	public final static String TAG = RouteResultMapBottomView.class
			.getSimpleName();

	private TextView fZoneTextView;
	private TextView fFloorTextView;

	public RouteResultMapBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}

	public RouteResultMapBottomView(Context context) {
		super(context);
		initContentView();
	}

	/**
	 * Both constructors call this, so the two text fields are set before any setter can run.
	 */
	private void initContentView() {
		View.inflate(getContext(), R.layout.route_result_map_bottom_view, this);

		fZoneTextView = (TextView) findViewById(R.id.TextView_route_result_map_bottom_view_Zone);
		fFloorTextView = (TextView) findViewById(R.id.TextView_route_result_map_bottom_view_Floor);
	}

	public void setZoneName(CharSequence zoneName) {
		fZoneTextView.setText(zoneName);
	}

	public void setFloorName(CharSequence floorName) {
		fFloorTextView.setText(floorName);
	}
}
