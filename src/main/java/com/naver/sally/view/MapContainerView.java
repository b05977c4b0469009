/*
 * The constructor inflates the layout, wires the buttons, tabs and category views to this object,
 * and starts on the information tab. The activity drives the screen through setters and gets every
 * event back through a MapContainerEventListener. Drawer state lives in three flags,
 * fDrawerInitialized, fPoiLayerMode and fDrawerOpen: updateDrawer turns them into visibilities and
 * moveDrawer animates the change. onLayout feeds the drawer filter and, while monitoring, the map
 * viewport from the positions of the slots and the drawer. initDrawer must run before the drawer
 * can open, and the floor guide setters need the view it creates.
 */
package com.naver.sally.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.map.gl.GLMapView;
import com.naver.map.model.ComplexNode;
import com.naver.map.model.Floor;
import com.naver.map.model.Zone;
import com.naver.map.nml.MapChangeEvent;
import com.naver.map.nml.NMLMap;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.CategoryModelList.CategoryModel;
import com.naver.sally.model.FloorGuidesModel;
import com.naver.sally.model.LocalInfoModel;
import com.naver.sally.model.LocationModel;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.UIUtil;

import java.net.URI;
import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * The whole map screen: the map view with its buttons and guide bubbles, a top and a bottom slot
 * for the activity's own views, the side menu, and the info drawer. The drawer shows either the
 * complex layer (information, floor guide and category pages under a tab row) or the POI layer (a
 * pager of places). Each layer is closed, showing only its tab row or place card, or open.
 */
public class MapContainerView extends RelativeLayout implements View.OnClickListener, ComplexView.ComplexViewListener,
		InfoDrawerFloorGuideView.FloorGuideViewListener, InfoDrawerPoiLayer.InfoDrawerDetailContainerEventListener,
		CategoryListContentView.CategoryListContentViewEventListener, CategoryGridView.CategoryGridViewEventListener,
		MapRotateControlView.MapRotateControlViewEventListener {

	public interface MapContainerEventListener {
		/**
		 * buttonViewId is the id of the tapped button or guide bubble. Returning false lets the
		 * container do its own action: the compass levels the map, the tilt button toggles 3D.
		 */
		boolean onTapContainerButton(MapContainerView mapContainer, int buttonViewId);

		void onFullScreen(MapContainerView mapContainer, boolean fullScreen);

		void onPageChange(LocalSearchModel searchModel, int movePage);

		void onChangedToComplexView();

		void onPoiLayerAdded(LocalSearchModel searchModel);

		void onPoiLayerRemoved(LocalSearchModel searchModel);

		void onStartClick(LocalSearchModel searchModel);

		void onGoalClick(LocalSearchModel searchModel);

		void onRouteClick(LocalSearchModel searchModel);

		void onShareClick(LocalSearchModel searchModel);

		/**
		 * Taps in both the full category list and the quick category grid arrive here, each with
		 * the view that was tapped.
		 */
		void onTapCategoryListContentView(View tapedView, CategoryModel categoryModel);

		void onTapFloorCell(String complexId, String zoneId, FloorGuidesModel.FloorGuide.FloorInfo floorInfo);

		void onClickDrawerRouteButton();

		/**
		 * isClose is true when the drawer came to rest closed; the search model is null in the
		 * complex layer.
		 */
		void onDrawerMoveComplete(boolean isClose, LocalSearchModel currentSearchModel);

		void onRetryInCaseOfErrorInDrawerLayer();

		void onShowMessageInCaseOfException(String message);
	}

	/**
	 * Must be set before any button tap, drawer move or layer switch, since those call it
	 * directly.
	 */
	private MapContainerEventListener fEventListener;

	private GLMapView fMapView;
	private MainMenuView fMainMenuView;
	private View fMapFilterView;
	private ViewGroup fTopView;
	private ViewGroup fBottomView;
	private View fMapControl;
	private CompassButton fCompassButton;
	private TextView fMyLocationButton;
	private TextView fZoneButton;
	private TextView fFloorButton;
	private View fTiltButton;
	private View fInformationButton;
	private View fRouteButton;
	private View fLocationGuideView;
	private View fNipsNotSupportedGuideView;
	private View fTiltGuideView;
	private MapRotateControlView fEasyControllerView;
	private InfoDrawerViewFilter fDrawerFilter;

	private View fDrawer;
	private View fDrawerContent;
	private ImageView fLogo;
	private ViewGroup fComplexPage;
	private ViewGroup fFloorGuidePage;
	private View fCategoryPage;
	private ViewGroup fCategoryErrorView;
	private CategoryListContentView fCategoryListView;
	private CategoryGridView fQuickCategoryView;
	private ViewGroup fPoiPage;
	private ComplexView fComplexView;
	private InfoDrawerFloorGuideView fFloorGuideView;
	private InfoDrawerPoiLayer fPoiLayer;

	/**
	 * While false, onMapChanged leaves the compass needle alone.
	 */
	private boolean fCompassEnabled;
	private boolean fMapViewportMonitoring;
	private boolean fDrawerInitialized;
	/**
	 * Set by initDrawer(true): the first information to arrive opens the drawer on its page.
	 */
	private boolean fOpenInfoOnLoad;
	/**
	 * True while the drawer shows the POI layer; only changeDrawerToPoi and
	 * changeDrawerToComplexInfo change it.
	 */
	private boolean fPoiLayerMode;
	/**
	 * Shared by both layers; each switch of layer resets it to closed.
	 */
	private boolean fDrawerOpen;
	/**
	 * True from the start of a drawer slide until its end.
	 */
	private boolean fChangeAnimation;

	/**
	 * Heading and tilt when the easy controller drag began; each change adds the whole drag to
	 * these, so the map follows the total drag and not the last step.
	 */
	private double fStartHeading;
	private double fStartTilt;

	public MapContainerView(Context context) {
		super(context);
		inflate(context, R.layout.map_container_view, this);

		fMapView = (GLMapView) findViewById(R.id.GLMapView_map_container);
		fMainMenuView = (MainMenuView) findViewById(R.id.MainMenuView_map_container);
		((DrawerLayout) findViewById(R.id.DrawerLayout_map_container)).setDrawerListener(fMainMenuView.getDrawerListener());
		fMapFilterView = findViewById(R.id.View_map_container_MapFilter);
		fTopView = (ViewGroup) findViewById(R.id.FrameLayout_map_container_Top);
		fBottomView = (ViewGroup) findViewById(R.id.FrameLayout_map_container_Bottom);
		fMapControl = findViewById(R.id.Layout_map_container_MapControll);
		fCompassButton = (CompassButton) findViewById(R.id.CompassButton_map_container_Compass);
		fMyLocationButton = (TextView) findViewById(R.id.ImageButton_map_container_MyLocation);
		fZoneButton = (TextView) findViewById(R.id.Button_map_container_Zone);
		fFloorButton = (TextView) findViewById(R.id.Button_map_container_Floor);
		fTiltButton = findViewById(R.id.ImageView_map_container_Tilt);
		fInformationButton = findViewById(R.id.ImageButton_map_container_Information);
		fRouteButton = findViewById(R.id.Button_map_container_Route);
		fLocationGuideView = findViewById(R.id.locationBubbleGuideView);
		fNipsNotSupportedGuideView = findViewById(R.id.TextView_map_container_NipsNotSupported);
		fTiltGuideView = findViewById(R.id.tiltBubbleGuideView);
		fEasyControllerView = (MapRotateControlView) findViewById(R.id.easyControllerView);
		fDrawerFilter = (InfoDrawerViewFilter) findViewById(R.id.InfoDrawerViewFilter_map_container);

		fDrawer = findViewById(R.id.LinearLayout_map_container_Drawer);
		fDrawerContent = findViewById(R.id.LinearLayout_map_container_DrawerContent);
		fLogo = (ImageView) findViewById(R.id.ImageView_map_container_Logo);
		fComplexPage = (ViewGroup) findViewById(R.id.FrameLayout_map_container_ComplexPage);
		fFloorGuidePage = (ViewGroup) findViewById(R.id.FrameLayout_map_container_FloorGuidePage);
		fCategoryPage = findViewById(R.id.LinearLayout_map_container_CategoryPage);
		fCategoryErrorView = (ViewGroup) findViewById(R.id.FrameLayout_map_container_CategoryError);
		fCategoryListView = (CategoryListContentView) findViewById(R.id.CategoryListContentView_map_container);
		fQuickCategoryView = (CategoryGridView) findViewById(R.id.CategoryGridView_map_container);
		fPoiPage = (ViewGroup) findViewById(R.id.FrameLayout_map_container_PoiPage);

		// Every button, guide bubble and tab goes to onClick, which tells them apart by id.
		for (View v : new View[] { fCompassButton, fMyLocationButton, fZoneButton, fFloorButton, fTiltButton,
				fInformationButton, fRouteButton, fLocationGuideView, fTiltGuideView,
				findViewById(R.id.Button_map_container_TabInfo), findViewById(R.id.Button_map_container_TabFloorGuide),
				findViewById(R.id.Button_map_container_TabCategory) }) {
			v.setOnClickListener(this);
		}
		fEasyControllerView.setEventListener(this);
		fCategoryListView.setEventListener(this);
		fQuickCategoryView.setEventListener(this);
		// The information tab starts selected, so the first tap on it toggles the drawer instead
		// of selecting it.
		selectPage(R.id.Button_map_container_TabInfo);
	}

	public void setEventListener(MapContainerEventListener listener) {
		fEventListener = listener;
	}

	public GLMapView getMapView() {
		return fMapView;
	}

	public MainMenuView getMainMenuView() {
		return fMainMenuView;
	}

	public View getFloorButton() {
		return fFloorButton;
	}

	/**
	 * The view that the floor choice dims the map with.
	 */
	public View getMapFilterView() {
		return fMapFilterView;
	}

	/**
	 * While monitoring, each layout gives the map the viewport between the top slot and the bottom
	 * controls or drawer. Activities that place their own views set it themselves.
	 */
	public void setMapViewportMonitoring(boolean monitoring) {
		fMapViewportMonitoring = monitoring;
	}

	public void requestLayoutMapView() {
		fMapView.requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The filter gets the drawer's top, or 0 while the drawer is gone, and alpha 0.5 while the
		// drawer is open, else 0.
		fDrawerFilter.setWidth(getWidth());
		fDrawerFilter.setSkinTop(fDrawer.getVisibility() == VISIBLE ? fDrawer.getTop() : 0);
		fDrawerFilter.setDraewerAlpha(fDrawerOpen ? 0.5f : 0);
		fDrawerFilter.invalidate();

		// Skipped until the map has a height, since the viewport is cut from it.
		if (fMapViewportMonitoring && fMapView.getHeight() > 0) {
			int top = fTopView.getVisibility() == VISIBLE ? fTopView.getBottom() : 0;
			int bottom = fMapView.getHeight();
			// The viewport ends at the highest top among the visible bottom views. On a map 1000
			// high, with controls at 900, the drawer at 700 and the top slot ending at 100, the
			// viewport gets y 300 and height 600.
			for (View v : new View[] { fMapControl, fBottomView, fDrawer }) {
				if (v.getVisibility() == VISIBLE) {
					bottom = Math.min(bottom, v.getTop());
				}
			}
			// The viewport's y counts from the bottom of the view.
			fMapView.setViewport(0, fMapView.getHeight() - bottom, fMapView.getWidth(), bottom - top);
		}
	}

	public void onMapChanged(MapChangeEvent mce) {
		NMLMap map = mce.getMap();
		// The needle follows heading and tilt only while the compass is enabled; the tilt button
		// is marked whenever the map is tilted at all.
		if (fCompassEnabled) {
			fCompassButton.setAngle(map.getHeading(), map.getTilt());
		}
		fTiltButton.setSelected(map.getTilt() > 0);

		Floor floor = map.getCurrentFloor();
		// Without a current floor, the button keeps its last name.
		if (floor != null) {
			fFloorButton.setText(floor.getName());
		}

		// Floor colours and zones follow the map only after initDrawer has made the floor guide.
		if (fFloorGuideView != null) {
			fFloorGuideView.setCurrentFloorColor(floor);
			fFloorGuideView.updateCurrentFloorColor();
			Zone zone = map.getRecentZone();
			// A zone change is passed on as the zone's node from the chunk metadata, looked up by
			// the zone's id.
			if (mce.hasEvent(MapChangeEvent.ZONE_CHANGED) && zone != null) {
				fFloorGuideView.changeZoneByMapChange(ChunkDataManager.getInstance().getMetadata().getZoneNode(zone.getId()));
			}
		}
	}

	// Buttons

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.Button_map_container_TabInfo:
		case R.id.Button_map_container_TabFloorGuide:
		case R.id.Button_map_container_TabCategory:
			// The current tab toggles the drawer; another tab shows its page in the open drawer.
			if (v.isSelected()) {
				toggleDrawer();
			} else {
				selectPage(id);
				openDrawer();
			}
			break;
		// Taps on retry come from the error pages built by showErrorPage.
		case R.id.retry:
			fEventListener.onRetryInCaseOfErrorInDrawerLayer();
			break;
		case R.id.Button_map_container_Route:
			fEventListener.onClickDrawerRouteButton();
			break;
		// Other buttons go to the listener first; only the compass and tilt button fall back to
		// their own actions, and the rest do nothing here.
		default:
			if (!fEventListener.onTapContainerButton(this, id)) {
				if (id == R.id.CompassButton_map_container_Compass) {
					fMapView.changeHeading(0);
					fMapView.changeTilt(0);
				} else if (id == R.id.ImageView_map_container_Tilt) {
					// A map at tilt 0 tilts to 45; any other tilt goes back to 0.
					fMapView.changeTilt(fMapView.getModel().getTilt() == 0 ? 45 : 0);
				}
			}
		}
	}

	public void setEnabledCompassButton(boolean enabled) {
		fCompassEnabled = enabled;
		// Enabling does not show the button again; it only lets the angle updates resume.
		if (!enabled) {
			fCompassButton.setVisibility(GONE);
		}
	}

	public void setEnabledMyLocationButton(boolean enabled) {
		fMyLocationButton.setVisibility(enabled ? VISIBLE : GONE);
	}

	public boolean isVisibleMyLocationButton() {
		return fMyLocationButton.getVisibility() == VISIBLE;
	}

	/**
	 * The selected state doubles as the on flag that isMyLocationOn reads.
	 */
	public void setOnMyLocationButton(boolean on) {
		fMyLocationButton.setSelected(on);
	}

	public boolean isMyLocationOn() {
		return fMyLocationButton.isSelected();
	}

	public void setEnabledInformationButton(boolean enabled) {
		fInformationButton.setVisibility(enabled ? VISIBLE : GONE);
	}

	public void setEnabledFloorButton(boolean enabled) {
		fFloorButton.setEnabled(enabled);
	}

	/**
	 * Marks the floor button while the floor choice is open.
	 */
	public void setOpenFloorButton(boolean open) {
		fFloorButton.setSelected(open);
	}

	/**
	 * Reads back whatever the button shows, which onMapChanged sets from the current floor.
	 */
	public String getFloorName() {
		return fFloorButton.getText().toString();
	}

	public void setZoneName(String name) {
		fZoneButton.setText(name);
	}

	public String getZoneName() {
		return fZoneButton.getText().toString();
	}

	public void disableZoneButton() {
		fZoneButton.setEnabled(false);
	}

	public void setShowTilt(boolean show) {
		fTiltButton.setVisibility(show ? VISIBLE : GONE);
	}

	public void setFloatingRouteButton(boolean show) {
		fRouteButton.setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * Hides the zone and floor bar, for screens that show their own bottom view instead.
	 */
	public void hideBottomMapControlContainer(boolean animate) {
		if (animate) {
			fMapControl.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_out_bottom));
		}
		fMapControl.setVisibility(GONE);
	}

	// Guide bubbles

	public void showLocationGuideView() {
		fLocationGuideView.setVisibility(VISIBLE);
	}

	public void hideLocationGuideView(boolean animate) {
		hideGuideView(fLocationGuideView, animate);
	}

	/**
	 * Shows the easy controller fixed in its middle, as a guide to it.
	 */
	public void showEasyControllerGuideView() {
		fEasyControllerView.setGuideMode(true);
	}

	/**
	 * With animate, the controller fades out as after a drag; without, it disappears at once.
	 */
	public void hideEasyControllerGuideView(boolean animate) {
		if (fEasyControllerView.isGuideMode()) {
			fEasyControllerView.setGuideMode(false);
		}
		if (!animate) {
			fEasyControllerView.setVisible(false);
		}
	}

	public void setNipsNotSupported(boolean notSupported) {
		fNipsNotSupportedGuideView.setVisibility(notSupported ? VISIBLE : GONE);
	}

	public void hideNipsNotSupportedGuideView() {
		fNipsNotSupportedGuideView.setVisibility(GONE);
	}

	public void showNavi3DGuideView() {
		fTiltGuideView.setVisibility(VISIBLE);
	}

	public void hideNavi3DGuideView() {
		fTiltGuideView.setVisibility(GONE);
	}

	private void hideGuideView(View guideView, boolean animate) {
		// The fade plays only for a bubble that was showing; a hidden one just stays gone.
		if (animate && guideView.getVisibility() == VISIBLE) {
			guideView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
		}
		guideView.setVisibility(GONE);
	}

	// Easy controller: a horizontal drag turns the map, a vertical one tilts it.

	@Override
	public void onStart(MapRotateControlView view, MotionEvent event) {
		// The start of a drag is reported as a tap on the controller by its id, and the answer is
		// ignored.
		fEventListener.onTapContainerButton(this, view.getId());
		fStartHeading = fMapView.getModel().getHeading();
		fStartTilt = fMapView.getModel().getTilt();
	}

	/**
	 * At density 2, a drag of 200 px across and 200 px down is 100 dp: heading start + 100, tilt
	 * start + 50.
	 */
	@Override
	public void onChange(MapRotateControlView view, MotionEvent event, float distanceX, float distanceY, float distX, float distY) {
		// One degree of heading and half a degree of tilt per dp dragged.
		fMapView.changeHeading(fStartHeading + distanceX / UIUtil.density(), 0, true);
		fMapView.changeTilt(fStartTilt + distanceY / UIUtil.density() / 2, 0, true);
	}

	@Override
	public void onEnd(MapRotateControlView view, MotionEvent event) {
	}

	// Top and bottom slots

	public void setTopView(View view) {
		// A slot holds one view at a time; setting a new one drops the old one.
		fTopView.removeAllViews();
		fTopView.addView(view);
	}

	public void showTopView(boolean animate) {
		showSlot(fTopView, animate, R.anim.push_from_top);
	}

	public void setBottomView(View view) {
		fBottomView.removeAllViews();
		fBottomView.addView(view);
	}

	public void showBottomView(boolean animate) {
		showSlot(fBottomView, animate, R.anim.pull_in_bottom);
	}

	private void showSlot(View slot, boolean animate, int animation) {
		slot.setVisibility(VISIBLE);
		if (animate) {
			slot.startAnimation(AnimationUtils.loadAnimation(getContext(), animation));
		}
	}

	// Drawer state

	/**
	 * Shows the drawer closed on the complex layer. With openInfo, the information page opens as
	 * soon as its data is set.
	 */
	public void initDrawer(boolean openInfo) {
		fOpenInfoOnLoad = openInfo;
		// This floor guide is the one that setFloorGuideModel, serFloorGuideErrorPage and
		// onMapChanged use, so initDrawer must come before them.
		fFloorGuideView = new InfoDrawerFloorGuideView(getContext());
		fFloorGuideView.setEventListener(this);
		fFloorGuidePage.addView(fFloorGuideView);
		fDrawerInitialized = true;
		// The drawer now shows, and stays closed, since fDrawerOpen is untouched.
		updateDrawer();
	}

	public boolean isDrawerinitialized() {
		return fDrawerInitialized;
	}

	public boolean isComplexLayerMode() {
		// Before initDrawer both modes report false.
		return fDrawerInitialized && !fPoiLayerMode;
	}

	public boolean isPoiLayerMode() {
		return fDrawerInitialized && fPoiLayerMode;
	}

	public boolean isLayerOpen() {
		return fDrawerOpen;
	}

	public boolean isComplexLayerOpen() {
		return isComplexLayerMode() && fDrawerOpen;
	}

	public boolean isPoiLayerOpen() {
		return isPoiLayerMode() && fDrawerOpen;
	}

	public boolean isChangeAnimation() {
		return fChangeAnimation;
	}

	public int getDrawerHeight() {
		// Reads 0 before initDrawer, while the drawer is gone.
		return fDrawer.getVisibility() == VISIBLE ? fDrawer.getHeight() : 0;
	}

	public void toggleDrawer() {
		if (fDrawerOpen) {
			closeDrawer();
		} else {
			openDrawer();
		}
	}

	public void openDrawer() {
		// Opening waits for initDrawer; both methods do nothing when the drawer is already in the
		// asked state, so no slide or event repeats.
		if (fDrawerInitialized && !fDrawerOpen) {
			fDrawerOpen = true;
			moveDrawer();
		}
	}

	public void closeDrawer() {
		if (fDrawerOpen) {
			fDrawerOpen = false;
			moveDrawer();
		}
	}

	/**
	 * Shows the places of the list in the closed drawer, on the one at index. Moving to it is
	 * reported as a page change.
	 */
	public void changeDrawerToPoi(List<LocalSearchModel> list, int index) {
		// The POI layer is made once, on first use, and kept for later lists.
		if (fPoiLayer == null) {
			fPoiLayer = new InfoDrawerPoiLayer(getContext());
			fPoiLayer.setInfoDrawerDetailContainerEvent(this);
			fPoiPage.addView(fPoiLayer);
			// The layer sizes its pager to the current card after each change of page or state.
			fPoiLayer.findViewById(R.id.HorizontalSlidingView_infodrawer_detail_viewPager).addOnLayoutChangeListener(
					new OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
							updatePoiPageHeight();
						}
					});
		}
		fPoiLayerMode = true;
		// A switch always lands closed, so only the current card shows.
		fDrawerOpen = false;
		// The drawer is closed here, so the height update inside reads the pager's height rather
		// than the current place.
		updateDrawer();
		fPoiLayer.setData(list);
		fPoiLayer.updatedData(list, index);
		// The listener gets the layer's current place after the data has been set.
		fEventListener.onPoiLayerAdded(fPoiLayer.getCurrentSearchModel());
	}

	public void changeDrawerToComplexInfo() {
		// Only acts in POI mode; the current place is read before the switch so onPoiLayerRemoved
		// can name it.
		if (fPoiLayerMode) {
			LocalSearchModel searchModel = fPoiLayer.getCurrentSearchModel();
			fPoiLayerMode = false;
			fDrawerOpen = false;
			updateDrawer();
			fEventListener.onPoiLayerRemoved(searchModel);
			fEventListener.onChangedToComplexView();
		}
	}

	private void updateDrawer() {
		// The tab row shows only in the complex layer, the drawer content only while that layer is
		// open, and the POI page whenever in POI mode.
		fDrawer.setVisibility(fDrawerInitialized ? VISIBLE : GONE);
		findViewById(R.id.LinearLayout_map_container_DrawerTabs).setVisibility(fPoiLayerMode ? GONE : VISIBLE);
		fDrawerContent.setVisibility(!fPoiLayerMode && fDrawerOpen ? VISIBLE : GONE);
		fPoiPage.setVisibility(fPoiLayerMode ? VISIBLE : GONE);
		if (fPoiLayerMode) {
			fPoiLayer.changeDrawerState(fDrawerOpen);
			updatePoiPageHeight();
		}
	}

	/**
	 * The place page is as high as the current card when closed, and as the place's details when
	 * open; the rest of the layer is cut off.
	 */
	private void updatePoiPageHeight() {
		View pager = fPoiLayer.findViewById(R.id.HorizontalSlidingView_infodrawer_detail_viewPager);
		// Open takes the place's fSlidingHeight; closed takes the pager's layout height, and the
		// height > 0 test leaves the page alone when that is wrap_content or match_parent, both
		// negative.
		int height = fDrawerOpen ? fPoiLayer.getCurrentSearchModel().fSlidingHeight : pager.getLayoutParams().height;
		ViewGroup.LayoutParams params = fPoiPage.getLayoutParams();
		// Params are set only when the height changes, since setLayoutParams requests a new
		// layout.
		if (height > 0 && params.height != height) {
			params.height = height;
			fPoiPage.setLayoutParams(params);
		}
	}

	/**
	 * Slides the drawer from its old top to its new one, then reports where it came to rest.
	 */
	private void moveDrawer() {
		// The old height is read before the visibilities change; measuring again gives the new
		// height without waiting for layout.
		int from = fDrawer.getHeight();
		updateDrawer();
		fDrawer.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		// The offset is new height minus old, so the drawer starts where its top was: growing from
		// 200 to 600 starts 400 px lower and slides up to 0.
		TranslateAnimation animation = new TranslateAnimation(0, 0, fDrawer.getMeasuredHeight() - from, 0);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fChangeAnimation = false;
				// fDrawerOpen is read at the end, so a toggle during the slide is reported with
				// its latest state.
				fEventListener.onDrawerMoveComplete(!fDrawerOpen, fPoiLayerMode ? fPoiLayer.getCurrentSearchModel() : null);
			}
		});
		// The flag rises before the slide, and onFullScreen fires as it starts, not as it ends.
		fChangeAnimation = true;
		fDrawer.startAnimation(animation);
		fEventListener.onFullScreen(this, fDrawerOpen);
	}

	private void selectPage(int tabId) {
		// Exactly one tab is selected and only its page shows; onClick uses the selection to
		// choose between toggling and switching.
		findViewById(R.id.Button_map_container_TabInfo).setSelected(tabId == R.id.Button_map_container_TabInfo);
		findViewById(R.id.Button_map_container_TabFloorGuide).setSelected(tabId == R.id.Button_map_container_TabFloorGuide);
		findViewById(R.id.Button_map_container_TabCategory).setSelected(tabId == R.id.Button_map_container_TabCategory);
		fComplexPage.setVisibility(tabId == R.id.Button_map_container_TabInfo ? VISIBLE : GONE);
		fFloorGuidePage.setVisibility(tabId == R.id.Button_map_container_TabFloorGuide ? VISIBLE : GONE);
		fCategoryPage.setVisibility(tabId == R.id.Button_map_container_TabCategory ? VISIBLE : GONE);
	}

	// Drawer data

	/**
	 * info is the complex's LocalInfoModel, or the error of its request, which shows the error
	 * page.
	 */
	public void setInfoData(Object info, Zone zone, String complexId) {
		fComplexPage.removeAllViews();
		if (info instanceof LocalInfoModel) {
			fComplexView = new ComplexView(getContext());
			fComplexView.setEventListener(this);
			fComplexView.setModel((LocalInfoModel) info);
			fComplexPage.addView(fComplexView);
		} else {
			fComplexView = null;
			showErrorPage(fComplexPage);
		}

		// The pending open is used once and only in the complex layer; while a POI list shows, it
		// stays pending for the next data.
		if (fOpenInfoOnLoad && !fPoiLayerMode) {
			fOpenInfoOnLoad = false;
			selectPage(R.id.Button_map_container_TabInfo);
			openDrawer();
		}
	}

	public LocalInfoModel getCurrentComplexInfoModel() {
		// Null while the info page shows an error, or before any info has been set.
		return fComplexView == null ? null : fComplexView.getModel();
	}

	public void setFloorGuideModel(FloorGuidesModel model, LocationModel locationModel, ComplexNode complexNode) {
		fFloorGuideView.setModel(model, locationModel, complexNode);
		// The logo follows the floor guide for the location's zone, when the model has one.
		FloorGuidesModel.FloorGuide floorGuide = model.getFloorGuideByZoneId(locationModel.fZoneId);
		if (floorGuide != null) {
			changeLogoImage(floorGuide.zone_image_path);
		}
	}

	public void serFloorGuideErrorPage() {
		fFloorGuideView.setErrorPage();
	}

	/**
	 * All categories, for the category page.
	 */
	public void setCategoryModel(CategoryModelList categoryModels) {
		// Good data clears an earlier error page and shows the list again.
		fCategoryErrorView.removeAllViews();
		fCategoryListView.setVisibility(VISIBLE);
		fCategoryListView.setCategoryModels(categoryModels);
	}

	public void setCategoryErrorPage() {
		// The list is hidden while the error page sits in its own container.
		fCategoryListView.setVisibility(GONE);
		showErrorPage(fCategoryErrorView);
	}

	/**
	 * The quick categories, shown above all categories.
	 */
	public void setCategoryModels(CategoryModelList categoryModels) {
		fQuickCategoryView.setCategoryModelList(categoryModels);
	}

	private void showErrorPage(ViewGroup page) {
		page.removeAllViews();
		// Each error page's retry button comes back to onClick, which asks the listener to retry.
		inflate(getContext(), R.layout.error_page_view, page).findViewById(R.id.retry).setOnClickListener(this);
	}

	// Events of the drawer's pages

	@Override
	public void showLogo() {
		// The logo shows only once an image has been loaded into it.
		if (fLogo.getDrawable() != null) {
			fLogo.setVisibility(VISIBLE);
		}
	}

	@Override
	public void hideLogo() {
		fLogo.setVisibility(GONE);
	}

	@Override
	public boolean getLogoVisibility() {
		return fLogo.getVisibility() == VISIBLE;
	}

	@Override
	public void changeLogoImage(String path) {
		// An empty or null path leaves the current logo as it is.
		if (!TextUtils.isEmpty(path)) {
			// The listener lets the load go ahead at every step and makes the logo visible just
			// before loading; failures are ignored.
			UIUtil.loadImage(fLogo, null, URI.create(path), 360, new UIUtil.LoadingListener() {
				@Override
				public boolean onRejected() {
					return true;
				}

				@Override
				public boolean beforeStart() {
					return true;
				}

				@Override
				public boolean beforeLoading() {
					fLogo.setVisibility(VISIBLE);
					return true;
				}

				@Override
				public void onException() {
				}
			}, true);
		}
	}

	// Nothing calls these four: the pages have no shadow and no progress of their own.
	@Override
	public void showShadow() {
	}

	@Override
	public void hideShadow() {
	}

	@Override
	public void showTransparentProgressDialog(AsyncTask task) {
	}

	@Override
	public void dissmissTransparentProgressDialog() {
	}

	@Override
	public void retry() {
		// A retry from a drawer page goes the same way as the error page's button.
		fEventListener.onRetryInCaseOfErrorInDrawerLayer();
	}

	@Override
	public void onTapCell(String complexId, String zoneId, FloorGuidesModel.FloorGuide.FloorInfo floorInfo) {
		fEventListener.onTapFloorCell(complexId, zoneId, floorInfo);
	}

	@Override
	public void onTapCategoryListContentView(CategoryListContentView view, CategoryModel categoryModel) {
		fEventListener.onTapCategoryListContentView(view, categoryModel);
	}

	@Override
	public void onTapCategoryItem(CategoryGridView view, CategoryModel categoryModel) {
		// Taps in the quick grid go out through the same callback as the full list.
		fEventListener.onTapCategoryListContentView(view, categoryModel);
	}

	@Override
	public void onPageChange(LocalSearchModel searchModel, int movePage) {
		fEventListener.onPageChange(searchModel, movePage);
		// A new page may have a card of another height, so the page is resized after the listener
		// has run.
		updatePoiPageHeight();
	}

	@Override
	public void onPageClick(int position) {
		// A tap on a place card opens or closes the drawer.
		toggleDrawer();
	}

	@Override
	public void detailViewUpdated() {
		// Changed details can change the open height.
		updatePoiPageHeight();
	}

	@Override
	public void onStartClick(LocalSearchModel searchModel) {
		fEventListener.onStartClick(searchModel);
	}

	@Override
	public void onGoalClick(LocalSearchModel searchModel) {
		fEventListener.onGoalClick(searchModel);
	}

	@Override
	public void onShareClick(LocalSearchModel searchModel) {
		fEventListener.onShareClick(searchModel);
	}

	@Override
	public void onSetRouteClick(InfoDrawerPoiLayer infoDrawerPoiLayer, LocalSearchModel searchModel) {
		// Only the place is passed on, not the layer.
		fEventListener.onRouteClick(searchModel);
	}

	@Override
	public void onShowMessageInCaseOfException(String message) {
		fEventListener.onShowMessageInCaseOfException(message);
	}
}
