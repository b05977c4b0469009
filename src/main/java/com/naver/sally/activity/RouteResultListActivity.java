/*
 * Shows the computed indoor route between a start and a goal as a scrolling list: a summary cell
 * followed by one cell per floor, each with a static map image fetched from a server.
 * requestRouteGuide reads the start and goal from the activity intent and stores a new builder in
 * the static RGStatic.sRGBuilder. It runs the search off the UI thread, shows only the returned
 * route types in the top view, and then calls processRouteResult. processRouteResult puts the
 * chosen result into the static RGStatic.sRGResult, which startGuide and the summary cell's start
 * button later read. Leaving for the search edit screen sets result code 100 for back/close and
 * 102 with "isStart" for editing an endpoint.
 */
package com.naver.sally.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.sally.LineMapApplication;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.dialog.RouteResultListSearchMyLocationDialog;
import com.naver.sally.ga.GA;
import com.naver.sally.location.NIPSIsNotReady;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.SearchRouteModel;
import com.naver.sally.rg.RGBuilder;
import com.naver.sally.rg.RGFloor;
import com.naver.sally.rg.RGGroup;
import com.naver.sally.rg.RGStatic;
import com.naver.sally.task.RequestLoadImageFromUrlTask;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.LineMapPropertyHelper;
import com.naver.sally.util.UIUtil;
import com.naver.sally.view.DetailScrollView;
import com.naver.sally.view.RouteMainEditView;
import com.naver.sally.view.RouteMainTopView;
import com.naver.sally.view.cell.RouteListFloorCell;
import com.naver.sally.view.cell.RouteListSummaryCell;
import com.selvomex.gistech.android.cake.navigation.model.type.RouteType;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.linecorp.LINEMAPS.dev.R;

public class RouteResultListActivity extends BaseActivity implements RouteListFloorCell.RouteListFloorCellListener, DetailScrollView.OnScrollChangedListener {
	
	
	public static final int ACTIVITY_NAVIGATION_START = 10;
	public static final int FINISH_ALL_ROUTE_MAP = -123456;
	
	private SearchRouteModel fSearchRouteModel; 
	private RouteMainTopView fRouteMainTopView;
	private RouteMainEditView fRouteMainEditView;
	private TextView fEmptyTextView;
	private LinearLayout fRouteListView;
	private RouteListSummaryCell fSummaryCell;
	private DetailScrollView fDetailScrollView;
	private View fShadowBorderView;
	private View fShadowView;
	private Intent fIntent;
	/**
	 * Starts false and is set only in onNewIntent; it is cleared when the popup opens, so the
	 * popup appears at most once per new intent.
	 */
	private boolean fShowLocationUpdatePopup;
	/**
	 * Set only when startGuide really launches the map, so a later reload in onNewIntent
	 * recomputes that same route type.
	 */
	private RouteType fLastRouteType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	// If the check fails, the activity closes before any layout is inflated or route
    	// requested.
    	if (!checkChunkData()) {
    		finish();
    		return;
    	}

		setContentView(R.layout.route_result_list_activity);
		
		fRouteMainTopView = (RouteMainTopView) findViewById(R.id.RouteMainTopView_RouteResultListActivity_view);
		fRouteMainTopView.setListener(fTopViewListener);
		fRouteMainEditView = (RouteMainEditView) findViewById(R.id.RouteMainEditView_RouteResultListActivity_view);
		fRouteMainEditView.setListener(fMainViewListener);

        fEmptyTextView = (TextView) findViewById(R.id.TextView_RouteResultListActivity_empty_result);
		fRouteListView = (LinearLayout) findViewById(R.id.LinearLayout_RouteResultListActivity_route_edit_list);
		// Built in code rather than found in the layout; the same instance is reused and re-added
		// each time processRouteResult rebuilds the list.
		fSummaryCell = new RouteListSummaryCell(this){

			@Override
			protected void onRouteStartClick() {
				GA.sendEvent("Route", "navistart");
				// Guides from the first floor of the current result; startButton true is what can
				// trigger the my-location popup.
				startGuide(RGStatic.sRGResult.getGuideFloor(0), true, false);
			}
			
		};
		
		fDetailScrollView = (DetailScrollView) findViewById(R.id.DetailScrollView_RouteResultListActivity_scrollview);
		fDetailScrollView.setOnScrollChangedListener(this);
		fShadowBorderView = findViewById(R.id.View_RouteResultListActivity_shadow_border);
		fShadowView = findViewById(R.id.View_RouteResultListActivity_shadow);
		
		requestRouteGuide(RouteType.RECOMMEND1);
	}
	
	@Override
	public final void onStart()
	{
		super.onStart();
		
		GA.sendView(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// Arms the my-location popup for the next start-button press after returning here.
		fShowLocationUpdatePopup = true;
		
		boolean reload = intent.getBooleanExtra("reloadResult", false);
		// An updated start replaces "startData" in fIntent, which is the activity's own intent, so
		// the reload below reads the new start.
		LocalSearchModels.Message.Result.LocalSearchModel startModel = (LocalSearchModels.Message.Result.LocalSearchModel) intent.getParcelableExtra("startData");
		if (startModel != null) {
			fIntent.putExtra("startData", startModel.getParcelable());
		}
		
		if (reload) {
			requestRouteGuide(fLastRouteType);
		}
	}

	private void startGuide(final RGFloor fg, final boolean startButton, final boolean updateStartLocation)
	{
		LocalSearchModels.Message.Result.LocalSearchModel startModel = (LocalSearchModels.Message.Result.LocalSearchModel) fIntent.getParcelableExtra("startData");		
		String myLocation = getResources().getString(R.string.route_mylocation);
		// The popup is shown only when the start button was pressed, the flag is armed, and the
		// start title equals the "my location" string.
		if (startButton && fShowLocationUpdatePopup && myLocation.equals(startModel.title)) {
			showLocationUpdatePopup(RGStatic.sRGResult.getRouteType(), fg, startButton);
		} else {
			fLastRouteType = RGStatic.sRGResult.getRouteType();
			Intent intent = new Intent(RouteResultListActivity.this,
					RouteResultMapActivity.class);
			intent.putExtra("startRouteGuide", startButton);
			intent.putExtra("updateStartLocation", updateStartLocation);
			intent.putExtra("complexId", fg.getComplexId());
			intent.putExtra("selectedIndex", fg.getGuideIndex());
			final MapLoadingController loader = new MapLoadingController(RouteResultListActivity.this, intent);
			loader.startActivity();
		}
	}
	
	private void showLocationUpdatePopup(final RouteType requestType, final RGFloor fg, final boolean startButton)
    {
		// Cleared before showing, so the startGuide calls made by confirm or cancel take the
		// launch branch instead of reopening the popup.
		fShowLocationUpdatePopup = false;
		
		RouteResultListSearchMyLocationDialog dialog = new RouteResultListSearchMyLocationDialog(RouteResultListActivity.this);
    	dialog.setEventListener(new RouteResultListSearchMyLocationDialog.DialogEventListener(){
			@Override
			public void onConfirm(RouteResultListSearchMyLocationDialog dialog) {
				// Confirm asks the map screen to update the start location; cancel keeps it.
				startGuide(fg, startButton, true);
			}

			@Override
			public void onCancel(RouteResultListSearchMyLocationDialog dialog) {
				startGuide(fg, startButton, false);
			}
    	});
    	dialog.show();
    }
	
	private void requestRouteGuide(final RouteType requestType)
	{		
		// Re-read on every request so extras changed in onNewIntent are seen.
		this.fIntent = getIntent();
		LocalSearchModels.Message.Result.LocalSearchModel startModel = (LocalSearchModels.Message.Result.LocalSearchModel) fIntent.getParcelableExtra("startData");		
		LocalSearchModels.Message.Result.LocalSearchModel goalModel = (LocalSearchModels.Message.Result.LocalSearchModel) fIntent.getParcelableExtra("goalData");	
		

    	// Without both endpoints nothing is shown and no search runs.
    	if (startModel == null || goalModel == null) {
    		return;
    	}
    	
    	String myLocation = getResources().getString(R.string.route_mylocation);
		// A title equal to the "my location" string gets the my-location label instead of the
		// title and floor.
		if (myLocation.equals(startModel.title)) {
			fRouteMainEditView.setMyLocationStartText();
    	} else {
    		fRouteMainEditView.setStartPointText(startModel.title, startModel.floor);
    	}
    	
    	if (myLocation.equals(goalModel.title)) {
    		fRouteMainEditView.setMyLocationEndText();
    	} else {
    		fRouteMainEditView.setEndPointText(goalModel.title, goalModel.floor);
    	}
    	
    	String groupId = fIntent.getStringExtra("complexGroupId");
    	
		fSearchRouteModel = new SearchRouteModel(groupId, startModel, goalModel);
		// Replaced on each request; processRouteResult later pulls per-type results from this
		// shared builder.
		RGStatic.sRGBuilder = new RGBuilder(fSearchRouteModel);		
		
		new AsyncTask<SearchRouteModel, Void, List<RouteType>>(){
			@Override
			protected List<RouteType> doInBackground(SearchRouteModel... params) {
				// Two attempts, waiting briefly while positioning is not ready yet.
				for (int i = 0; i < 2; ++i) {
					try {
						return RGStatic.sRGBuilder.findRoute();
					} catch (NIPSIsNotReady e) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException ignored) {}
					}
				}
				// Reached after both attempts fail as not ready; onPostExecute treats null like an
				// empty list and shows the no-path toast.
				return null;
			}

			@Override
			protected void onPostExecute(List<RouteType> result) {		
				if (result != null && !result.isEmpty()) {
					for (int i = 0; i < RouteType.values().length; ++i) {
						// Hides every type first so only the types present in the result end up
						// visible.
						fRouteMainTopView.setVisbleOrGoneByIndex(i, false);
					}
					// When RECOMMEND1 comes first and RECOMMEND2 is not second, the icon becomes
					// the single form; e.g. [RECOMMEND1] or [RECOMMEND1, X] with X not RECOMMEND2.
					if (result.get(0) == RouteType.RECOMMEND1) {
						if (result.size() == 1) {
							fRouteMainTopView.setRecommendIconToSingle();
						}
						if (result.size() > 1) {
							RouteType second = result.get(1);
							if (second != RouteType.RECOMMEND2)
								fRouteMainTopView.setRecommendIconToSingle();
						}
					}
					for (RouteType type : result) {
						fRouteMainTopView.setVisbleOrGoneByIndex(type.ordinal(), true);
					}
					// Shows the requested type even if the search did not return it; a null result
					// there shows the empty text.
					processRouteResult(requestType);
				} else {
					Toast.makeText(RouteResultListActivity.this, getString(R.string.toast_nopath), Toast.LENGTH_SHORT).show();
				}
         	}
         }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fSearchRouteModel);
	}
	
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(this, RouteSearchEditActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Code 100 marks a plain return, distinct from the 102 used by goRouteSearchEdit.
		setResult(100, intent);
		finish();
	}
	
	private void processRouteResult(RouteType type)
	{	
		// Overwrites the shared result that startGuide and the summary cell read.
		RGStatic.sRGResult = RGStatic.sRGBuilder.getResult(type);
		// No route for this type: clear the list, show the empty text and reset the type
		// selection.
		if (RGStatic.sRGResult == null) {
			fRouteListView.removeAllViews();
			fEmptyTextView.setVisibility(View.VISIBLE);
			fRouteMainTopView.initRouteType();
		} else {
			fEmptyTextView.setVisibility(View.GONE);
			fRouteMainTopView.setSelectByIndex(type);
		
			RGGroup model = RGStatic.sRGResult;
			
			// Summary cell is always child 0 and floor cells follow in guide order; loadStaticMap
			// relies on this layout.
			fRouteListView.removeAllViews();
			fSummaryCell.setData(model.getTotalDistance(), model.getTotalTime(), model.getNumMoveFloors());
			fRouteListView.addView(fSummaryCell);
			List<RGFloor> guides = model.getGuideFloors();
			
			for (int i = 0; i < guides.size(); ++i) {
				RGFloor guide = guides.get(i);
				RouteListFloorCell cell = new RouteListFloorCell(this);
				cell.setEventListener(this);
				cell.setData(guide);
				fRouteListView.addView(cell);
			}
			
			// Runs after all cells are added so loadStaticMap can find cell i at child index i +
			// 1.
			for (int i = 0; i < guides.size(); ++i) {
				RGFloor guide = guides.get(i);
				loadStaticMap(guide, guide.getJson(), i);
			}
		}
	}
	
	protected void goRouteSearchEdit(boolean isStart) {
		Intent intent = new Intent(this, RouteSearchEditActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("isStart", isStart);
		// Code 102 with "isStart" tells the edit screen which endpoint to change.
		setResult(102, intent);
		finish();
	}
	
	/**
	 * Fixed image width of 165dp in pixels; the height comes from each cell after layout.
	 */
	private final int IMAGE_WIDTH_PX = UIUtil.pxFromDp(165.0F);
	@SuppressLint("NewApi")
	private void loadStaticMap(RGFloor guide, final String style, int index)
	{
		final int floorLevel = guide.getComplexZOrder();
		// Child 0 is the summary cell, floor cells follow it.
		final RouteListFloorCell cell = (RouteListFloorCell)fRouteListView.getChildAt(index + 1);

		// Waits for the cell's layout so its map view height is known; the listener removes itself
		// so each cell issues one request, using the older method name below API 16.
		cell.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (UIUtil.getOsVersion() < 16) {
						cell.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						cell.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					
					final int height = cell.getStaticMapViewHeight();
					final Map<String, Object> parameters = getParameters(floorLevel, IMAGE_WIDTH_PX, height, style);
		    		new AsyncTask<Void, Void, Object>() {
	
		    			@Override
		    			protected void onPreExecute()
		    			{
		    				// Progress dialog is inherited, so every image request shows and
		    				// dismisses the same dialog.
		    				fTransparentProgressDialog.setAsyncTask(this);
		    				fTransparentProgressDialog.show();
		    			}
		    			
		    			@Override
		    			protected Object doInBackground(Void... params) {
		    				String url = LineMapPropertyHelper.getProperty("staticmap.url", null);   				
		    		    	return RequestLoadImageFromUrlTask.executePost(url, parameters, false);
		    			}
		    	    	
		    			@Override
		    			protected void onPostExecute(Object result) {
		    	    		fTransparentProgressDialog.dismiss();
		    	    		// Any non-Bitmap result is drawn as a centered placeholder on a blank
		    	    		// image of the same size; e.g. width 300, height 200 and a 100x80
		    	    		// placeholder give an offset of (100, 60).
		    	    		if (result instanceof Bitmap) {
		    	    			cell.setStaticMap((Bitmap)result);
		    	    		} else {
		    	    			cell.setStaticMapScaleType(ImageView.ScaleType.CENTER);
		    	    			Bitmap b = Bitmap.createBitmap(IMAGE_WIDTH_PX, height,
		    	    					Bitmap.Config.ARGB_8888);

		    	    			Bitmap noImage = BitmapFactory.decodeResource(
		    	    					getResources(),
		    	    					R.drawable.indoormap_route_noimage);
		    	    			
		    	    			Canvas c = new Canvas(b);
		    	    			c.drawBitmap(noImage, (IMAGE_WIDTH_PX - noImage.getWidth()) / 2, (height - noImage.getHeight()) / 2, null);
		    	    			
		    	    			cell.setStaticMap(b);
		    	    		}
		    	    	}
		    	    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		);
    }
	
	private Map<String, Object> getParameters(int floorLevel, int width, int height, String style)
	{
		// Only the parameter map is used; it is sent as the body of the POST.
		LineMapPropertyHelper.URLBuilder query = new LineMapPropertyHelper.URLBuilder(null);
		query.addParameter("version", "1.1");
		query.addParameter("crs", "EPSG:3857");
		query.addParameter("level", "auto");
		query.addParameter("w", width);
		query.addParameter("h", height);
		query.addParameter("baselayer", "empty");
		
		// Level 3 gives "g003", so overlayers become "g_ol_id_bg_g003,g_ol_id_an_g003"; level -1
		// gives "g-01".
		final String floorString = String.format("g%03d", floorLevel);
		query.addParameter("overlayers", "g_ol_id_bg_" + floorString + ","
				+ "g_ol_id_an_" + floorString);
		
		query.addParameter("logo", "false");
		query.addParameter("exception", "xml");
		query.addParameter("deco", style);
		query.addParameter("format", "png8");
		query.addParameter("locale", LineMapApplication.systemLabelLanguage);

		// Centers on the start point with two decimals; Locale.US keeps a dot separator. The
		// parameter is omitted when there is no start.
		if (fSearchRouteModel != null && fSearchRouteModel.fStartModel != null) {
			LocalSearchModels.Message.Result.LocalSearchModel startModel = fSearchRouteModel.fStartModel;
			query.addParameter("center", String.format(Locale.US, "%.2f,%.2f", startModel.mapX, startModel.mapY));	
		}
		
		return query.getPrameterMap();
	}

	@Override
	public void onTapCell(RGFloor guide) {
		GA.sendEvent("Route", "floorstart");
		
		// A floor tap opens the map at that floor without the start button, so it never shows the
		// location popup.
		startGuide(guide, false, false);
	}
	
	private RouteMainTopView.RouteTopViewListener fTopViewListener = new RouteMainTopView.RouteTopViewListener(){
		@Override
		public void onClickRouteType(RouteType type) {
			// Switching type only reads another result from the existing builder; no new search
			// runs.
			processRouteResult(type);
		}

		@Override
		public void onClickClose() {
			onBackPressed();
			
		}};

	private RouteMainEditView.RouteMainEditViewListener fMainViewListener = new RouteMainEditView.RouteMainEditViewListener(){
		@Override
		public void onClickStart() {
			GA.sendEvent("Route", "start.tap");
			
			goRouteSearchEdit(true);
		}

		@Override
		public void onClickEnd() {
			GA.sendEvent("Route", "goal.tap");
			
			goRouteSearchEdit(false);
		}
	};
	
	@Override
	public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt)
	{
		// At the top only the border shows; once scrolled the shadow replaces it.
		if(who.getScrollY() == 0) {
			fShadowBorderView.setVisibility(View.VISIBLE);
			fShadowView.setVisibility(View.GONE);
		} else {
			fShadowBorderView.setVisibility(View.GONE);
			fShadowView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onScrollTouchEvent(MotionEvent event, ScrollView who){}
}
