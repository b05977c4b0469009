/*
 * A route summary header that shows total distance and time plus a count of floor moves. A tap
 * anywhere on it calls onRouteStartClick, an empty hook that subclasses override to react.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class RouteListSummaryCell extends LinearLayout {

	public TextView fDistanceTimeText;
	public TextView fFloorGuideText;

	public RouteListSummaryCell(Context context) {
		super(context);
		init();
	}

	public RouteListSummaryCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, inflate returns this cell itself, so the click listener
		// below covers the whole cell.
		View rootView = inflate.inflate(R.layout.route_list_summary_cell, this, true);

		fDistanceTimeText = (TextView) findViewById(R.id.TextView_RouteListSummaryCell_distance_time);
		fFloorGuideText = (TextView) findViewById(R.id.TextView_RouteListSummaryCell_summary_floor);
		
	
		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onRouteStartClick();
			}
		});
	}

	protected void onRouteStartClick() {}

	public void setData(int distance, int time, int floorCount) {

		// A zero or negative floor count hides the floor line, but its text is still set below.
		if( floorCount <= 0 ) {
			fFloorGuideText.setVisibility(View.GONE);	
		} else {
			fFloorGuideText.setVisibility(View.VISIBLE);
		}
		
		String timeText = UIUtil.getTimeText(getContext(), time); 
		fDistanceTimeText.setText(distance + "m, " + timeText);
		// floorCount both picks the plural form and fills its format argument, so a count of 2
		// selects the form for 2 and inserts the number 2.
		fFloorGuideText.setText(getResources().getQuantityString(R.plurals.route_move_plural, floorCount, floorCount));
	}

}
