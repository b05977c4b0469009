/*
 * Shows a computed indoor route on the map and guides the user along it with live positioning.
 * onCreate takes the shared route from RGStatic.sRGResult and finishes at once if there is none.
 * Otherwise loadModel adds every floor's route lines and markers to the map, and initTopView,
 * initBottomView and initLayerView build the sliding guide cards, the popups and a scrollable step
 * list. Map picks, card swipes, list taps, floor buttons and NIPS location updates all funnel into
 * selectPointInfo, which moves the highlight, picking filter and camera.
 * fLastModeChangeRequestTime is shared by all these inputs and makes location-driven camera moves
 * wait three seconds after any user action.
 */
package com.naver.sally.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLHelper;
import com.naver.map.gl.GLInputHandler;
import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLPickable;
import com.naver.map.gl.GLTexture;
import com.naver.map.gl.floating.GLFloatingRenderable;
import com.naver.map.model.ComplexData;
import com.naver.map.model.ComplexGroupData;
import com.naver.map.model.ComplexNode;
import com.naver.map.model.Floor;
import com.naver.map.nml.MapChangeEvent;
import com.naver.maroon.util.SQLHelper;
import com.naver.sally.LineMapApplication;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.dialog.SearchNearSpotAgreeDialog;
import com.naver.sally.ga.GA;
import com.naver.sally.location.LineMapLocationManager;
import com.naver.sally.location.LocationUpdateAction;
import com.naver.sally.location.UserAgreeEventListener;
import com.naver.sally.location.WifiUtil;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.LocationModel;
import com.naver.sally.rg.RGFloor;
import com.naver.sally.rg.RGGroup;
import com.naver.sally.rg.RGLineInfo;
import com.naver.sally.rg.RGPointInfo;
import com.naver.sally.rg.RGStatic;
import com.naver.sally.util.LocationModelHandler;
import com.naver.sally.util.MapChangeHandler;
import com.naver.sally.util.NMLFactory;
import com.naver.sally.util.UIUtil;
import com.naver.sally.view.MapContainerView;
import com.naver.sally.view.RouteResultMapBottomView;
import com.naver.sally.view.SimpleNaviTopView;
import com.naver.sally.view.SlidingBottomView;
import com.naver.sally.view.cell.SimpleNaviCell;
import com.naver.sally.view.cell.SimpleNaviListCell;
import com.selvomex.gistech.android.cake.navigation.guide.GuideCode;
import com.selvomex.gistech.android.cake.navigation.model.type.RouteType;
import com.selvomex.gistech.android.cake.position.event.PositionEvent;
import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * Extends DefaultMapActivity and fills in its hooks. It relies on inherited state such as
 * fMapView, fMapModel, fMapContainer, fLocationManager, fHandler and fTimeoutHandler.
 */
public class RouteResultMapActivity extends DefaultMapActivity {

    /**
     * Flat row order of the step list: the route's first point, then for each guide floor the
     * floor itself followed by its points from index 1 on. A row's index here equals its child
     * index in fRouteGuidesView, which selectPointInfo and scrollTo rely on.
     */
    private List<Object> fListObjects = new ArrayList<Object>();

    private RouteResultMapBottomView fBottomView;

    /**
     * True while not tracking, and isTracking returns its negation. Only startTracking's onAgree
     * sets it false; user actions, cancels, failed fixes and a complex outside the loaded group
     * set it back to true.
     */
    private boolean fPause = true;

    private RGGroup fResult;

    /**
     * Millisecond time of the last user-driven selection or map change.
     * isUpdateMapOnLocationChange stays false for 3000 ms after it. Zero means there is no recent
     * action.
     */
    private long fLastModeChangeRequestTime = 0;
    private SearchNearSpotAgreeDialog fArriveDialog;

    private SharedPreferences fSharedPreferences;

    /**
     * Persisted under "showNavi3DGuideView" (default true); tapping the tilt button or the bubble
     * clears it for good, and onRestoreGuideViewStatus sets it again.
     */
    private boolean fShowNavi3DGuideView;

    private ScrollView fRouteGuidesScrollView;
    private LinearLayout fRouteGuidesView;

    private SimpleNaviTopView fPointSlidingView;

    /**
     * Point most recently accepted by selectPointInfo; the sliding cards, list highlight, scrollTo
     * and the tilt button all follow it.
     */
    private RGPointInfo fCurrentPoint;

    /**
     * From the "startRouteGuide" extra; lets onGroupLoaded start tracking even when the cached
     * position is on a different floor z-order.
     */
    private boolean fForceStart;

    /**
     * Index into the guide floors, from "selectedIndex" (default 0); it sets the loading z-order
     * and the point onMapUpdated selects first.
     */
    private int fSelectedFloorIndex;

    /**
     * Two textures for the position mark, returned by getPositionTextures when the last position
     * event has guide code 92.
     */
    private GLTexture[] fOutPositionTextures;

    /**
     * Start location carried into reroutes and back navigation; fUpdateStartModel (from
     * "updateStartLocation") makes the first fix in the complex become this start when it is still
     * null.
     */
    private LocalSearchModels.Message.Result.LocalSearchModel fStartModel = null;
    private boolean fUpdateStartModel;


    /**
     * Tilt from the "mapTilt" extra, applied after the group has loaded.
     */
    private double fNaviTilt;

    /**
     * Route type of the original result, reused to fetch the rebuilt result in reroute.
     */
    private RouteType fRequestRouteType;
    /**
     * List cell whose number is highlighted, so the next selection can switch it off first.
     */
    private SimpleNaviListCell fHighlightCell;

    /**
     * True while waiting for the first fix after starting tracking; the failure callbacks toast
     * and pause only while it is set, or, for the NIPS timeout, also when tracking without Wi-Fi.
     */
    private boolean fCheckNextPosition;

    private View fRerouteView;

    private View fBadSignalView;

    /**
     * Set when the user closes the bad-signal popup, or when tracking hides it after 3 s while
     * paused; tracking then stops showing that popup.
     */
    private boolean fBadSignalViewHasClosedByUser;

    private long fResumeTime;

    /**
     * Whether a NIPS session was started; while it is true, startTracking only shows the progress
     * dialog and arms the timeout.
     */
    private boolean fNavigationStarted;

    /**
     * Show times of the popups, used to hide them automatically once 3 s have passed while
     * tracking is paused.
     */
    private long fBadSignalViewShowTime;

    private View fOutdoorNotiView;

    /**
     * Closed-by-user flags for the outdoor and reroute popups; a position event with any other
     * nonzero guide code clears both so the popups can appear again.
     */
    private boolean fOutdoorNotiViewHasClosedByUser;

    private boolean fBreakoutViewHasClosedByUser;

    /**
     * Set by the arrival dialog's cancel button; the arrival code then no longer reopens the
     * dialog.
     */
    private boolean fArriveDialogHasClosedByUser;

    /**
     * Point whose marker and picking filter were last applied, so repeated location updates for
     * the same point don't reset the picked keys.
     */
    private RGPointInfo fLastPointInfo;

    private long fOutdoorNotiViewShowTime;

    /**
     * Reposts itself every 5 s once onResume starts it. The screen stays on until 5 minutes pass
     * without a resume, map change or user action: with fResumeTime at 0 s, the check at 300 s
     * clears FLAG_KEEP_SCREEN_ON.
     */
    private Runnable fScreenChecker = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - fResumeTime >= 5 * 60 * 1000) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            fHandler.postDelayed(fScreenChecker, 5 * 1000);
        }
    };

    /**
     * fResult and fLoadMap are assigned before super.onCreate, so any override the superclass
     * calls during creation sees them; loadIntent, for one, dereferences fResult. fLoadMap is
     * false exactly when there is no route.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        fResult = RGStatic.sRGResult;
        fLoadMap = fResult != null;

        super.onCreate(savedInstanceState);


        if (fResult == null) {
            finish();
        } else {
            // Kept so reroute can ask the builder for a result of the same type.
            fRequestRouteType = fResult.getRouteType();

            Intent intent = getIntent();

            fUpdateStartModel = intent.getBooleanExtra("updateStartLocation", false);
            fStartModel = (LocalSearchModels.Message.Result.LocalSearchModel) intent.getParcelableExtra("startData");
        }

    }

    /**
     * Left empty, like loadDrawer and initDrawer below, so this screen skips the base class's map
     * controls and drawer.
     */
    @Override
    protected void initMapControls() {
    }

    @Override
    protected void loadDrawer() {
    }

    @Override
    protected void initDrawer() {
    }

    /**
     * Shows the tilt control, hides the bottom map control container and turns off the floating
     * route button.
     */
    @Override
    public void initMapContainer() {

        super.initMapContainer();

        fMapContainer.setShowTilt(true);
        fMapContainer.hideBottomMapControlContainer(false);

        fMapContainer.setFloatingRouteButton(false);
    }

    @Override
    public void onMyLocationLogging(boolean on) {
        if (on) {
            GA.sendEvent("RouteDetail", "locationon");
        } else {
            GA.sendEvent("RouteDetail", "locationoff");
        }
    }

    /**
     * With the step list open, Back only closes the list. Otherwise it returns to
     * RouteResultListActivity, and CLEAR_TOP with SINGLE_TOP reuses an existing instance. After a
     * reroute the list always reloads. On the original route it reloads only when a start model
     * exists, and that model is passed along.
     */
    @Override
    public void onBackPressed() {
        boolean rerouted = getIntent().getBooleanExtra("rerouted", false);

        if (fRouteGuidesScrollView.getVisibility() == View.VISIBLE) {
            toggleListView();
        } else if (rerouted) {
            Intent intent = new Intent(this, RouteResultListActivity.class);
            intent.putExtra("reloadResult", true);
            if (fStartModel != null) intent.putExtra("startData", fStartModel.getParcelable());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        } else {
            Intent intent = new Intent(this, RouteResultListActivity.class);
            if (fStartModel != null) {
                intent.putExtra("startData", fStartModel.getParcelable());
                intent.putExtra("reloadResult", true);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Turns off viewport monitoring, zone auto-zoom, long-tap and POI picking, so map touches only
     * reach route objects through initMap's pick handler. The complex z-order to load comes from
     * the selected guide floor.
     */
    @Override
    protected void loadIntent() {
        super.loadIntent();

        fSharedPreferences = getSharedPreferences("RouteResultMapActivity", Context.MODE_PRIVATE);

        fShowNavi3DGuideView = fSharedPreferences.getBoolean("showNavi3DGuideView", true);

        fMapViewportMonitoring = false;

        fSignalMark = true;
        fAutoZoomToZone = false;
        fAutoZoomOnNextPick = false;
        fUseLongTabPicking = false;
        fUsePOIPicking = false;
        fShowNipsNotSupportedGuideView = false;

        Intent intent = getIntent();
        fForceStart = intent.getBooleanExtra("startRouteGuide", false);
        fSelectedFloorIndex = intent.getIntExtra("selectedIndex", 0);
        fNaviTilt = intent.getDoubleExtra("mapTilt", 0);

        fLoadingComplexZOrder = fResult.getGuideFloor(fSelectedFloorIndex).getComplexZOrder();
    }

    /**
     * Shows or hides the 3D guide bubble according to the stored preference.
     */
    protected void updateGuideBubbleView() {

        if (fShowNavi3DGuideView) {
            fMapContainer.showNavi3DGuideView();
        } else {
            fMapContainer.hideNavi3DGuideView();
        }
    }

    /**
     * Creates the map model and attaches the change handler that leads to onMapChanged. It binds
     * the view, installs the pick handler and then adds the route geometry through loadModel,
     * which needs fMapView to be set.
     */
    protected void initMap() {

        fMapModel = NMLFactory.createMap();

        fMapModel.addMapChangeListener(new MapChangeHandler(this));

        fMapView = fMapContainer.getMapView();
        fMapView.requestUpdate();
        fMapView.init(fMapModel);

        fMapView.setOnTouchListener(new GLInputHandler(this, fMapView) {

            @Override
            protected boolean onPickedObjects(MotionEvent e, Set<GLPickable> result) {
                Iterator<GLPickable> iter = result.iterator();

                GLMapContext mc = fMapView.getMapContext();

                // Every pick, even an empty one, stamps the time, so location updates leave the
                // camera alone for the next 3 s.
                fLastModeChangeRequestTime = System.currentTimeMillis();

                if (!result.isEmpty()) {
                    while (iter.hasNext()) {
                        GLPickable r = iter.next();
                        Object item = r.getItem();

                        // Null items are removed through the iterator, which is the only way to
                        // change the set safely while iterating it.
                        if (item == null) {
                            iter.remove();
                            continue;
                        } else if (item instanceof RGFloor) {
                            RGFloor floor = (RGFloor) item;
                            selectPointInfo(floor.getPointInfo(0), true, true);
                            return true;
                        } else if (item instanceof RGPointInfo) {
                            RGPointInfo pointInfo = (RGPointInfo) item;

                            // A nonzero transfer direction marks a point leading to another floor,
                            // and picking it jumps there. On an escalator-passing floor it steps
                            // through all floors (index 3 with +1 gives floor 4); otherwise it
                            // steps through guide floors by guide index. An out-of-range target
                            // falls through to selecting the picked point itself.
                            int transferDirection = pointInfo.getTransferDirection();
                            if (transferDirection != 0) {
                                RGFloor floor = null;
                                RGFloor currentFloor = pointInfo.getFloor();
                                if (currentFloor.isEscalatorPassingFloor()) {
                                    int nextFloor = currentFloor.getIndex() + transferDirection;
                                    if (0 <= nextFloor && nextFloor < fResult.getFloors().size()) {
                                        floor = fResult.getFloors().get(nextFloor);
                                    }
                                } else {
                                    int nextFloor = pointInfo.getFloor().getGuideIndex() + transferDirection;
                                    if (0 <= nextFloor && nextFloor < fResult.getGuideFloors().size()) {
                                        floor = fResult.getGuideFloor(nextFloor);
                                    }
                                }
                                if (floor != null) {
                                    // Going up selects the target floor's first point with
                                    // floorChanged true; going down selects its last point with
                                    // floorChanged false.
                                    selectPointInfo(floor.getPointInfo(transferDirection > 0 ?
                                            0 : floor.getPointInfoSize() - 1), transferDirection >= 0, true);
                                    return true;
                                }
                            }

                            selectPointInfo(pointInfo, false, true);
                            return true;
                        }
                    }
                    // Every path returns true, whether or not something was picked.
                    return true;
                }
                return true;
            }
        });
        loadModel();
    }

    /**
     * The map viewport is the space between the bottom view and the top sliding view, each
     * overlapped by 1 dp. Example with 1 dp = 2 px, map 1000 px, bottom view 100 px and top view
     * 200 px: y = 98 and height = 1000 - 198 - 98 = 704.
     */
    @Override
    protected void updateMapLayout() {

        int y = fBottomView.getHeight() - UIUtil.pxFromDp(1);

        final int heightForList = fMapView.getHeight() - (fPointSlidingView.getHeight() - UIUtil.pxFromDp(1)) - y;
        fMapView.setViewport(0, y, fMapView.getWidth(), heightForList);

        // Each popup sits just above the bottom view, with a bottom margin of its measured height
        // less 1 dp. Each gets its own params object, and all start hidden.
        int height = fBottomView.getMeasuredHeight() - UIUtil.pxFromDp(1);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, 0, height);


        fRerouteView.setLayoutParams(params);
        fRerouteView.setVisibility(View.GONE);
        fMapContainer.addView(fRerouteView, params);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.setMargins(0, 0, 0, height);

        fBadSignalView.setLayoutParams(params2);
        fBadSignalView.setVisibility(View.GONE);
        fMapContainer.addView(fBadSignalView, params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params3.setMargins(0, 0, 0, height);

        fOutdoorNotiView.setLayoutParams(params3);
        fOutdoorNotiView.setVisibility(View.GONE);
        fMapContainer.addView(fOutdoorNotiView, params3);


        // The step list hugs the bottom; its height is set in its own onMeasure in
        // initRouteGuidesView.
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fMapContainer.addView(fRouteGuidesScrollView, params5);

        super.updateMapLayout();
    }

    /**
     * Builds the sliding guide cards over the route's sliding-guide points. getView reuses a
     * SimpleNaviCell and marks the card equal to fCurrentPoint, so cards follow selectPointInfo.
     */
    protected void initTopView() {

        /* setup top view */
        final BaseAdapter pointInfoSlidingAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return fResult.getSlidingGuideCount();
            }

            @Override
            public Object getItem(int index) {
                return fResult.getSlidingGuidePointInfo(index);
            }

            @Override
            public long getItemId(int index) {
                return index;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = new SimpleNaviCell(RouteResultMapActivity.this);
                }
                RGPointInfo info = fResult.getSlidingGuidePointInfo(position);
                ((SimpleNaviCell) convertView).setData(info, info == fCurrentPoint);
                return convertView;
            }
        };

        // Closing the top view ends the route just as the arrival dialog's end button does.
        fPointSlidingView = new SimpleNaviTopView(this) {

            @Override
            protected void onClose() {
                onCloseRoute();
            }
        };
        fPointSlidingView.setAdapter(pointInfoSlidingAdapter);

        fPointSlidingView.setSlidingViewListener(new SlidingBottomView.SlidingBottomViewListener() {

            @Override
            public void onScrollPage(int position) {
            }

            // Card taps and swipes are ignored while the step list is open.
            @Override
            public void onPageClick(int position) {
                if (fRouteGuidesScrollView.getVisibility() != View.VISIBLE) {
                    GA.sendEvent("RouteDetail", "tapcard");
                    RGPointInfo info = (RGPointInfo) pointInfoSlidingAdapter.getItem(position);
                    fLastModeChangeRequestTime = System.currentTimeMillis();
                    selectPointInfo(info, false, true);
                }
            }

            @Override
            public void onPageChange(int position, boolean forward) {
                if (fRouteGuidesScrollView.getVisibility() != View.VISIBLE) {
                    if(forward){
                        GA.sendEvent("RouteDetail", "flnext");
                    } else {
                        GA.sendEvent("RouteDetail", "flprev");
                    }
                    RGPointInfo info = (RGPointInfo) pointInfoSlidingAdapter.getItem(position);
                    fLastModeChangeRequestTime = System.currentTimeMillis();
                    // changeLevel is true only when the new card is on a higher floor index, so
                    // swiping back to a lower floor keeps the current zoom.
                    boolean changeLevel = fCurrentPoint.getFloor().getIndex() < info.getFloor().getIndex();
                    selectPointInfo(info, changeLevel, true);
                }
            }
        });
        // A floor button selects the floor's first point and scrolls the list to that floor's row,
        // assuming 65 dp per row: a floor at list index 4 scrolls to 260 dp.
        fPointSlidingView.setListener(new SimpleNaviTopView.Listener() {
            @Override
            public void onClickFloorButton(int index) {
                RGFloor floor = fResult.getGuideFloor(index);
                fLastModeChangeRequestTime = System.currentTimeMillis();
                selectPointInfo(floor.getPointInfo(0), true, true);
                fRouteGuidesScrollView.smoothScrollTo(0, fListObjects.indexOf(floor) * UIUtil.pxFromDp(65));
            }

            @Override
            public void onClickListButton() {
                toggleListView();
            }
        });
        fPointSlidingView.setFloorsData(fResult.getGuideFloors());
        fPointSlidingView.selectFloorButton(0, false);
        fMapContainer.setTopView(fPointSlidingView);
        fMapContainer.showTopView(false);

        // The list header always shows total distance and time; the plural floor-move text is
        // added only when the route moves between floors.
        if (fResult.getNumMoveFloors() == 0) {
            fPointSlidingView.setListTopData(UIUtil.getTotalDistanceAndTime(this, fResult.getTotalDistance(), fResult.getTotalTime()), null);
        } else {
            fPointSlidingView.setListTopData(UIUtil.getTotalDistanceAndTime(this, fResult.getTotalDistance(), fResult.getTotalTime()),
                    getResources().getQuantityString(R.plurals.route_move_plural, fResult.getNumMoveFloors(), fResult.getNumMoveFloors()));
        }
    }

    /**
     * Creates the bottom view, the three popups and the arrival dialog. The outdoor popup reuses
     * the bad-signal layout with its message replaced. Every close handler only hides its popup
     * and sets the matching closed-by-user flag, which the tracking callback checks before showing
     * it again.
     */
    protected void initBottomView() {
        fBottomView = new RouteResultMapBottomView(this);
        fMapContainer.setBottomView(fBottomView);
        fMapContainer.showBottomView(false);

        fRerouteView = getLayoutInflater().inflate(R.layout.route_popup_view_confirm_reroute, null);
        fBadSignalView = getLayoutInflater().inflate(R.layout.route_popup_view_bad_signal, null);
        fOutdoorNotiView = getLayoutInflater().inflate(R.layout.route_popup_view_bad_signal, null);

        TextView textView = (TextView) fOutdoorNotiView.findViewById(R.id.TextView_route_popup_view_message);
        textView.setText(R.string.toast_outdoor);

        fArriveDialog = new SearchNearSpotAgreeDialog(this);
        textView = (TextView) fArriveDialog.findViewById(R.id.TextView_search_near_spot_agree_dialog_message);
        textView.setText(R.string.popup_navi_end);

        textView = (TextView) fArriveDialog.findViewById(R.id.TextView_search_near_spot_agree_dialog_cancle);
        textView.setText(R.string.btn_cancle);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fArriveDialogHasClosedByUser = true;
                fArriveDialog.dismiss();
            }
        });
        textView = (TextView) fArriveDialog.findViewById(R.id.TextView_search_near_spot_agree_dialog_near);
        textView.setText(R.string.btn_end);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onCloseRoute();
            }
        });

        fRerouteView.findViewById(R.id.Button_route_popup_reroute).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null start makes reroute name the start with the route_selectlocation string.
                reroute(null);

            }
        });

        fRerouteView.findViewById(R.id.ImageView_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fBreakoutViewHasClosedByUser = true;
                fRerouteView.setVisibility(View.GONE);
            }
        });

        fBadSignalView.findViewById(R.id.ImageView_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fBadSignalViewHasClosedByUser = true;
                fBadSignalView.setVisibility(View.GONE);
            }
        });

        fOutdoorNotiView.findViewById(R.id.ImageView_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fOutdoorNotiViewHasClosedByUser = true;
                fOutdoorNotiView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Stops location, drops the last position event so getPositionTextures and getCurrentAngle
     * stop acting on the old route, and asks the shared builder to reroute from the given name.
     * The new result goes into RGStatic.sRGResult, which the relaunched activity's onCreate reads;
     * a null result returns without relaunching.
     */
    protected void reroute(LocalSearchModels.Message.Result.LocalSearchModel startModel) {
        fLocationManager.stopAll();
        fRerouteView.setVisibility(View.GONE);
        try {
            fLocationManager.getLastLocation().fPositionEvent = null;
            String name;
            if (startModel != null) {
                name = startModel.title;
            } else {
                name = getResources().getString(R.string.route_selectlocation);
            }

            RGStatic.sRGBuilder.reroute(name);
            RGStatic.sRGResult = RGStatic.sRGBuilder.getResult(fRequestRouteType);
            if (RGStatic.sRGResult == null) return;
        } catch (Exception e) {
        }

        // The new route's first floor gives the complex and guide index to open on.
        RGFloor floor = RGStatic.sRGResult.getFloors().get(0);

        Intent intent = getIntent();
        // The relaunch reuses this activity's intent with its flags cleared. "rerouted" changes
        // the Back behaviour, and the current tilt is passed on as "mapTilt".
        intent.setFlags(0);

        if (startModel != null) intent.putExtra("startData", startModel.getParcelable());

        intent.putExtra("rerouted", true);
        intent.putExtra("mapTilt", fMapModel.getTilt());
        intent.putExtra("complexId", floor.getComplexId());
        intent.putExtra("selectedIndex", floor.getGuideIndex());

        MapLoadingController controller = new MapLoadingController(this, intent, true);
        controller.startActivity();
    }

    /**
     * Ends guidance and opens RouteSearchEditActivity with the recent complex, its z-order and the
     * current center, level, tilt and heading, so that screen starts from the same view. CLEAR_TOP
     * with SINGLE_TOP reuses an instance already on the stack.
     */
    private void onCloseRoute() {
        GA.sendEvent("RouteDetail", "mapdelete");

        fLocationManager.stopAll();

        fArriveDialog.dismiss();

        Intent intent = new Intent(this, RouteSearchEditActivity.class);

        ComplexData complex = fMapModel.getRecentComplex();
        intent.putExtra("complexId", complex.getId());
        intent.putExtra("zOrder", complex.getComplexZOrder(fMapModel.getGroupZOrder()));
        intent.putExtra("location", fMapModel.getCenter());
        intent.putExtra("mapLeel", fMapModel.getLevel());
        intent.putExtra("mapTilt", fMapModel.getTilt());
        intent.putExtra("mapHeading", fMapModel.getHeading());
        intent.putExtra("backToMain", true);
        intent.putExtra("destroy_myself", true);
        intent.putExtra("startTracking", true);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Tracking state lives only in fPause; notifyStateChanged lets the location manager react to
     * each change.
     */
    @Override
    protected void stopNipsTracking() {
        fPause = true;
        fLocationManager.notifyStateChanged();
    }

    @Override
    protected boolean isTracking() {
        return !fPause;
    }

    /**
     * Loads the extra position textures after the superclass has set up the position mark.
     */
    protected void initMyPositionMark() {
        super.initMyPositionMark();

        GLContext context = GLContext.getInstance();

        fOutPositionTextures = new GLTexture[]{
                fMapView.getTexture(R.drawable.indoormap_route_point_red_default1),
                fMapView.getTexture(R.drawable.indoormap_route_point_red_default2),
        };
    }

    /**
     * Sets how many guide icons the top view shows for the point's floor and highlights this
     * point's icon.
     */
    private void setGuideIcon(int size, RGPointInfo info) {
        fPointSlidingView.setCountForGuideView(size);
        fPointSlidingView.selectIconForGuideView(info.getIndexOnFloor());
    }

    /**
     * Zeroing the timestamp makes isUpdateMapOnLocationChange true on the very next call.
     */
    protected void notifyToUpdateMapOnLocationChange() {
        fLastModeChangeRequestTime = 0;
    }

    /**
     * Example: after a tap at 10,000 ms, a call at 12,500 gives 2,500 and returns false; a call at
     * 13,001 returns true.
     */
    protected boolean isUpdateMapOnLocationChange() {
        return (System.currentTimeMillis() - fLastModeChangeRequestTime) > 3000;
    }

    /**
     * floorChanged asks for the camera to fit the point's floor, and clicked marks a user action
     * rather than a location update. Location updates are dropped within 3 s of a user action.
     * Clicks always go through, with updateMap forced true so the list scrolls to the point.
     */
    protected void selectPointInfo(RGPointInfo info, boolean floorChanged, boolean clicked) {
        boolean in3DMode = fMapModel.getTilt() > 0;
        boolean updateMap = isUpdateMapOnLocationChange();

        if (!updateMap) {
            if (!clicked) {
                return;
            } else {
                updateMap = true;
            }
        }

        setGuideIcon(info.getFloor().getPointInfoSize(), info);

        fCurrentPoint = info;

        // Only sliding-guide points move the cards; escalator-passing floors have no floor button,
        // so the floor selection is left as it is.
        if (info.isSlidingGuide()) {
            if (!info.getFloor().isEscalatorPassingFloor()) {
                fPointSlidingView.selectFloorButton(info.getFloor().getGuideIndex(), true);
            }
            fPointSlidingView.selectTopGuidePage(info.getSlidingGuideIndex());
        }

        if (fHighlightCell != null) {
            fHighlightCell.setHighlightNumber(false);
        }

        // Works because list rows and fListObjects share indices. Points outside the list, such as
        // each later floor's first point, leave no highlight.
        int index = fListObjects.indexOf(info);
        if (index != -1) {
            fHighlightCell = (SimpleNaviListCell) fRouteGuidesView.getChildAt(index);
            fHighlightCell.setHighlightNumber(true);
        } else {
            fHighlightCell = null;
        }
        if (updateMap) {
            scrollTo();
        }

        // A click on a point at another z-order switches the displayed floor and pauses tracking
        // through onUserAction. In 3D this also forces floorChanged, so the level is recalculated
        // below.
        if (clicked) {
            int floorZOrder = info.getFloor().getComplexZOrder();
            final int groupZOrder = fMapModel.getGroupZOrder();
            if (groupZOrder != floorZOrder) {
                onUserAction();
                fMapModel.setGroupZOrder(floorZOrder);
                if (in3DMode) {
                    floorChanged = true;
                }
            }
        }

        final GLFloatingRenderable marker = info.getMarker();

        {
            // The yield lock is raised while waiting for the map view's lock and lowered once it
            // is held; picking state changes only while the lock is held.
            fMapView.setYieldLock(true);
            synchronized (fMapView.getLock()) {
                fMapView.setYieldLock(false);
                GLMapContext mc = fMapView.getMapContext();

                int gid = info.getGID();
                // Picks are rebuilt only when the point changes. The marker is picked, and a valid
                // gid filters picking to matching gid or store_gid: gid 42 gives "gid = 42 or
                // store_gid = 42". A gid of -1 removes the filter.
                if (fLastPointInfo != info) {
                    fLastPointInfo = info;
                    mc.clearPickedKeys();
                    if (marker != null) {
                        mc.addPickedObject(marker, true);
                    }
                    if (gid != -1) {
                        fMapView.getMapContext().setPickingFilter(SQLHelper.toFilter(String.format("gid = %d or store_gid = %d", gid, gid)));
                    } else {
                        mc.setPickingFilter(null);
                    }
                }
                fMapView.requestRender();
            }
        }

        // The floor's route envelope uses 20 and 50 dp of padding. In 2D a floor change fits the
        // envelope directly. In 3D only the zoom level is taken from it, so tilt and heading stay.
        RGFloor floorOfNewPoint = info.getFloor();
        int paddingPX = UIUtil.pxFromDp(50);
        if (!in3DMode && floorChanged) {
            Envelope invisibleEnvelope = GLHelper.measureRouteViewEnvelope(fMapView, floorOfNewPoint, 20d, paddingPX, paddingPX);
            GLHelper.setToVisible(fMapView, invisibleEnvelope, 0, 0);
        } else {
            if (floorChanged) {
                Envelope invisibleEnvelope = GLHelper.measureRouteViewEnvelope(fMapView, floorOfNewPoint, 20d, paddingPX, paddingPX);
                fMapModel.setLevel(fMapView.getTargetLevel(invisibleEnvelope), false);
            }
            double[] center = info.getPoint();
            // In 2D, or while location updates are suppressed, only clicks move the camera. The
            // last point of a floor guide that passes through other floors always recenters. At
            // density 2 the padding is -50 px, and a null projection triggers an unanimated
            // recenter.
            if (!in3DMode || !updateMap) {
                if (clicked) {
                    if (info.isEndOfFloorGuide() && info.getNumPassingFloors() > 0) {
                        fMapView.stopAnimations();
                        fMapView.changeCenter(center, clicked);
                    } else {
                        // recenter only when the point is outside the padded viewport
                        float viewportPadding = -25 * GLContext.getInstance().getDensity();
                        float[] centerF = fMapView.projectWorld(center, viewportPadding, null);
                        if (centerF == null) {
                            fMapView.stopAnimations();
                            fMapView.changeCenter(center);
                        }
                    }
                }
            } else {
                // update angle
                if (clicked) {
                    fMapView.stopAnimations();
                    fMapView.changeCenter(center);
                    fMapView.changeHeading(info.getAngle());
                } else if (fMyPositionMark != null) {
                    double[] location = fMyPositionMark.getLocation();
                    if (location != null) {
                        fMapView.stopAnimations();
                        fMapView.changeCenter(location);
                        fMapView.changeHeading(getCurrentAngle(info));
                    }
                }
            }
        }

    }

    /**
     * Scrolls the list to the current point's row, or to its floor's row when the point is not in
     * the list. It runs 100 ms later so that work done just before, such as openListView making
     * the list visible, is already in place.
     */
    private void scrollTo() {
        if (fCurrentPoint != null) {
            fHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    int index = fListObjects.indexOf(fCurrentPoint);
                    SimpleNaviListCell cell;

                    if (index != -1) {
                        cell = (SimpleNaviListCell) fRouteGuidesView.getChildAt(index);
                        fRouteGuidesScrollView.smoothScrollTo(0, cell.getTop());
                    } else {
                        index = fListObjects.indexOf(fCurrentPoint.getFloor());
                        if (index != -1) {
                            cell = (SimpleNaviListCell) fRouteGuidesView.getChildAt(index);
                            fRouteGuidesScrollView.smoothScrollTo(0, cell.getTop());
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * Any map change restarts the 5-minute screen-on window. A user gesture in 3D with a known
     * position also counts as a mode change, so location updates stop turning the camera for 3 s.
     */
    @Override
    public void onMapChanged(MapChangeEvent mce) {
        super.onMapChanged(mce);

        fResumeTime = System.currentTimeMillis();

        if (mce.isUserAction() && fMapModel.getTilt() > 0 && fMyPositionMark.getLocation() != null) {
            fLastModeChangeRequestTime = System.currentTimeMillis();
        }

        // zone changed
        if (mce.hasEvent(32)) {
            fBottomView.setZoneName(fMapContainer.getZoneName());
        }
        // floor changed
        if (mce.hasEvent(128)) {
            fBottomView.setFloorName(fMapContainer.getFloorName());
        }
    }

    /**
     * The pending timeout is removed and then run directly, so it runs once now rather than again
     * later.
     */
    @Override
    protected void onCancelTrackingOnPause() {
        fHandler.removeCallbacks(fTimeoutHandler);
        fTimeoutHandler.run();
    }

    @Override
    protected void onCancelTracking() {
        fHandler.removeCallbacks(fTimeoutHandler);
        fTimeoutHandler.run();
        fPause = true;
        fLocationManager.notifyStateChanged();
    }

    /**
     * The timeout runs early only if the progress dialog is up. Clearing fNavigationStarted makes
     * the next startTracking begin a new NIPS session.
     */
    @Override
    protected void stopLocationService() {
        fHandler.removeCallbacks(fTimeoutHandler);
        if (fTrackingProgressDialog.isShowing()) {
            fTimeoutHandler.run();
        }
        fPause = true;
        fNavigationStarted = false;
        fLocationManager.stopAll();
        fLocationManager.notifyStateChanged();
    }

    /**
     * Runs only after the location agreement dialog is accepted. Tracking is unpaused and the
     * reroute popup may show again. The first call starts a NIPS-only navigation session for the
     * current group's data directory and passes 10000 to startNipsTracking. Later calls only show
     * the progress dialog and arm the 6000 ms timeout, while the existing session keeps running.
     */
    @Override
    public void startTracking() {

        checkNeedToShowLocationAgreeDialog(new UserAgreeEventListener() {
            public void onAgree() {
                fBreakoutViewHasClosedByUser = false;
                fPause = false;
                fLocationManager.notifyStateChanged();
                if (!fNavigationStarted) {
                    fNavigationStarted = true;
                    fCheckNextPosition = true;

                    final String groupId = fMapModel.getCurrentGroupData().getId();
                    String path = ChunkDataManager.getInstance().getNBPDir(groupId).getPath();
                    fLocationManager.getNaviCtl().setNipsGrpId(path, groupId);
                    startNipsTracking(new LocationUpdateAction() {

                        @Override
                        public void onUpdate(LineMapLocationManager locationManager, LocationModel locationModel) {
                            if (fTrackingProgressDialog.isShowing()) {
                                fTrackingProgressDialog.dismiss();
                            }

                            // A fix whose complex is outside the loaded group stops everything and
                            // shows the no-location toast instead of guiding.
                            ComplexNode cn = ChunkDataManager.getInstance().getMetadata().getComplexNode(locationModel.fComplexId);

                            if (!groupId.equals(cn.getParent().getId())) {
                                fTrackingProgressDialog.dismiss();
                                fLocationManager.stopAll();
                                fNavigationStarted = false;
                                fPause = true;
                                fLocationManager.notifyStateChanged();
                                UIUtil.showShortToast(RouteResultMapActivity.this, getResources().getString(R.string.popup_no_current));
                            } else {
                                fCheckNextPosition = false;
                                if (fMapContainer != null) {
                                    onMyLocationUpdate(locationModel, false);

                                    // When asked to update the start and none exists yet, the
                                    // first fix in the recent complex becomes a "my location"
                                    // start, and reroute relaunches the screen from it.
                                    if (fUpdateStartModel) {
                                        if (fStartModel == null && locationModel.isInSameComplex(fMapModel.getRecentComplex().getId())) {
                                            LocalSearchModels.Message.Result.LocalSearchModel m = new LocalSearchModels.Message.Result.LocalSearchModel(locationModel);
                                            m.title = getResources().getString(R.string.route_mylocation);
                                            m.localNum = "start";
                                            m.searchObjTitle = "mylocation";
                                            fStartModel = m;
                                            reroute(m);
                                            return;
                                        }
                                    }

                                    // While paused or with my-location off no guidance is applied;
                                    // popups shown for at least 3 s are hidden and treated as
                                    // closed. Example: shown at 1,000 ms, update at 4,500 ms,
                                    // 3,500 ≥ 3,000, so it hides.
                                    if (fPause || !fMapContainer.isMyLocationOn()) {
                                        long t = System.currentTimeMillis();
                                        if (t - fBadSignalViewShowTime >= 3 * 1000 && fBadSignalView.getVisibility() == View.VISIBLE) {
                                            fBadSignalViewHasClosedByUser = true;
                                            fBadSignalView.setVisibility(View.GONE);
                                        }
                                        if (t - fOutdoorNotiViewShowTime >= 3 * 1000 && fOutdoorNotiView.getVisibility() == View.VISIBLE) {
                                            fOutdoorNotiViewHasClosedByUser = true;
                                            fOutdoorNotiView.setVisibility(View.GONE);
                                        }
                                        return;
                                    }

                                    // Updates with no position event or with guide code 0 change
                                    // nothing below.
                                    PositionEvent event = locationModel.fPositionEvent;

                                    if (event != null && event.guideCode != 0) {
                                        // left the route: offer a reroute
                                        if (event.guideCode == 92) {
                                            fOutdoorNotiView.setVisibility(View.GONE);
                                            fBadSignalView.setVisibility(View.GONE);
                                            if (!fBreakoutViewHasClosedByUser) {
                                                fRerouteView.setVisibility(View.VISIBLE);
                                            }
                                        // outdoors
                                        } else if (event.guideCode == 94) {
                                            fRerouteView.setVisibility(View.GONE);
                                            fBadSignalView.setVisibility(View.GONE);
                                            if (!fOutdoorNotiViewHasClosedByUser) {
                                                fOutdoorNotiView.setVisibility(View.VISIBLE);
                                                fOutdoorNotiViewShowTime = System.currentTimeMillis();
                                            }
                                        } else {
                                            // Any other code clears the closed flags, so the
                                            // reroute and outdoor popups can appear again later.
                                            fOutdoorNotiViewHasClosedByUser = false;
                                            fBreakoutViewHasClosedByUser = false;
                                            fRerouteView.setVisibility(View.GONE);
                                            fOutdoorNotiView.setVisibility(View.GONE);
                                            // arrived
                                            if (event.guideCode == 99) {
                                                fBadSignalView.setVisibility(View.GONE);
                                                if (!fArriveDialogHasClosedByUser) {
                                                    fArriveDialog.show();
                                                }
                                            } else if (locationModel.fQulityState == 2) {
                                                if (!fBadSignalViewHasClosedByUser) {
                                                    fBadSignalView.setVisibility(View.VISIBLE);
                                                    fBadSignalViewShowTime = System.currentTimeMillis();
                                                }
                                            } else {
                                                fBadSignalView.setVisibility(View.GONE);
                                            }

                                            // guidePathIndex indexes all floors, not just guide
                                            // floors. A moving-status code targets the floor's
                                            // last point, and any other code targets the point at
                                            // guideIndex. floorChanged compares floor indices, and
                                            // clicked is false, so this is dropped within 3 s of a
                                            // user action.
                                            RGFloor floor = fResult.getFloors().get(event.guidePathIndex);
                                            if (floor != null) {
                                                RGPointInfo nextPoint = null;
                                                if (GuideCode.isMovingStatus(event.guideCode)) {
                                                    nextPoint = floor.getPointInfo(floor.getPointInfoSize() - 1);
                                                } else {
                                                    nextPoint = floor.getPointInfo(event.guideIndex);
                                                }
                                                if (nextPoint != null) {
                                                    boolean floorChanged = false;
                                                    if (fCurrentPoint != null) {
                                                        floorChanged = fCurrentPoint.getFloor().getIndex() != nextPoint.getFloor().getIndex();
                                                    }
                                                    selectPointInfo(nextPoint, floorChanged, false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Left empty; the timeouts are handled by onNipsTimeout and
                        // fTimeoutHandler.
                        @Override
                        public void onTimeout(LineMapLocationManager locationManager) {
                        }

                        // The toast and pause happen only while waiting for the first fix, but the
                        // session always counts as stopped.
                        @Override
                        public void onLocationNotFound(LineMapLocationManager locationManager) {

                            fNavigationStarted = false;
                            if (fCheckNextPosition) {
                                fTrackingProgressDialog.dismiss();
                                UIUtil.showShortToast(RouteResultMapActivity.this, getResources().getString(R.string.popup_no_current));
                                fPause = true;
                                fLocationManager.notifyStateChanged();
                            }
                            fCheckNextPosition = false;
                        }

                        // Pauses when still waiting for the first fix, or when tracking while not
                        // on Wi-Fi. The toast appears only if tracking was active; with
                        // fCheckNextPosition alone and fPause already true, it pauses quietly.
                        @Override
                        public void onNipsTimeout(LineMapLocationManager locationManager) {
                            boolean show = false;

                            if (!fPause) {
                                if (!WifiUtil.isOnWifi(RouteResultMapActivity.this)) {
                                    show = true;
                                }
                            }
                            if (fCheckNextPosition || show) {
                                if (!fPause) {
                                    UIUtil.showShortToast(RouteResultMapActivity.this, getResources().getString(R.string.popup_no_current));
                                }
                                fTrackingProgressDialog.dismiss();
                                fPause = true;
                                fLocationManager.notifyStateChanged();
                            }
                            fCheckNextPosition = false;
                        }

                        @Override
                        public void onCancel(LineMapLocationManager locationManager) {

                            stopLocationService();
                        }

                        @Override
                        public boolean isNipsOnly() {
                            return true;
                        }

                        @Override
                        public boolean isNavigation() {
                            return true;
                        }
                    }, 10000);
                } else {
                    fCheckNextPosition = true;
                    fTrackingProgressDialog.show(getString(R.string.popup_lodg_loc));
                    fHandler.postDelayed(fTimeoutHandler, 6000);
                }
            }

            public void onDisagree() {
                // nothing to do.
            }
        });
    }

    /**
     * Starts tracking on its own when the cached location is a NIPS fix in the complex being
     * loaded, on the selected floor's z-order (or fForceStart is set), and the complex supports
     * NIPS. The tilt from the intent is applied whether or not tracking starts.
     */
    @Override
    protected void onGroupLoaded(ComplexGroupData fLastLoadedGroupData) {
        super.onGroupLoaded(fLastLoadedGroupData);

        int zOrder = fResult.getGuideFloor(fSelectedFloorIndex).getComplexZOrder();
        LocationModel cachedLocation = fLocationManager.getLastLocation();
        if (cachedLocation.isNipsLocation() &&
            cachedLocation.fComplexId.equals(fLoadingComplexId) &&
            (fForceStart || cachedLocation.fComplexZOrder == zOrder)) {
            ComplexNode cn = ChunkDataManager.getInstance().getMetadata().getComplexNode(fLoadingComplexId);
            if (cn.isNipsSupported()) {
                // start tracking
                startTracking();
            }
        }


        fMapModel.setTilt(fNaviTilt, false);
    }

    /**
     * Overridden to do nothing, so the base clearing is skipped and the objects added by loadModel
     * are kept.
     */
    @Override
    protected void clearMap(boolean isContainerChanging) {
        // Do nothing
    }

    /**
     * Adds every floor's route lines and point markers, escalator-passing floors included, since
     * selectPointInfo and getPositionTextures refer to points on all floors. Markers that
     * updateMarker returns as null are skipped.
     */
    public void loadModel() {
        List<String> floorFullNames = new ArrayList<String>();
        List<RGPointInfo> iconInfos;
        List<RGLineInfo> lineInfos;

        for (RGFloor floor : fResult.getFloors()) {
            floorFullNames.add(floor.getName());
            iconInfos = floor.getPointInfos();
            lineInfos = floor.getLineInfos();
            for (RGLineInfo line : lineInfos) {
                fMapView.add(line.getRoutePath());
            }
            for (RGPointInfo pointInfo : iconInfos) {
                GLFloatingRenderable markerInfo = pointInfo.updateMarker(fMapView);
                if (markerInfo != null) {
                    fMapView.add(markerInfo);
                }
            }
        }

    }

    /**
     * NIPS navigation is paused here and resumed in onResume, each time before the superclass
     * step.
     */
    @Override
    public void onPause() {

        fLocationManager.pauseNavi();
        super.onPause();

    }

    /**
     * Resuming restarts the screen-on window and schedules fScreenChecker again.
     */
    @Override
    public void onResume() {
        fResumeTime = System.currentTimeMillis();

        fLocationManager.resumeNavi();
        super.onResume();

        fHandler.postDelayed(fScreenChecker, 5 * 1000);
    }

    /**
     * Location is stopped on every finish, whether from Back, close, reroute or a missing route,
     * and the screen leaves with a fade.
     */
    @Override
    public void finish() {
        fLocationManager.stopAll();
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Order matters: the list views must exist and fListObjects must be filled before
     * initRouteGuidesCell creates one cell per entry.
     */
    @Override
    protected void initLayerView() {
        initRouteGuidesView();
        initDisplayInfos();
        initRouteGuidesCell();
    }

    /**
     * From 2D with a current point, the tilt button switches to 45-degree 3D centered on that
     * point. It faces getCurrentAngle and resets the timestamp so location updates steer the
     * camera at once, and it returns without calling the superclass. Every other tilt or compass
     * tap stamps the time and is passed on.
     */
    @Override
    public boolean onTapContainerButton(MapContainerView mapContainer, int buttonType) {
        switch (buttonType) {
            case R.id.ImageView_map_container_Tilt:
                hideNavi3DGuideView();
                if (fMapModel.getTilt() == 0) {
                    RGPointInfo info = fCurrentPoint;
                    float angle = getCurrentAngle(info);
                    if (info != null) {
                        notifyToUpdateMapOnLocationChange();
                        fMapView.stopAnimations();
                        fMapView.changeCenter(info.getPoint());
                        fMapView.changeHeading(angle);
                        fMapView.changeTilt(45);
                        GA.sendEvent("RouteDetail", "3Don");
                        return true;
                    }
                }
                fLastModeChangeRequestTime = System.currentTimeMillis();
                break;
            case R.id.CompassButton_map_container_Compass:
                fLastModeChangeRequestTime = System.currentTimeMillis();
                break;
            case R.id.tiltBubbleGuideView:
                hideNavi3DGuideView();
                break;
        }

        return super.onTapContainerButton(mapContainer, buttonType);
    }
    @Override
    protected void onCompassTabLogging() {
        GA.sendEvent("RouteDetail", "compass");
    }
    /**
     * Any user map action pauses tracking and restarts the screen-on window.
     */
    @Override
    protected void onUserAction() {
        fPause = true;
        fLocationManager.notifyStateChanged();
        fResumeTime = System.currentTimeMillis();
    }

    /**
     * Hides the bubble for good by saving false; it does nothing once the preference is already
     * off.
     */
    private void hideNavi3DGuideView() {

        if (fShowNavi3DGuideView) {
            fShowNavi3DGuideView = false;
            SharedPreferences.Editor editor = fSharedPreferences.edit();
            editor.putBoolean("showNavi3DGuideView", false);
            editor.commit();

            updateGuideView();
        }
    }

    /**
     * The point's own angle (0 for null) is replaced by the last NIPS heading whenever that
     * location has a position event.
     */
    private float getCurrentAngle(RGPointInfo info) {
        float angle;
        if (info == null) {
            angle = 0f;
        } else {
            angle = info.getAngle();
        }

        LocationModel lastLoc = fLocationManager.getLastLocation();
        PositionEvent ev = lastLoc.fPositionEvent;

        if (lastLoc.isNipsLocation() && ev != null) {
            angle = lastLoc.fHeading;
        }

        return angle;
    }

    /**
     * Builds one cell per list entry, in list order, so child indices match fListObjects. Floor
     * rows and the last row get a bottom margin. Clicks read the cell's tag, select the point (a
     * floor's first point for floor rows), and then close the list.
     */
    private void initRouteGuidesCell() {
        SimpleNaviListCell cell;
        for (int i = 0; i < fListObjects.size(); i++) {

            cell = new SimpleNaviListCell(this);

            boolean bMarginBottom = false;

            final Object o = fListObjects.get(i);

            if (fListObjects.size() == i + 1) {
                bMarginBottom = true;
            } else if (o instanceof RGFloor) {
                bMarginBottom = true;
            }

            if (o instanceof RGPointInfo) {
                final RGPointInfo info = (RGPointInfo) o;
                cell.setData(info, fCurrentPoint == info, bMarginBottom);
            } else {
                final RGFloor floor = (RGFloor) o;
                cell.setData(floor, LocationModelHandler.hasMultiZone(fLoadingComplexId));
            }

            cell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GA.sendEvent("RouteDetail", "taplist");
                    fLastModeChangeRequestTime = System.currentTimeMillis();
                    final SimpleNaviListCell cell = (SimpleNaviListCell) view;
                    Object tag = cell.getTag();

                    if (tag instanceof RGPointInfo) {
                        final RGPointInfo info = (RGPointInfo) tag;
                        selectPointInfo(info, false, true);
                    } else if (tag instanceof RGFloor) {
                        final RGFloor floor = (RGFloor) tag;
                        selectPointInfo(floor.getPointInfo(0), true, true);
                    }

                    toggleListView();
                }
            });

            fRouteGuidesView.addView(cell);
        }
    }

    /**
     * Example with guide floors A (points a0, a1, a2) and B (b0, b1): the list becomes a0, A, a1,
     * a2, B, b1. b0 is absent, so scrollTo falls back to B's row for it.
     */
    private void initDisplayInfos() {

        fListObjects.clear();

        boolean isStart = true;
        List<RGFloor> floors = fResult.getGuideFloors();
        for (RGFloor floor : floors) {
            if (isStart) {
                fListObjects.add(floor.getPointInfo(0));
                isStart = false;
            }

            fListObjects.add(floor);

            List<RGPointInfo> listGuides = floor.getPointInfos();
            for (int i = 1; i < listGuides.size(); i++) {
                final RGPointInfo info = listGuides.get(i);
                fListObjects.add(info);
            }
        }

    }

    /**
     * The scroll view's height is forced to the container height minus the top view, whatever it
     * is given. Its touch listener stamps the mode-change time and returns false, so scrolling
     * still works.
     */
    private void initRouteGuidesView() {

        fRouteGuidesView = new LinearLayout(this);

        fRouteGuidesScrollView = new ScrollView(this) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(fMapContainer.getHeight() - fPointSlidingView.getHeight(), MeasureSpec.EXACTLY));
            }
        };
        fRouteGuidesScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fLastModeChangeRequestTime = System.currentTimeMillis();

                return false;
            }
        });
        fRouteGuidesScrollView.setVisibility(View.GONE);
        fRouteGuidesScrollView.setVerticalFadingEdgeEnabled(false);
        fRouteGuidesScrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fRouteGuidesScrollView.setFillViewport(true);
        fRouteGuidesScrollView.setBackgroundColor(Color.parseColor("#ffffff"));

        fRouteGuidesView.setBackgroundColor(Color.parseColor("#ffffff"));
        fRouteGuidesView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        fRouteGuidesView.setOrientation(LinearLayout.VERTICAL);
        fRouteGuidesScrollView.addView(fRouteGuidesView);
    }

    /**
     * Each of closeListView and openListView checks visibility first, so repeated calls neither
     * log twice nor toggle the header twice.
     */
    private void closeListView() {
        if (fRouteGuidesScrollView.getVisibility() == View.VISIBLE) {
            GA.sendEvent("RouteDetail", "listclose");
            fPointSlidingView.setOpenMenuIcon(false);
            fRouteGuidesScrollView.setVisibility(View.GONE);
            fPointSlidingView.showListTopView(false);
        }
    }

    private void toggleListView() {
        if (fRouteGuidesScrollView.getVisibility() == View.VISIBLE) {
            closeListView();
        } else {
            openListView();
        }
    }

    private void openListView() {
        if (fRouteGuidesScrollView.getVisibility() != View.VISIBLE) {
            GA.sendEvent("RouteDetail", "listopen");
            fPointSlidingView.setOpenMenuIcon(true);
            fRouteGuidesScrollView.setVisibility(View.VISIBLE);
            fPointSlidingView.showListTopView(true);
            scrollTo();
        }
    }

    /**
     * The invalid-position textures are used while paused, for non-NIPS locations, or for fixes
     * older than 10 s: a fix at 100,000 ms read at 111,000 ms is 11,000 ms old and invalid. Guide
     * code 92 uses the out-of-route textures; anything else falls back to the superclass.
     */
    @Override
    protected GLTexture[] getPositionTextures() {
        LocationModel locationModel = fLocationManager.getLastLocation();
        if (fPause
                || !locationModel.isNipsLocation()
                || System.currentTimeMillis() - locationModel.fTime > 10000) {
            return fInvalidPositionTextures;
        }

        if (locationModel != null && locationModel.isNipsLocation()) {
            if (locationModel.fPositionEvent != null) {
                if (locationModel.fPositionEvent.guideCode == 92) {
                    return fOutPositionTextures;
                }
            }
        }

        return super.getPositionTextures();
    }

    /**
     * Selects the selected floor's first point as a non-click, so it is skipped within 3 s of a
     * user action.
     */
    @Override
    protected void onMapUpdated() {
        selectPointInfo(fResult.getGuideFloor(fSelectedFloorIndex).getPointInfo(0), true, false);
        fMapView.requestRender();
    }

    /**
     * Removes the saved preference so the 3D guide bubble shows again.
     */
    @Override
    protected void onRestoreGuideViewStatus() {
        super.onRestoreGuideViewStatus();
        SharedPreferences.Editor editor = fSharedPreferences.edit();
        editor.remove("showNavi3DGuideView");
        editor.commit();

        fShowNavi3DGuideView = true;
        updateGuideView();
    }

    /**
     * On dev builds, adds a Floors submenu listing current floors top to bottom, each item's id
     * being its group z-order plus 10.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;
        super.onPrepareOptionsMenu(menu);

        if(LineMapApplication.isDevVersion()){
            List<Floor> floors = fMapModel.getCurrentFloors();
            if (floors != null) {
                SubMenu floorsSubMenu = menu.addSubMenu("Floors");
                for (int i = floors.size() - 1; i >= 0; i--) {
                    final Floor floor = floors.get(i);
                    floorsSubMenu.add(Menu.FIRST, floor.getGroupZOrder() + 10, Menu.NONE, floor.getName());
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * Any item the superclass does not handle is taken as a floor item: id 12 selects group
     * z-order 2.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!super.onOptionsItemSelected(item)) {
            fMapModel.setGroupZOrder(item.getItemId() - 10);
        }
        return true;
    }
}
