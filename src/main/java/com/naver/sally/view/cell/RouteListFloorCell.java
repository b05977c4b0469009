/*
 * One floor section of a route list: a floor label, guide text, distance and time, a static map
 * image and an optional row describing the floor change. setData binds an RGFloor and keeps it, so
 * a tap on the root layout reports that same floor to the listener given through setEventListener.
 * The map bitmap arrives separately through setStaticMap, and getStaticMapViewHeight returns the
 * map view's current height.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.rg.RGBuilder;
import com.naver.sally.rg.RGFloor;
import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class RouteListFloorCell extends LinearLayout {
	
	public interface RouteListFloorCellListener {
		public void onTapCell(RGFloor floor);
	}

	private View fRootView;
	private TextView fFloorView;
	private TextView fGuideView;
	private TextView fDistanceTimeView;	
	private ImageView fStaticMapView;
	private LinearLayout fTransCell;
	private TextView fTransGuideView;
	private LinearLayout fDummyBottomView;
	private ImageView fFloorTransIcon;

	private RouteListFloorCellListener fEventListener;
	/**
	 * The floor last bound by setData; it is what a tap reports, and it is null until the first
	 * bind.
	 */
	private RGFloor fGuide;

	public RouteListFloorCell(Context context) {
		super(context);
		init();
	}

	public RouteListFloorCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.route_list_floor_cell, this, true);
		fRootView = findViewById(R.id.LinearLayout_RouteListFloorCell_route_floor_guide);
		fFloorView = (TextView) findViewById(R.id.TextView_RouteListFloorCell_route_floor_floor);
		fGuideView = (TextView) findViewById(R.id.TextView_RouteListFloorCell_route_floor_floor_guide);
		fDistanceTimeView = (TextView) findViewById(R.id.TextView_RouteListFloorCell_route_floor_floor_time);
		fStaticMapView = (ImageView) findViewById(R.id.ImageView_RouteListFloorCell_route_floor_staticmap);

		fTransCell = (LinearLayout) findViewById(R.id.LinearLayout_RouteListFloorCell_route_floor_trans_cell);
		fTransGuideView = (TextView) findViewById(R.id.TextView_RouteListFloorCell_route_floor_trans_guide);
		fDummyBottomView = (LinearLayout) findViewById(R.id.LinearLayout_RouteListFloorCell_route_dummy_cell);
		fFloorTransIcon = (ImageView) findViewById(R.id.ImageView_RouteListFloorCell_route_floor_trans_icon);
		
		// The tap handler calls the listener without a null check, so setEventListener must run
		// before the cell can be tapped.
		fRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fEventListener.onTapCell(fGuide);
			}
		});
	}

	/**
	 * The transfer row and the dummy bottom view are shown in turn, never both: true shows the
	 * transfer row and hides the dummy view, and false does the reverse.
	 */
	public void showTransformLayout(boolean isShow) {
		
		if( isShow ) {
			fTransCell.setVisibility(View.VISIBLE);
			fDummyBottomView.setVisibility(View.GONE);
		} else {
			fTransCell.setVisibility(View.GONE);
			fDummyBottomView.setVisibility(View.VISIBLE);
		}
	}

	public void setTransformIcon(RGBuilder.OtisIconType transform) {
		// Elevators and escalators get separate up and down icons, while both stair directions
		// share one icon; the icon is set as the background, not the image.
		switch( transform ) {
		case elevator_up:
			fFloorTransIcon.setBackgroundResource(R.drawable.indoormap_route_icon_circle_elevator_up);
			break;
		case elevator_down:
			fFloorTransIcon.setBackgroundResource(R.drawable.indoormap_route_icon_circle_elevator_down);
			break;
		case escalator_up:
			fFloorTransIcon.setBackgroundResource(R.drawable.indoormap_route_icon_circle_escalator_up);
			break;
		case escalator_down:
			fFloorTransIcon.setBackgroundResource(R.drawable.indoormap_route_icon_circle_escalator_down);
			break;
		case stair_up:
		case stair_down:
			fFloorTransIcon.setBackgroundResource(R.drawable.indoormap_route_icon_circle_stairs);
			break;
		}
	}

	public void setEventListener(RouteListFloorCellListener listener) {
		fEventListener = listener;
	}

	public void setData(RGFloor guide) {

		// Kept for the click handler, so a tap reports the floor currently shown.
		fGuide = guide;
		
		UIUtil.setTextVisibleOrGone( guide.getName() + "F", fFloorView );
		UIUtil.setTextVisibleOrGone( guide.getGuideText(), fGuideView );
		// Shows the distance in metres followed by UIUtil.getTimeText for the time; for example,
		// distance 120 gives "120m, " followed by that text.
		UIUtil.setTextVisibleOrGone( guide.getDistance() + "m, " + UIUtil.getTimeText(getContext(), guide.getTime() ), fDistanceTimeView );
		
		// A non-empty Otis text switches on the transfer row with its icon and text; otherwise the
		// dummy view replaces it, so a reused cell drops an earlier transfer row.
		if( !TextUtils.isEmpty(guide.getOtisText()) ) {
			showTransformLayout(true);
			setTransformIcon(guide.getOtisIconType());
			fTransGuideView.setText(guide.getOtisText());

		} else {
			showTransformLayout(false);
		}
	}
	
	public void setStaticMap(Bitmap bitmap) {
		fStaticMapView.setImageBitmap(bitmap);
		// invalidate asks for a redraw, so the new bitmap appears.
		fStaticMapView.invalidate();
	}

	public int getStaticMapViewHeight() {
		// Returns 0 until the view has been laid out, because getHeight reflects the last layout
		// pass.
		return fStaticMapView.getHeight();
	}
	
	public void setStaticMapScaleType(ImageView.ScaleType scaleType) {
		fStaticMapView.setScaleType(scaleType);
	}

}
