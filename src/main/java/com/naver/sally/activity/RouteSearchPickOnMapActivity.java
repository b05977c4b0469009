/*
 * Map screen for choosing a route start or goal by moving the map under a fixed pin. loadIntent
 * turns off features this screen does not need and reads which endpoint is being picked.
 * initTopView builds the pin button and a zero-size anchor view that updateMapLayout moves to the
 * viewport center. Confirming builds a search model from the map center and current zone and
 * returns it to RouteSearchEditActivity with result code 1.
 */
package com.naver.sally.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.naver.map.model.Zone;
import com.naver.map.nml.MapChangeEvent;
import com.naver.maroon.feature.Feature;
import com.naver.sally.ga.GA;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.util.UIUtil;
import com.naver.sally.view.MapContainerView;

import jp.linecorp.LINEMAPS.dev.R;

public class RouteSearchPickOnMapActivity extends DefaultMapActivity {

	/**
	 * Intent extra holding START or GOAL; when it is absent, picking is for the goal.
	 */
	public static final String EXTRA_ROUTE_SEARCH_PICK_TYPE = "routeSearchPickType";
	
	public static final int ROUTE_SEARCH_PICK_START = 1;
	public static final int ROUTE_SEARCH_PICK_GOAL = 2;
	
	private int fPickType;
	
	private View fTopView;
	private View fAnchor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMapContainer()
	{
		fMapContainer = new MapContainerView(this);
		fMapContainer.setEventListener(this);
		
		fMapContainer.setEnabledCompassButton(true);
		fMapContainer.setEnabledMyLocationButton(true);
		fMapContainer.setEnabledInformationButton(false);
		fMapContainer.setMapViewportMonitoring(false);
		fMapContainer.setFloatingRouteButton(false);
		fMapContainer.disableZoneButton();
	}
	
	@Override
	protected void initDrawer()
	{
	}
	
	@Override
	protected void loadDrawer()
	{
		// do nothing.
	}
	
	@Override
	protected void loadIntent()
	{
		super.loadIntent();
		
		// Keeps POI picking but turns off viewport monitoring, auto zoom, long-tap picking and
		// guide views.
		fMapViewportMonitoring = false;
		fAutoZoomOnNextPick = false;
		fUseLongTabPicking = false;
		fUsePOIPicking = true;
		fUseGuideView = false;
		fShowNipsNotSupportedGuideView = false;
		
		Intent intent = getIntent();
		fPickType = intent.getIntExtra(EXTRA_ROUTE_SEARCH_PICK_TYPE, ROUTE_SEARCH_PICK_GOAL); 
	}

	@Override
	protected void initTopView()
	{
        LayoutInflater li = getLayoutInflater();
		fTopView = li.inflate(R.layout.route_search_map_top_view, null);
		fTopView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.pxFromDp(60)));
		
		View pinView = li.inflate(R.layout.route_search_map_pin_button, null);
		final View button = pinView.findViewById(R.id.Button_RouteSearchMapTopView_Confirm);

		// Swaps the bubble halves to pressed images on down and back on up; returning false lets
		// the click listener still run.
		button.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View left = button.findViewById(R.id.Bubble_left);
				View right = button.findViewById(R.id.Bubble_right);
				Resources r = RouteSearchPickOnMapActivity.this.getResources();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: 
					left.setBackgroundDrawable(r.getDrawable(R.drawable.indoormap_map_bubble_bg_left_pressed));
					right.setBackgroundDrawable(r.getDrawable(R.drawable.indoormap_map_bubble_bg_righ_pressed));
					break;
				case MotionEvent.ACTION_UP:
					left.setBackgroundDrawable(r.getDrawable(R.drawable.indoormap_map_bubble_bg_left));
					right.setBackgroundDrawable(r.getDrawable(R.drawable.indoormap_map_bubble_bg_right));
				break;
				}
				return false;
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				GA.sendEvent("RouteMapPicking", "select");
				
				// pick position.
				double[] location = fMapModel.getCenter();
				Zone zone = fMapModel.getCurrentZone();
				// Without a current zone the tap does nothing and the screen stays open.
				if (zone != null) {
					Feature LocalNumFeature = pickLocalNumFeature(fMapView.getWidth() / 2, fMapView.getHeight() / 2);
					LocalSearchModels.Message.Result.LocalSearchModel m = new LocalSearchModels.Message.Result.LocalSearchModel();
					m.zOrder = zone.getComplexZOrder(fMapModel.getGroupZOrder());
					m.complexId = zone.getComplexId();
					m.title = getResources().getString(R.string.route_selectlocation);
					if (fPickType == ROUTE_SEARCH_PICK_START) {
						m.localNum = "start";
					} else {
						m.localNum = "goal";
					}
					if (LocalNumFeature != null) {
						updateLocalSearchModel(m, LocalNumFeature);
					}
					// Assigned after any feature update, so the coordinates sent back are those of
					// the map center.
					m.mapX = location[0];
					m.mapY = location[1];
					if (fPickType == ROUTE_SEARCH_PICK_START) {
						onSetStart(m);
					} else {
						onSetGoal(m);
					}
				}
			}});

 		// Zero-size view with id 1; the pin is aligned to its bottom, so moving the anchor moves
 		// the pin tip.
 		fAnchor = new View(this);
		fAnchor.setId(1);
		RelativeLayout.LayoutParams anchorParams = new RelativeLayout.LayoutParams(0, 0);
		
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		
		fMapContainer.addView(fAnchor, anchorParams);
		fMapContainer.addView(pinView, buttonParams);
		fMapContainer.setTopView(fTopView);
		fMapContainer.showTopView(false);
	}

	@Override
	protected void updateMapLayout()
	{
		View view = fMapContainer.findViewById(R.id.Layout_map_container_MapControll);
		
		// With map height 1000, control height 100, top view 160 and 2dp = 4px: y = 96, h = 1000 -
		// 156 - 96 = 748, anchor top = 1000 - 844 + 374 = 530.
		int y = view.getHeight() - UIUtil.pxFromDp(2);
		int h = fMapView.getHeight() - (fTopView.getHeight() - UIUtil.pxFromDp(2)) - y;
		
		fMapView.setViewport(0, y, fMapView.getWidth(), h);
		RelativeLayout.LayoutParams anchorParams = (RelativeLayout.LayoutParams) fAnchor.getLayoutParams();
		anchorParams.leftMargin = fMapView.getWidth() / 2;
		anchorParams.topMargin = fMapView.getHeight() - (y + h) + h / 2;
		
		super.updateMapLayout();
	}

	@Override
	protected void initLayerView()
	{
		// do nothing.
	}
		
	@Override
	protected void onSetStart(LocalSearchModels.Message.Result.LocalSearchModel m)
	{
		Intent intent = new Intent();
		intent.setClass(this, RouteSearchEditActivity.class);
		intent.putExtra("localSearchModel", m.getParcelable());
		intent.putExtra("isStart", true);
		intent.putExtra("zoneId", m.zoneId);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Start and goal share result code 1; the "isStart" extra tells them apart.
		setResult(1, intent);
		finish();
	}
	
	@Override
	protected void onSetGoal(LocalSearchModels.Message.Result.LocalSearchModel m)
	{
		Intent intent = new Intent();
		intent.setClass(this, RouteSearchEditActivity.class);
		intent.putExtra("localSearchModel", m.getParcelable());
		intent.putExtra("isStart", false);
		intent.putExtra("zoneId", m.zoneId);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setResult(1, intent);
		finish();
	}
	
	@Override
	public void onMapChanged(MapChangeEvent mce) 
	{
		super.onMapChanged(mce);
		
		if ( mce.hasEvent(256) ) {
			fMapView.requestRender();
		}
	}
	
	@Override
	protected void onPickeResultIsEmpty(MotionEvent e)
	{
		// A tap that hits nothing recenters the map on the tapped point, moving it under the pin.
		double[] center = fMapView.pickLocation(e.getX(), e.getY());
		fMapView.changeCenter(center);
	}
	
	@Override
	public void onPickingPOILogging() {
		GA.sendEvent("RouteMapPicking", "maptap");
	}
}
