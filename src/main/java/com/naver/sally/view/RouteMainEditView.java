/*
 * Route endpoint picker with a start row and an end row, each holding a text and a my-location
 * icon; taps on a row go to a RouteMainEditViewListener. setPointText shows a place name and hides
 * that row's icon. setMyLocationText shows the icon and a fixed label in a different color, so
 * whichever call comes last sets the row's look.
 */
package com.naver.sally.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class RouteMainEditView extends LinearLayout implements
		View.OnClickListener {

	public interface RouteMainEditViewListener {
		void onClickStart();

		void onClickEnd();
	}

	private RouteMainEditViewListener fListener;

	private TextView fStartBtn;
	private TextView fEndBtn;
	private ImageView fMyLocationIcon;
	private ImageView fMyLocationEndIcon;

	public RouteMainEditView(Context context) {
		super(context);
		init();
	}

	public RouteMainEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * attachToRoot true places the layout's children under this view. Clicks are taken on the two
	 * row containers, not on the text views.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.route_main_edit_view, this, true);

		fStartBtn = (TextView) findViewById(R.id.TextView_RouteMainEditView_route_start_text);
		fEndBtn = (TextView) findViewById(R.id.TextView_RouteMainEditView_route_end_text);
		fMyLocationIcon = (ImageView) findViewById(R.id.ImageView_RouteMainEditView_mylocation_start);
		fMyLocationEndIcon = (ImageView) findViewById(R.id.ImageView_RouteMainEditView_myLocation_end);

		findViewById(R.id.LinearLayout_RouteMainEditView_start)
				.setOnClickListener(this);
		findViewById(R.id.LinearLayout_RouteMainEditView_goal)
				.setOnClickListener(this);
	}

	public void setListener(RouteMainEditViewListener listener) {
		fListener = listener;
	}

	
	public void setPointText(boolean isStart, String name, String floorName) {
		// A null or empty name leaves the row unchanged, including any earlier my-location state.
		if (TextUtils.isEmpty(name) == false) {
			TextView obj;
			if(isStart){
				fMyLocationIcon.setVisibility(View.GONE);
				obj = fStartBtn;
			}else{
				fMyLocationEndIcon.setVisibility(View.GONE);
				obj = fEndBtn;
			}
			// This text color differs from the one setMyLocationText uses, so a named point and
			// the my-location label look different.
			obj.setTextColor(0xff434242);
			obj.setText(name);
			obj.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void setStartPointText(String startName, String floorName) {
		setPointText(true, startName, floorName);
	}

	public void setEndPointText(String EndName, String floorName) {
		setPointText(false, EndName, floorName);
	}

	public void setMyLocationText(boolean isStart) {
		TextView obj;
		if(isStart){
			fMyLocationIcon.setVisibility(View.VISIBLE);
			obj = fStartBtn;
		}else{
			fMyLocationEndIcon.setVisibility(View.VISIBLE);
			obj = fEndBtn;
		}
		
		obj.setTextColor(0xff5490f0);
		// The label comes from the route_mylocation string resource rather than from a caller.
		obj.setText(R.string.route_mylocation);
		obj.setVisibility(View.VISIBLE);
	}
	
	public void setMyLocationStartText() {
		setMyLocationText(true);
	}
	
	public void setMyLocationEndText() {
		setMyLocationText(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.LinearLayout_RouteMainEditView_start:
			if (fListener != null) {
				fListener.onClickStart();
			}
			break;

		case R.id.LinearLayout_RouteMainEditView_goal:
			if (fListener != null) {
				fListener.onClickEnd();
			}
			break;

		default:
			break;
		}
	}
}
