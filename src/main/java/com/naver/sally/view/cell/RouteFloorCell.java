/*
 * A small label cell that shows a floor number with an "F" suffix, using a layout inflated from
 * route_floor_cell.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class RouteFloorCell extends LinearLayout {
	private TextView fFloorText;

	public RouteFloorCell(Context context) {
		super(context);
		init();
	}

	public RouteFloorCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.route_floor_cell, this, true);

		fFloorText = (TextView) findViewById(R.id.TextView_RouteFloorCell_floor);
	}
	
	public void setTextStyle(int style) {
		// A null typeface keeps the current font family and applies only the style, such as
		// Typeface.BOLD.
		fFloorText.setTypeface(null, style);
	}

	public void setData(String strFloorNum, boolean isBold) {
		// A null or empty floor leaves the previous text in place; "3" shows "3F".
		if( !TextUtils.isEmpty(strFloorNum) ) {
			fFloorText.setText(strFloorNum + "F");
		}
	}

}
