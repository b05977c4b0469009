/*
 * Hosts the indoor map screen: it reads the launching intent or deep-link URI into loading fields,
 * builds the map view and its overlays, loads a complex group in the background, and then
 * positions the camera and opens the bottom drawer. After loading, user taps, drawer callbacks,
 * floor selection and map change events all route through shared selection state
 * (fSelectedLocalNum, fSelectedSearchModel, fSelectedMarker, picking filter). clearMap resets that
 * state. Location tracking feeds onMyLocationUpdate, which moves the position mark and may follow
 * it with the camera unless the user acted recently. Route, search and category screens are
 * started from here with the current LocationModel.
 */
package com.naver.sally.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLHelper;
import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLMapView;
import com.naver.map.gl.GLPickListener;
import com.naver.map.gl.GLPickable;
import com.naver.map.gl.GLRelativeImageManager;
import com.naver.map.gl.GLTexture;
import com.naver.map.gl.floating.GLFacingImage;
import com.naver.map.gl.floating.GLFacingText;
import com.naver.map.gl.floating.GLMarker;
import com.naver.map.gl.floating.GLPerspectiveFacingImage;
import com.naver.map.model.BuildingNode;
import com.naver.map.model.ComplexData;
import com.naver.map.model.ComplexGroupData;
import com.naver.map.model.ComplexNode;
import com.naver.map.model.Floor;
import com.naver.map.model.Node;
import com.naver.map.model.RepresentivePosition;
import com.naver.map.model.Zone;
import com.naver.map.model.ZoneNode;
import com.naver.map.nml.MapChangeEvent;
import com.naver.map.nml.MapChangeListener;
import com.naver.map.nml.NMLMap;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.util.SQLHelper;
import com.naver.sally.LineMapApplication;
import com.naver.sally.LineMapConstant;
import com.naver.sally.data.CategoryDataManager;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.data.Metadata;
import com.naver.sally.dialog.AnchorDialog;
import com.naver.sally.dialog.FloorSelectDialog;
import com.naver.sally.dialog.LineMapProgressDialog;
import com.naver.sally.dialog.SearchNearSpotAgreeDialog;
import com.naver.sally.ga.GA;
import com.naver.sally.gl.GLCustomFacingImage;
import com.naver.sally.location.LineMapLocationManager;
import com.naver.sally.location.LocationUpdateAction;
import com.naver.sally.location.UserAgreeEventListener;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.CategoryModelList.CategoryModel;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.FloorGuidesModel;
import com.naver.sally.model.FloorGuidesModel.FloorGuide.FloorInfo;
import com.naver.sally.model.LocalInfoModel;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.model.LocationModel;
import com.naver.sally.task.RequestCategoryListTask;
import com.naver.sally.task.RequestFloorGuidesTask;
import com.naver.sally.task.RequestInfo;
import com.naver.sally.task.RequestLocalInfoTask;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.GLDefaultInputHandler;
import com.naver.sally.util.GLGroupControl;
import com.naver.sally.util.GetLocalInfo;
import com.naver.sally.util.MapChangeHandler;
import com.naver.sally.util.NMLFactory;
import com.naver.sally.util.ShareLocation;
import com.naver.sally.util.UIUtil;
import com.naver.sally.util.function.NameDpLocaleSingle;
import com.naver.sally.view.MainMenuView;
import com.naver.sally.view.MainTopView;
import com.naver.sally.view.MapContainerView;
import com.naver.sally.view.OnSlidingListener;
import com.naver.sally.view.SearchResultMapCategoryTopView;
import com.naver.sally.view.SlidingDrawer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * Activity that is also the listener for its own container view, floor dialog, map model, drawer,
 * top views and menu. onCreate sets the call order: loadIntent fills the fLoading* fields,
 * initContents builds views, and loadGroup consumes those fields once the group data is ready.
 */
public class DefaultMapActivity extends BaseActivity implements MapContainerView.MapContainerEventListener, FloorSelectDialog.FloorSelectDialogEventListener, MapChangeListener, OnSlidingListener, MainTopView.MainTopViewEventListener,
		SearchResultMapCategoryTopView.SearchResultMapCategoryTopViewEventListener, MainMenuView.MainMenuViewEventListener {
	public final static String TAG = DefaultMapActivity.class.getSimpleName();

	/**
	 * Set from EXTRA_USE_LONG_TAB_PICKING, default true, and handed to GLDefaultInputHandler when
	 * the handler is built in initMap.
	 */
	protected boolean fUseLongTabPicking;

	/**
	 * When false, single taps stop before any POI selection and no pick listener is registered, so
	 * auto-zoom on pick never runs.
	 */
	protected boolean fUsePOIPicking;

	private GLDefaultInputHandler fDefaultMapHandler;

	public static final String EXTRA_USE_LONG_TAB_PICKING = "useLongTabPicking";

	public static final String EXTRA_USE_POI_PICKING = "usePoiPicking";

	/**
	 * One-shot flag: onMapUpdated zooms to the current zone's bounds once, then clears it. Cleared
	 * early by a deep link, an explicit level extra, or search results, so those camera settings
	 * are not overridden.
	 */
	protected boolean fAutoZoomToZone = true;

	protected boolean fSignalMark = false;

	private SharedPreferences fSharedPreferences;

	/**
	 * intent loading data via intent
	 */
	protected String fLoadingGroupId;

	protected String fLoadingComplexId;

	/**
	 * -1 means "no floor given"; onGroupLoaded then falls back to the zone's default complex
	 * z-order.
	 */
	protected int fLoadingComplexZOrder = -1;

	/**
	 * -1 means "not given" here and for heading and tilt below; onGroupLoaded only applies values
	 * other than -1.
	 */
	protected double fLoadingLevel = -1;

	/**
	 * Map center from the "location" extra; null lets onGroupLoaded pick a representative position
	 * of the zone instead.
	 */
	protected double[] fLoadingCenter;

	/**
	 * One-shot: the first pick callback after a search load fits the level to the picked POIs,
	 * then clears it. Quick result mode never sets it because zoomToSearchResult handles the
	 * camera.
	 */
	protected boolean fAutoZoomOnNextPick = false;

	/**
	 * Results filtered to the loading complex and, when one is selected, sorted around it; indexes
	 * into this list are cached in fIndexOfLocalNums.
	 */
	private final List<LocalSearchModel> fSearchResults = new ArrayList<LocalSearchModel>();

	/**
	 * Reverse lookup from localNum to position in fSearchResults; rebuilt after every sort and
	 * cleared with the list, otherwise selectNewLocalNum would open the wrong page.
	 */
	private final Map<String, Integer> fIndexOfLocalNums = new HashMap<String, Integer>();

	/**
	 * True only when the loaded group has search results to show as pins.
	 */
	protected boolean fMultiPinMode;

	protected String fLoadingBuildingId;

	/**
	 * Model behind the current selection; cleared by clearMap and read by moveToSelection and
	 * updateTopView.
	 */
	private LocalSearchModel fSelectedSearchModel;

	/**
	 * Marker drawn with the big pin texture; Marker.getLayerOrder compares against it to lift the
	 * selected pin.
	 */
	private GLMarker fSelectedMarker;

	/**
	 * Result pins keyed by localNum, filled by markSearchResultPOIs and removed together in
	 * clearSearchResults.
	 */
	private Map<String, GLMarker> fResultMarkers = new HashMap<String, GLMarker>();

	protected String fLoadingZoneId;

	private String fSelectedLocalNum;

	private double fLoadingHeading;

	private double fLoadingTilt;

	private CategoryModel fCategoryModel;

	/**
	 * Last group z-order seen, used by onMapChanged to detect a floor change and clear the
	 * selection.
	 */
	private int fLastZOrder;

	protected MainTopView fMainTopView;

	protected SearchResultMapCategoryTopView fCategoryTopView;

	protected LineMapProgressDialog fProgressDialog;

	protected FloorSelectDialog fFloorSelectDialog;

	protected NMLMap fMapModel;

	protected MapContainerView fMapContainer;

	protected GLMapView fMapView;

	private Uri fSchemeData;
	/**
	 * Pin for a location shared through a deep link; removed by clearMap, back press or a long
	 * tap.
	 */
	private GLMarker fShareMarker;

	/**
	 * Set once the first layout pass finishes; loadGroup waits on it before calling onMapUpdated.
	 */
	protected boolean fMapLaidOut;
	
	private boolean fShowListButton;
	
	private boolean fIsRouteStart;
	
	/**
	 * Set while paging through results so the floor change caused by moveToSelection does not
	 * clear the selection in onMapChanged; a floor picked in the dialog resets it.
	 */
	private boolean fFlicking;

	/**
	 * When true the touch handler ignores all map touches.
	 */
	private boolean fBlockMapTouch;

	/**
	 * Subclasses can clear this so onCreate skips map loading entirely.
	 */
	protected boolean fLoadMap = true;
	
	protected boolean fMapViewportMonitoring = true;
	/**
	 * Non-null puts the screen in search mode (isSearchMode), which changes the top bar and back
	 * behavior.
	 */
	private String fQuery; 
	
	/**
	 * Both guide flags come from preferences and are persisted as false once the user dismisses
	 * the guide.
	 */
	private boolean fShowLocationGuideView;

	private boolean fShowEasyControllerGuideView;
	
	/**
	 * Set after the first onMapUpdated so onResume only restores tracking once a map exists.
	 */
	private boolean fCheckTrackingOnResume = false;

	private boolean fQRCodeMode = false;

	/**
	 * localNum last shown on the information page; used to avoid reloading the same page.
	 */
	private String fCurrentInformationLocalNum = null;
	/**
	 * Cache of downloaded local info per localNum, kept for the life of the activity.
	 */
	private HashMap<String,LocalInfoModel> localInfoModelHash=new HashMap<String,LocalInfoModel>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without chunk data there is nothing to show, so the activity closes before touching any
        // view.
        if (!checkChunkData()) {
        	finish();
        } else if (fLoadMap) {
        	// Must run first: initContents reads fSchemeData and fSelectedLocalNum, and loadGroup
        	// reads fLoadingGroupId.
        	loadIntent();
            initContents();
            loadGroup();
            
            loadCategoryList();

            // Polls on the UI handler, reposting itself until the map view has no pending layout,
            // then marks the map as laid out.
            fHandler.post(new Runnable() {

				@Override
				public void run() {
					if (fMapView.isLayoutRequested()) {
						fHandler.post(this);
					} else {
			            updateMapLayout();
					}
				}
            	
            });

        }
    }
    
	@Override
	public final void onStart() {
		super.onStart();
		// The first screen view is sent from updateMapLayout; later starts resend only once the
		// map is laid out.
		if (fMapLaidOut) {
			GA.sendView(this);
		}
	}

    /**
     * Marks the map ready for loadGroup's wait loop and reports the screen view with the current
     * complex.
     */
    protected void updateMapLayout() {
    	fMapLaidOut = true;
    	GA.setComplex(fMapModel);
        GA.sendView(this);
	}

	@Override
    protected void onNewIntent(Intent intent) {
    	// Decides whether the new intent can reuse this instance: reuse needs a loaded complex, no
    	// URI data, and the same complex group as now. Otherwise the intent is relaunched and this
    	// instance finishes.
    	fBackToMain = intent.getBooleanExtra("backToMain", false);
    	
   		Metadata meta = ChunkDataManager.getInstance().getMetadata();
    	
    	boolean newInstance;
    	String searchCode = intent.getStringExtra("searchCode");
    	String loadingGroupId;
    	if (searchCode != null) {
    		Node searchNode = meta.getNodeByLocalNum(searchCode);
    		// A search code that is not in the metadata leaves the current map unchanged.
    		if (searchNode == null) return;
    		loadingGroupId = searchNode.getGroupId();
    	} else {
    		String zoneId = intent.getStringExtra("zoneId");
        	String complexId = intent.getStringExtra("complexId");

    		if (zoneId != null) {
    			ZoneNode zoneNode = meta.getZoneNode(zoneId);
    			// A zone id overrides complexId; the complex is the zone's grandparent node.
    			complexId = zoneNode.getParent().getParent().getId();
    		}

        	ComplexNode complexNode = meta.getComplexNode(complexId);
    		loadingGroupId = complexNode.getParent().getId();
    	}
    	
    	ComplexData complex = fMapModel.getRecentComplex();
    	if (complex != null && intent.getData() == null && fLoadingGroupId != null && fLoadingGroupId.equals(loadingGroupId)) {
    		newInstance = false;
    	} else {
    		newInstance = true;
    	}

    	if (newInstance) {
    		// restart the activity with the new intent
    		intent.setFlags(0);
        	startActivity(intent);
        	finish();
    	} else {
            clearMap(true);

    		// Missing extras default to the current map values, so each comparison below only
    		// changes what the intent actually asks for.
    		int complexZOrder = intent.getIntExtra("zOrder", 
    				complex.getComplexZOrder(fMapModel.getGroupZOrder()));
    		// Intents carry a complex-level z-order; the map works in group z-order, so it is
    		// converted first.
    		int groupZOrder = complex.getGroupZOrder(complexZOrder);
    		if (fMapModel.getGroupZOrder() != groupZOrder) {
    			fMapModel.setGroupZOrder(groupZOrder);
    		}

    		double[] center = intent.getDoubleArrayExtra("location");
    		if (center != null) {
    			fMapModel.setCenter(center, false);
    		}

    		double level = intent.getDoubleExtra("mapLeel", fMapModel.getLevel());
    		if (fMapModel.getLevel() != level) {
    			fMapModel.setLevel(level, false); 
    		}

    		double tilt = intent.getDoubleExtra("mapTilt", fMapModel.getTilt());
    		if (fMapModel.getTilt() != tilt) {
    			fMapModel.setTilt(tilt, false); 
    		}

    		double heading = intent.getDoubleExtra("mapHeading", fMapModel.getHeading());
    		if (fMapModel.getHeading() != heading) {
    			fMapModel.setHeading(heading, false); 
    		}

    	}
    }

	/**
	 * The GL view is resumed before the base class so any work in super.onResume sees a live
	 * surface.
	 */
	@Override
	protected void onResume() {
		if (fMapView != null) {
			fMapView.onResume();
		}

		super.onResume();
		
        // Both checks request the same map layout, so it runs at most twice here.
        if (fMapContainer != null && fMapContainer.isPoiLayerOpen()) {
        	fMapContainer.requestLayoutMapView();
        }
        
        if (fMapContainer != null && fMapContainer.isPoiLayerMode()) {
			fMapContainer.requestLayoutMapView();
		}

        // Restarts the 10 second hold in isUpdateMapOnLocationChange so tracking does not recenter
        // right after returning.
        if (fQuickResultMode) {
        	fLastUserActionTime = System.currentTimeMillis();
       	}

        if (fCheckTrackingOnResume) {
			updateTrackingState();
        }
        

        // Lets listeners refresh the location button state after the pause.
        fLocationManager.notifyStateChanged();
	}
	
	/**
	 * Hook for subclasses to stop tracking from being restored in updateTrackingState.
	 */
	protected boolean isTrackingUpdateAvailable() {
		return true;
	}
	
	/**
	 * Restarts tracking only if it was on at the last pause and the last known location is on the
	 * floor now shown.
	 */
	private void updateTrackingState() {
		if (fMapModel == null|| !isTrackingUpdateAvailable()) return;

        boolean lastTrackingEnabled = fSharedPreferences.getBoolean("lastTrackingEnabled", false);

    	if (lastTrackingEnabled) {
			ComplexData cd = fMapModel.getRecentComplex();
			if (cd != null 
					&& fLocationManager.getLastLocation().isInSameFloor(cd.getId(), cd.getComplexZOrder(fMapModel.getGroupZOrder()))) {
				startTracking();
			}
    	}
	}
	
	@Override
	protected void onDestroy() {
		if (fMapView != null) {
			fMapView.onDestroy();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
        // Tracking state is saved before the GL view pauses; updateTrackingState reads it back on
        // the next resume.
        SharedPreferences.Editor editor = fSharedPreferences.edit();
        editor.putBoolean("lastTrackingEnabled", isTracking());
        editor.commit();

		if (fMapView != null) {
			fMapView.onPause();
		}

		super.onPause();
	}

	@Override
	protected MainTopView getMainTopView() {
		return fMainTopView;
	}

    /**
     * Reads preferences and the intent into fields; it touches no views, so it can run before
     * initContents.
     */
    protected void loadIntent() {
    	fSharedPreferences = getSharedPreferences("DefaultMapActivity", MODE_PRIVATE);
    	fShowLocationGuideView = fSharedPreferences.getBoolean("showLocationGuideView", true);
    	fShowEasyControllerGuideView = fSharedPreferences.getBoolean("showEasyControllerGuideView", true);
    	
    	Intent intent = getIntent(); 
    	fQuickResultMode = intent.getBooleanExtra("zoomToAllResults", false);
    	
    	// Quick result mode frames all results at once, so the camera must not jump to one
    	// selection.
    	if(fQuickResultMode){
    		fMoveToSelection = false;
    		fDrawerOpenedByUser = true;
    	}
    	
    	fClearMapOnBack = intent.getBooleanExtra("clearDefaultMapOnBack", false);
		fBackToNewCategoryList = intent.getBooleanExtra("backToNewCategoryList", false);
    	fBackToMain = intent.getBooleanExtra("backToMain", false);
        fShowListButton = intent.getBooleanExtra("isList", false);
        fUseMarker = intent.getBooleanExtra("useMarker", fUseMarker);
        fIsRouteStart = intent.getBooleanExtra("isStart", false);
        fUseLongTabPicking = intent.getBooleanExtra(EXTRA_USE_LONG_TAB_PICKING, true);
        fUsePOIPicking = intent.getBooleanExtra(EXTRA_USE_POI_PICKING, true);
        
        fQuery = intent.getStringExtra("query");
        Metadata meta = ChunkDataManager.getInstance().getMetadata();
        
        // check for Scheme call.
        fSchemeData = intent.getData();
        // Deep-link URIs carry ids as query parameters; a deep link also stops any location
        // updates and makes back return to the main screen.
        if (fSchemeData != null) {
        	fLoadingGroupId = fSchemeData.getQueryParameter("complexGroupId");
        	fLoadingComplexId = fSchemeData.getQueryParameter("complexId");
        	fLoadingZoneId = fSchemeData.getQueryParameter("zoneId");
        	fAutoZoomOnNextPick = false;
        	fAutoZoomToZone = false;
        	fBackToMain = true;
        	fLocationManager.stopAll();
        	
        	String localNum = fSchemeData.getQueryParameter("localNum");
        	// Only a link with neither localNum nor ccoords opens the information view once
        	// loading finishes.
        	if (localNum == null) {
        		String ccoords = fSchemeData.getQueryParameter("ccoords"); 
        		if (ccoords == null) {
                	fOpenInformationViewOnLoad = true;
        		}
        	}
        	
        } else {
    		String loadingLocalNum = intent.getStringExtra("searchCode");
    		if (loadingLocalNum != null) {
    			Node searchNode = meta.getNodeByLocalNum(loadingLocalNum);
				// An unknown search code leaves every fLoading* field unset and skips the rest of
				// this method.
				if (searchNode == null) return;
				
        		fLoadingZoneId = searchNode.getZoneId();
				fLoadingBuildingId = searchNode.getBuildingId();
				fLoadingComplexId = searchNode.getComplexId();
				fLoadingGroupId = searchNode.getGroupId();
    		} else {
	    		String zoneId = intent.getStringExtra("zoneId");
	        	String complexId = intent.getStringExtra("complexId");

	    		if (zoneId != null) {
	    			fLoadingZoneId = zoneId;
	    			ZoneNode zoneNode = meta.getZoneNode(zoneId);
	    			fLoadingBuildingId = zoneNode.getBuildingId();
	    			complexId = zoneNode.getComplexId();
	    		}

	        	// Without a zone the complexId extra is needed here, since its node supplies the
	        	// group id to load.
	        	ComplexNode complexNode = meta.getComplexNode(complexId);
	        	fLoadingComplexId = complexNode.getId();
	    		fLoadingGroupId = complexNode.getGroupId();
    		}
        		
        	// Each extra defaults to -1, the "not given" marker checked in onGroupLoaded.
        	fLoadingComplexZOrder = intent.getIntExtra("zOrder", -1);
        	fLoadingLevel = intent.getDoubleExtra("mapLeel", -1);
        	fLoadingTilt = intent.getDoubleExtra("mapTilt", -1);
        	fLoadingHeading = intent.getDoubleExtra("mapHeading", -1);
        	fLoadingCenter = intent.getDoubleArrayExtra("location");
        	if (fLoadingLevel != -1) {
        		fAutoZoomToZone = false;
        	}
        }
        
        boolean startTracking = intent.getBooleanExtra("startTracking", false);
        // Tracking is only requested on complexes whose metadata reports NIPS support.
        if (startTracking && meta.getComplexNode(fLoadingComplexId).isNipsSupported()) {
        	fStartTracking = true;
        } else {
        	fStartTracking = false;
        }
        
        LocalSearchModels searchModels = intent.getParcelableExtra("searchResultPlaceModels");
        LocalSearchModel searchModel = intent.getParcelableExtra("localSearchModel");
        if(searchModel != null){
        	fSelectedSearchModel = searchModel;
        	fSelectedLocalNum = searchModel.localNum;
        }

    	if (searchModels != null) {
    		// An explicit isList extra wins; otherwise search results turn the list button on.
    		if (!intent.hasExtra("isList")) {
    			fShowListButton = true;
    		}
        	fAutoZoomToZone = false;
        	if (!fQuickResultMode) {
            	fAutoZoomOnNextPick = true;
        	}
    		
	        fSearchResults.clear();
	        int size = searchModels.size();
	        for (int i = 0; i < size; i++) {
	        	LocalSearchModel m = searchModels.getModel(i);
	        	// Results from other complexes are dropped, since only one complex's pins are
	        	// drawn.
	        	if (fLoadingComplexId.equals(m.complexId)) {
	        		fSearchResults.add(m);
	        	}
	        }
	        
	        // With no preselected item the first result becomes the selection.
	        if (fSelectedLocalNum == null && fSearchResults != null && fSearchResults.size() >0){
	        	fSelectedSearchModel = fSearchResults.get(0);
	        }
	        
	        if(fSelectedSearchModel != null){
	        	fSelectedLocalNum = fSelectedSearchModel.localNum;
	        	
                // The map opens on the selected result's floor.
                fLoadingComplexZOrder = fSelectedSearchModel.zOrder;
                // Order: the selected result first, then by floor distance from it, then the upper
                // floor on a tie, then plain distance. Example with selected zOrder 3: zOrders 4
                // and 2 both differ by 1, dz1=1 > dz2=-1 gives -1, so floor 4 sorts before floor
                // 2.
                Collections.sort(fSearchResults, new Comparator<LocalSearchModel>() {
				      public int compare(LocalSearchModel lhs, LocalSearchModel rhs) {
				    	  int comp;
				    	  if (lhs.localNum.equals(fSelectedLocalNum)) {
				    		  comp = -1;
				    	  } else if (rhs.localNum.equals(fSelectedLocalNum)) {
				    		  comp = 1;
				    	  } else {
					        int dz1 = lhs.zOrder - fSelectedSearchModel.zOrder;
					        int dz2 = rhs.zOrder - fSelectedSearchModel.zOrder;
					        int adz1 = Math.abs(dz1);
					        int adz2 = Math.abs(dz2);
					        if (adz1 < adz2) {
					      	  comp = -1;
					        } else if (adz1 > adz2) {
					      	  comp = 1;
					        } else {
					      	  comp = 0;
					        }
	
				    		if (comp == 0) {
				    			// by zorder
						        if (dz1 > dz2) {
						             comp = -1;
						        } else if (dz1 < dz2) {
						             comp = 1;
						        } else {
						        	comp = 0;
						        }
				    		}
				    		
				    		if (comp == 0) {
				    			// by distance
				    			double dx = fSelectedSearchModel.mapX - lhs.mapX;
				    			double dy = fSelectedSearchModel.mapY - lhs.mapY;
				    			double dist1 = Math.sqrt(dx * dx + dy * dy);

				    			dx = fSelectedSearchModel.mapX - rhs.mapX;
				    			dy = fSelectedSearchModel.mapY - rhs.mapY;
				    			double dist2 = Math.sqrt(dx * dx + dy * dy);

				    			comp = Double.compare(dist1, dist2);
				    		}
				    	  }
				    	  
				    	  return comp;
				      }
				});
	        }

	        // Index rebuilt after sorting so each localNum points to its sorted position.
	        fIndexOfLocalNums.clear();
	        int numResults = fSearchResults.size();
	        for (int i = 0; i < numResults; i++) {
	        	LocalSearchModel m = fSearchResults.get(i);
	        	fIndexOfLocalNums.put(m.localNum, i);
	        }
    	}
    	
    	// Without a link or selection the drawer shows the information page.
    	if(fSchemeData == null && fSelectedLocalNum == null) {
    		fOpenInformationViewOnLoad = true;
    	}
    	
		fCategoryModel = intent.getParcelableExtra("categoryModel");
    }

    protected void initContents() {
    	// Guarded so content is built once; each init step below depends on the container created
    	// by initMapContainer.
    	if (fMapContainer == null) {
            initProgressBar();
            initMapContainer();
            // Must precede initMyPositionMark and initMapControls, which need fMapView and the
            // container's controls.
            initMap();
            initTopView();
            initBottomView();
            initDrawer();
            initLayerView();
            initMyPositionMark();
            initMapControls();
            initMainMenuView();

            setContentView(fMapContainer);
    	}	
	}


	protected void initDrawer() {
		// Same condition as the information view rule in loadIntent: the drawer starts in
		// information mode only when nothing is selected.
		if(fSchemeData == null && fSelectedLocalNum == null) {
			fMapContainer.initDrawer(true);
        } else {
        	fMapContainer.initDrawer(false);
        }
	}

	protected void loadDrawer() {
		loadDrawer(false);
	}
	/**
	 * Loads the floor guide, information page and category list for the zone at the map center. On
	 * an error retry it clears the cached localNum so updateInformationPage is forced to reload.
	 */
	protected void loadDrawer(boolean isErrorRetry) {
        LocationModel fReceiveLocationModel = getLocationModel();

        Metadata meta = ChunkDataManager.getInstance().getMetadata();
        // Requires a recent complex and zone, so it only runs after onGroupLoaded has set the
        // group data.
        ZoneNode zoneNode = meta.getZoneNode(fReceiveLocationModel.fZoneId);
        String fLocalNum = meta.getSearchTargetNode(zoneNode).getLocalNum();
        String fZoneId = zoneNode.getId();
        
        setFloorPage(fLocalNum,fZoneId);
        
        if(isErrorRetry){
        	Zone recentZone = fMapModel.getRecentZone();
        	Node searchTargetNode = meta.getSearchTargetNode(meta.getNode(recentZone.getId()));
        	fCurrentInformationLocalNum = null;
			updateInformationPage(searchTargetNode);
        } else {
        	updateInformationPage(meta.getSearchTargetNode(zoneNode));
        }
        
        requestCategoryListSearch();
	}

	/**
	 * Fetches categories for the current location off the UI thread; an empty list leaves the
	 * drawer unchanged, any non-list result shows the error page.
	 */
	public void requestCategoryListSearch() {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Object doInBackground(Void... params) {
				return RequestCategoryListTask.execute(LineMapConstant.CategorySearchType.TOTAL,
						getLocationModel());
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof CategoryModelList) {
					CategoryModelList categoryModels = (CategoryModelList)result;
					if (categoryModels != null && categoryModels.size() > 0) {
						fMapContainer.setCategoryModel((CategoryModelList)result);
					}
				} else {
					fMapContainer.setCategoryErrorPage();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	
	/**
	 * Downloads floor guides for the given localNum; results other than FloorGuidesModel or
	 * ErrorModel are ignored.
	 */
	public void setFloorPage(String fLocalNum,String fZoneId) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Object doInBackground(Void... params) {
				return RequestFloorGuidesTask.execute(fLocalNum);
			}

			@Override
			protected void onPostExecute(Object result) {
				
				if (result instanceof FloorGuidesModel) {
					FloorGuidesModel model = (FloorGuidesModel)result;
					LocationModel locationModel = getLocationModel();
					Metadata meta = ChunkDataManager.getInstance().getMetadata();
				    ComplexNode complexNode = meta.getComplexNode(locationModel.fComplexId);
					fMapContainer.setFloorGuideModel(model,locationModel,complexNode);
				} else if (result instanceof ErrorModel) {
					fMapContainer.serFloorGuideErrorPage();
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	
	/**
	 * Shows the cached LocalInfoModel when present; otherwise downloads it and caches only a
	 * successful result. Any result, including an error object, is passed to setInfoData.
	 */
	public void updateInformationPage(Node searchTargetNode) {
		final String localNum = searchTargetNode.getLocalNum();
		
		
		if(fCurrentInformationLocalNum == null || fCurrentInformationLocalNum != localNum){
			fCurrentInformationLocalNum = localNum;
			LocalInfoModel localInfoModel = localInfoModelHash.get(localNum);
			if(localInfoModel != null){
				fMapContainer.setInfoData(localInfoModel,fMapModel.getRecentZone(),fLoadingComplexId);
			} else {
				
				new AsyncTask<Void, Void, Object>() {
					@Override
					protected void onPreExecute() {
					}
		
					@Override
					protected Object doInBackground(Void... params) {
						return RequestLocalInfoTask.execute(localNum);
					}
		
					@Override
					protected void onPostExecute(Object result) {
						if (result instanceof LocalInfoModel) {
							LocalInfoModel localInfoModel = (LocalInfoModel)result;
							localInfoModelHash.put(localNum, localInfoModel);
						} 
						fMapContainer.setInfoData(result,fMapModel.getRecentZone(),fLoadingComplexId);
					}
		
					@Override
					protected void onCancelled() {
						super.onCancelled();
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	/**
	 * A back press on the progress dialog cancels the attached task and closes the activity, since
	 * the map cannot be used without its group data.
	 */
	protected void initProgressBar() {
    	fProgressDialog = new LineMapProgressDialog(this);
        fProgressDialog.setTransparentBackground();
        fProgressDialog.setEventListener(new LineMapProgressDialog.LineMapProgressDialogEventListener() {

			@Override
			public void onDismiss(LineMapProgressDialog dialog, boolean causeBackPress) {

		    	if (causeBackPress) {
		    		AsyncTask task = fProgressDialog.getAsyncTask();
		    		if (task != null) {
		    			task.cancel(true);
		    		}
		    		
		            finish();
		    	}
				
			}
        	
        });
	}

	protected void onSetStart(LocalSearchModel m) {
		moveToRouteSearch(m, true);
	}
	
	protected void onSetGoal(LocalSearchModel m) {
		moveToRouteSearch(m, false);
	}
	
	/**
	 * Passes the picked place, current location, complex, zone and group z-order to route editing.
	 * Activities from a deep link skip the clear-top flags.
	 */
	private void moveToRouteSearch(LocalSearchModel m, boolean isStart){
		Intent intent = new Intent();

        intent.setClass(this, RouteSearchEditActivity.class);
        intent.putExtra("backClassName", getClass().getName());
        intent.putExtra("localSearchModel",
        		m.getParcelable());
        intent.putExtra("receiveLocationModel", 
        		getLocationModel());
        intent.putExtra("isStart", 
        		isStart);
        intent.putExtra("complexId", fMapModel.getRecentComplex().getId());
        intent.putExtra("zoneId",fMapModel.getRecentZone().getId());
        intent.putExtra("zOrder",fMapModel.getGroupZOrder());
        
        if (fSchemeData == null) {
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        
        startActivityForResult(intent, 998);
	}

	

    /**
     * Returns the localized name from the shared name evaluator, or null for a null feature, a
     * null value or any exception.
     */
    public String getTitle(Feature feature) {
    	String title = null;
    	if (feature != null) {
	    	try {
				Object obj = sNameDP.evaluate(feature, null);
				if (obj != null) {
					title = obj.toString();
				}
			} catch (Exception e) {}
    	}
    	return title;
    }
    
    /**
     * Created once and shared by all instances.
     */
    private static final NameDpLocaleSingle sNameDP = new NameDpLocaleSingle();

    /**
     * Loads the group named by fLoadingGroupId in the background while the progress dialog is
     * shown.
     */
    private void loadGroup() {
		new AsyncTask<String, Void, ComplexGroupData>() {
			@Override
		    protected void onPreExecute() {
		    	fProgressDialog.setAsyncTask(this);
		    	fProgressDialog.show();
		    }
			
			@Override
			protected ComplexGroupData doInBackground(String... params) {
				return ChunkDataManager.getInstance().loadComplexGroupData(params[0]);
			}

			@Override
		    protected void onPostExecute(ComplexGroupData cd) {
				onGroupLoaded(cd);
				
				loadDrawer();
				// onMapUpdated needs a laid-out map with a ready surface and no pending viewport
				// change; until then the check reposts itself on the handler, and the progress
				// dialog stays up.
				if (fMapLaidOut && fMapView.isSurfaceChanged() && !fMapView.isViewportRequested()) {
					onMapUpdated();
					fProgressDialog.dismiss();
				} else {
				    fHandler.post(new Runnable() {
				    	@Override
				    	public void run() {
				    		if (fMapLaidOut && fMapView.isSurfaceChanged() && !fMapView.isViewportRequested()) {
							   onMapUpdated();
							   fProgressDialog.dismiss();
				    		} else {
				    			fHandler.post(this);
				    		}
				    	}
				    });
				}
		    }
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fLoadingGroupId);
	}

    @Override
    protected boolean isContentInitialized() {
    	return fMapContainer != null;
    }
    
    /**
     * Applies the loading fields or deep-link parameters to the map model, then sets the group
     * data. Change events are muted meanwhile so listeners never see a half-configured map.
     */
    protected void onGroupLoaded(ComplexGroupData cd) {
    	cd.getZones();
    	Metadata metadata = ChunkDataManager.getInstance().getMetadata();

    	fMapModel.setFireEvent(false);
    	
    	ComplexData complex = null;
    	String complexInfoString = null;
    	String floorInfoString = null;
    	if (fSchemeData != null) {
    		String complexId = fSchemeData.getQueryParameter("complexId");

    		// Integer.MIN_VALUE marks a missing zOrder parameter; a present one must parse as an
    		// int.
    		int zOrder = Integer.MIN_VALUE;
			String zOrderString = fSchemeData.getQueryParameter("zOrder");
			if (!TextUtils.isEmpty(zOrderString)) {
				zOrder = Integer.parseInt(zOrderString);
			}

			Zone zone = null;
			if (complexId != null) {

				complex = cd.getComplex(complexId);
				zone = complex.getDefaultZone();
			}

	    	ZoneNode zoneNode = metadata.getZoneNode(zone.getId());
	    	
            if (zOrder != Integer.MIN_VALUE) {
            	fMapModel.setGroupZOrder(zOrder);
            } else {
            	fMapModel.setGroupZOrder(complex.getGroupZOrder(zoneNode.getDefaultComplexZOrder()));
            }
    		
			String ccoordsString = fSchemeData.getQueryParameter("ccoords");
            String headingString = fSchemeData.getQueryParameter("heading");
            String tiltString = fSchemeData.getQueryParameter("tilt");
			String zoomString = fSchemeData.getQueryParameter("zoom");
            
            // A full camera is given only when ccoords, heading, tilt and zoom are all present;
            // ccoords must hold at least two comma-separated numbers. The level is fixed at 21
            // here.
            if (ccoordsString != null && headingString != null && tiltString != null && zoomString != null) {
            	String[] ccoords = ccoordsString.split(",");
            	double x = Double.parseDouble(ccoords[0]);
            	double y = Double.parseDouble(ccoords[1]);
            	fMapModel.setCenter(new double[] { x, y, 0 }, false);

            	double heading = Double.parseDouble(headingString);
            	fMapModel.setHeading(heading, false);
            	double tilt = Double.parseDouble(tiltString);
            	fMapModel.setTilt(tilt, false);
            	double level = 21;
            	fMapModel.setLevel(level, false);
            	
            	final String localNum = fSchemeData.getQueryParameter("localNum");
            	// A shared place: select it, highlight it through the picking filter and load its
            	// details; a link with no localNum just gets a share pin.
            	if (!TextUtils.isEmpty(localNum)) {
            		fUseMarker = false;
            		fDrawerOpenedByUser = true;
            		final LocalSearchModel searchModel = new LocalSearchModel();
            		searchModel.localNum = localNum;
            		searchModel.complexId = complexId;
            		searchModel.mapX = x;
            		searchModel.mapY = y;
            		searchModel.zOrder = zOrder;
            		
    				clearMap(false, true);
            		
            		GLMapContext mc = fMapView.getMapContext();
            		
            		// The localNum must be numeric, as parseInt throws on anything else.
            		mc.setPickingFilter(SQLHelper.toFilter(String.format("local_num ='%s'", Integer.parseInt(localNum))));
            		mc.repaint();
            		
        			new AsyncTask<Void, Void, Object>() {
        				@Override
        					protected void onPreExecute() {
        			    	fTransparentProgressDialog.setAsyncTask(this);
        			    	fTransparentProgressDialog.show();
        			    }
        				
        				@Override
        				protected Object doInBackground(Void... params) {
        					return RequestLocalInfoTask.execute(localNum);
        				}

        				@Override
        					protected void onPostExecute(Object result) {
        					fTransparentProgressDialog.dismiss();
        					if (result instanceof LocalInfoModel) {
        						LocalInfoModel localInfoModel = (LocalInfoModel)result;
        						searchModel.addLocalInfoModelAttribute(localInfoModel);
        						
        						fSelectedSearchModel = searchModel;
        						fSelectedSearchModel.detailInfo = localInfoModel;
        						fSelectedLocalNum = localNum;
        						// The drawer switches to the place page only after details arrive;
        						// the link's detail=true then opens the detail view.
        						showPoiLayer(Collections.singletonList(searchModel), 0);

        			            searchModel.isLoading = false;
        						
    							String detailString = fSchemeData.getQueryParameter("detail");
    							if (detailString != null && detailString.equalsIgnoreCase("true")) {
	    							openDetailView();
	    						}
        					}else if(result instanceof ErrorModel){
        						ErrorModel errorModel = (ErrorModel) result;
        						showMessageInCaseOfException(errorModel.displayMessage, fMainTopView);
        					}
        				}
        			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 
            	} else {
                	fShareMarker = new GLMarker();

                	GLTexture texture = fMapView.getTexture(R.drawable.indoormap_multi_pin_big_2);
                	fShareMarker.setNormalTexture(texture);
                	fShareMarker.setHighlightedTexture(texture);
                	fShareMarker.setLocation(new double[] { x, y, 0 });
                	fShareMarker.setAnchorX(0.5f);
                	fShareMarker.setAnchorY(1f);
                	fShareMarker.setGroupZOrder(zOrder);

                	fMapView.add(fShareMarker);
            	}
            } else {
				// Without camera parameters the map centers on the zone's representative position
				// nearest the group bounding box center.
				Coordinate c = cd.getBoundingBox().centre();
            	double[] center = new double[] { c.x, c.y, 0 };
            	RepresentivePosition rp = zone.getRepresentivePosition(fMapModel.getGroupZOrder(), center);
				if (rp != null) {
                	fMapModel.setCenter(rp.getLocation(), false);
				}
				complexInfoString = fSchemeData.getQueryParameter("complexInfo");
				floorInfoString = fSchemeData.getQueryParameter("floorInfo");
            }
    	} else {
    		Zone zone = null;
			// Priority: zone, then building (its first child zone), then complex (its default
			// zone).
			if (fLoadingZoneId != null) {
				zone = cd.getZone(fLoadingZoneId);
				complex = cd.getComplex(zone.getComplexId());
			} else if (fLoadingBuildingId != null) {
    			BuildingNode buildingNode = metadata.getBuildingNode(fLoadingBuildingId);
    			complex = cd.getComplex(buildingNode.getComplexId());
				zone = cd.getZone(buildingNode.getChildren().get(0).getId());
    		} else if (fLoadingComplexId != null) {
				complex = cd.getComplex(fLoadingComplexId);
				zone = complex.getDefaultZone();
    		}

	    	ZoneNode zoneNode = metadata.getZoneNode(zone.getId());

	    	// An explicit floor is converted to group z-order; otherwise the zone's default floor
	    	// is used.
	    	if (fLoadingComplexZOrder != -1) {
            	fMapModel.setGroupZOrder(complex.getGroupZOrder(fLoadingComplexZOrder));
			} else {
            	fMapModel.setGroupZOrder(complex.getGroupZOrder(zoneNode.getDefaultComplexZOrder()));
	    	}

	    	if (fLoadingLevel != -1) {
            	fMapModel.setLevel(fLoadingLevel, false);
	    	}
    		
	    	if (fLoadingHeading != -1) {
            	fMapModel.setHeading(fLoadingHeading, false);
	    	}
    		
	    	if (fLoadingTilt != -1) {
            	fMapModel.setTilt(fLoadingTilt, false);
	    	}
    		
	    	if (fLoadingCenter != null) {
            	fMapModel.setCenter(fLoadingCenter, false);
            } else {
				Coordinate c = cd.getBoundingBox().centre();
            	double[] center = new double[] { c.x, c.y, 0 };
            	RepresentivePosition rp = zone.getRepresentivePosition(fMapModel.getGroupZOrder(), center);
				if (rp != null) {
                	fMapModel.setCenter(rp.getLocation(), false);
				}
    		}
    	}

    	// Setting the group data here, after all camera fields, makes the map see the final camera
    	// at once.
    	fMapModel.setCurrentGroupData(cd, metadata.getNMLComplexGroup(), fMapView.getLocationInfo(cd, fMapModel.getGroupZOrder(), fMapModel.getCenter()));
    	// Seeds floor change detection in onMapChanged.
    	fLastZOrder = fMapModel.getGroupZOrder();

		if (!fSearchResults.isEmpty()) {
			fMultiPinMode = true;
			if (fUseMarker) {
				markSearchResultPOIs();	
			}
			
			// Pins are drawn before selection so selectMarker can find the selected one in
			// fResultMarkers.
			selectNewLocalNum(fSelectedLocalNum, null, false);
		} else {
			fMultiPinMode = false;
		}
		
		// Keeps each result pin over its rendered POI label. For a label key the pin is moved to
		// the label's location and its Y displacement set from the label texture height; an
		// already bound pin is left alone.
		fMapView.getMapContext().setRelativeImageManager(new GLRelativeImageManager() {
			
			@Override
			public void updateRelativeImage(GLFacingImage target) {
				Feature feature = target.getFeature();
				if (feature != null) {
					String localNum = feature.getString("local_num", null);
					if (localNum != null) {
						GLMarker marker = fResultMarkers.get(localNum);
						if (marker == null && selectedLayerMarker != null
								&& localNum.equals(selectedLayerMarker.getLocalNum())) {
							marker = selectedLayerMarker;
						}
						
						if (marker != null) {
							Object item = marker.getItem();
							// A pin already bound to this label, or to a custom facing image,
							// keeps its place.
							if (item != null && (item == target || item.getClass().equals(GLCustomFacingImage.class))) {
								// if the marker is already updated, do nothing.
							} else {
								GLTexture texture;
								if (target.getHighlightedTexture() == null) {
									texture = target.getNormalTexture();
								} else {
									texture = target.getHighlightedTexture();
								}
								
								if (texture != null) {
									if (target instanceof GLFacingText) {
										GLContext gc = GLContext.getInstance();
										float dp = gc.getDensity();
										float th = texture.getActualHeight();
										// For text: label offset minus anchor share of height
										// minus 3dp. Example: offset 0, anchorY 0.5, height 40
										// gives -20 - 3dp.
										float y = target.getDisplacementY() - target.getAnchorY() * th - 3*dp;
										marker.setDisplacementY(y);
									} else {
										float th = texture.getActualHeight();
										// For images the half height is added back: offset 0,
										// anchorY 0.5, height 40 gives -20 + 20 = 0.
										float y = target.getDisplacementY() - target.getAnchorY() * th + th / 2;
										marker.setDisplacementY(y);
									}
									
									marker.setLocation(target.getLocation(false));
									
									marker.setItem(target);	
									fMapView.requestRender();								
								}
							}
						}
						
					}
				}
			}
			
		});
    	// Events resume only after group data and the label hook are set.
    	fMapModel.setFireEvent(true);
    	
    	
		if (complexInfoString != null && complexInfoString.equalsIgnoreCase("true")) {
		}
		
		if (floorInfoString != null && floorInfoString.equalsIgnoreCase("true")) {
		}
    }

	/**
	 * Picks a 1x1 area and returns the first object with a local_num, preferring its
	 * point_feature; null when nothing matches.
	 */
	protected Feature pickLocalNumFeature(int x, int y) {
		Feature pointFeature = null;

		Set<GLPickable> pickedObjects = fMapView.pickObjects(x, y, 1, 1);
		if (pickedObjects != null) {

			for (GLPickable picked : pickedObjects) {
				Feature f = picked.getFeature();
				
				if (f != null) {
					String ln = f.getString("local_num", null);

					if (ln != null) {
						pointFeature = (Feature)f.getObject(
								"point_feature", null);
						if (pointFeature == null) {
							pointFeature = f;
						}
						break;
					}
				}
			}
		}
		return pointFeature;
	}
	
    /**
     * Blocks the calling thread until the background request finishes. The caller holds the lock
     * while starting the task and releases it in wait, so the worker's notifyAll cannot run before
     * the caller is waiting. Non-LocalInfoModel results become null.
     */
    protected LocalInfoModel getLocalInfoModel(String localNum) {
    	final Object[] result = new Object[1]; 
    	
    	synchronized(result) {
			new AsyncTask<String, Void, Object>() {

				@Override
				protected Object doInBackground(String... localNum) {
					result[0] = RequestLocalInfoTask.execute(localNum[0]); 
					
					synchronized(result) {
						result.notifyAll();
					}
					
					return null;
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, localNum);
			
			try {
				result.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
		
		return (result[0] == null || !(result[0] instanceof LocalInfoModel)) ? null : (LocalInfoModel)result[0];
    }

	protected void showPoiLayer(List<LocalSearchModel> list, int index) {
		fMapContainer.changeDrawerToPoi(list, index);
	}
	
	/**
	 * Creates the container with compass and my-location buttons and applies the viewport
	 * monitoring flag before the first layout.
	 */
	protected void initMapContainer() {
        fMapContainer = new MapContainerView(this);
		fMapContainer.setEventListener(this);
        fMapContainer.setEnabledCompassButton(true);
        fMapContainer.setEnabledMyLocationButton(true);
        fMapContainer.setMapViewportMonitoring(fMapViewportMonitoring);
        
        fMapContainer.requestLayoutMapView();
	}
	
	/**
	 * Guide bubbles only appear for complexes with NIPS support; otherwise the not-supported guide
	 * is shown, and hidden while a POI or complex layer covers it.
	 */
	protected void updateGuideView() {
		ComplexData complex = fMapModel.getRecentComplex();
		if (complex != null) {
	    	ComplexNode cn = ChunkDataManager.getInstance().getMetadata().getComplexNode(complex.getId());
	    	boolean nipsSupported = cn.isNipsSupported();
	    	
	    	if (nipsSupported) {
	    		fMapContainer.setNipsNotSupported(false);
	    		if (fUseGuideView) {
					updateGuideBubbleView();
	    		}
	    	} else {
				fMapContainer.setNipsNotSupported(true);
	    		// If PoiList layer or Complex layer open, The "nips not supported" guide view hide.
				if(fMapContainer.isPoiLayerOpen() || fMapContainer.isComplexLayerMode()){
					fMapContainer.hideNipsNotSupportedGuideView();
				}
			}
		}
	}
	
	/**
	 * The location guide is shown first; the easy controller guide appears only after it is
	 * dismissed, and only when the location button is visible and no POI layer, complex layer or
	 * animation is active.
	 */
	protected void updateGuideBubbleView() {
		if (fShowLocationGuideView) {
			fMapContainer.hideEasyControllerGuideView(false);
			if (!fMapContainer.isVisibleMyLocationButton()) {
				fMapContainer.hideLocationGuideView(false);
			} else {
				fMapContainer.showLocationGuideView();
			}
		} else {
			fMapContainer.hideLocationGuideView(true);
			if (fShowEasyControllerGuideView && fMapContainer.isVisibleMyLocationButton() && !fMapContainer.isPoiLayerMode() && !fMapContainer.isComplexLayerOpen() && 
					!fMapContainer.isChangeAnimation() ){
				fMapContainer.showEasyControllerGuideView();
			} else if (fMapContainer.isVisibleMyLocationButton() && !fMapContainer.isComplexLayerOpen() && !fMapContainer.isPoiLayerMode()){
				fMapContainer.hideEasyControllerGuideView(true);
			}else{
				fMapContainer.hideEasyControllerGuideView(false);
			}
		}
	}
	
	/**
	 * Camera setup once the map is ready: quick result mode frames the results; failing that,
	 * auto-zoom clamps the zone's fitting level to 19–21.7 (22.5 becomes 21.7, 17 becomes 19).
	 * Then tracking is started or restored.
	 */
	protected void onMapUpdated() {
		boolean updated = false;
        if (fQuickResultMode && fSearchResults != null && !fSearchResults.isEmpty()) {
        	updated = zoomToSearchResult();
        }

        if (!updated) {
	        if (fAutoZoomToZone) {
	        	double level = Math.max(19, Math.min(21.7, fMapView.getTargetLevel(fMapModel.getRecentZone().getBoundingBox())));
	        	fMapView.stopAnimations();
	        	fMapModel.setLevel(level, false);
	        	fAutoZoomToZone = false;
	        } 
        }

    	fMapView.requestUpdateZone();
    	
    	if (fStartTracking) {
        	// Resetting the user action time lets the first fix recenter the map at once.
        	notifyToUpdateMapOnLocationChange();
	    	fStartTracking = false;
	    	startTracking();
    	} else {
    		updateTrackingState();
    		
    		onMyLocationUpdate(fLocationManager.getLastLocation(), false);
    	}
    	
    	fCheckTrackingOnResume = true;
	}

	/**
	 * Builds an envelope of the results on the floor shown plus the user's position when on the
	 * same floor. The box is padded by 80dp, with extra bottom padding for the drawer, and the
	 * level is capped at 21.7 with heading and tilt reset. Returns false when nothing is on this
	 * floor.
	 */
	private boolean zoomToSearchResult() {
		Envelope env = new Envelope();
		
    	ComplexData complex = fMapModel.getRecentComplex();
    	int complexZOrder = complex.getComplexZOrder(fMapModel.getGroupZOrder());
    	
    	for (LocalSearchModel result : fSearchResults) {
    		if (result.zOrder == complexZOrder) {
    			env.expandToInclude(result.mapX, result.mapY);
    		}
    	}
    	
    	LocationModel lm = fLocationManager.getLastLocation();
    	if (lm.isInSameFloor(complex.getId(), complexZOrder)) {
	    	double[] location = lm.getE3857Point();
	    	env.expandToInclude(location[0], location[1]);
    	}

    	if (env.isNull()) {
    		return false;
    	} else {
    		int padding = UIUtil.pxFromDp(80);
    		Envelope bbox = GLHelper.buffer(fMapView, env, padding, fMapContainer.getDrawerHeight() + padding);
    		double level = fMapView.getTargetLevel(bbox);
        	level = Math.min(21.7, level);
        	
    		Coordinate c = bbox.centre();
        	fMapModel.setCenter(new double[] { c.x, c.y, 0 }, false);
        	fMapView.changeHeading(0);
        	fMapView.changeTilt(0);
        	fMapView.changeLevel(level);
        	
    		return true;
    	}
	}

	protected void initBottomView() {
	}

	protected void initLayerView() {
	}

	/**
	 * The top bar starts hidden; updateTopView fills its text.
	 */
	protected void initTopView() {
    	fMainTopView = new MainTopView(this, "");
    	fMainTopView.setTextColor(Color.WHITE);
    	fMainTopView.setEventListener(this);
    	fMainTopView.toggleLeftIcon(MainTopView.FRONT_ICON.BACK_BTN);
    	fMainTopView.showEndSearchButton(true);
    	
    	fMapContainer.setTopView(fMainTopView);
        fMapContainer.showTopView(false);
        
        updateTopView();
	}

    /**
     * Refreshes the information page for the zone at the map center, once the drawer exists.
     */
    private void updateInfomationView() {
			//InformationView invalidate
			Zone recentZone = fMapModel.getRecentZone();
			if(fMapContainer.isDrawerinitialized() && recentZone != null){
				Metadata meta = ChunkDataManager.getInstance().getMetadata();
				Node searchTargetNode = meta.getSearchTargetNode(meta.getNode(recentZone.getId()));
				updateInformationPage(searchTargetNode);
				
			}
    	
    }
    
    private boolean isSearchMode() {
    	return fQuery != null;
    }
    
	/**
	 * Search mode shows the query and locks text taps; a selected result shows its title, allows
	 * taps and returns early. Otherwise, with no query, the bar shows the name of the zone's
	 * search target node.
	 */
	private void updateTopView() {
		
        if(fMainTopView!=null ){
        	if (isSearchMode()) {
				fMainTopView.setQuery(fQuery);
        		fMainTopView.setVisibleClearBtn(View.VISIBLE, true);
        		fMainTopView.setEnableTextTouch(false);
        	} else if(fSelectedSearchModel!=null){
				fMainTopView.setQuery(fSelectedSearchModel.title);
        		fMainTopView.setVisibleClearBtn(View.VISIBLE, true);
        		fMainTopView.setEnableTextTouch(true);
        		return;
            }

            if (!TextUtils.isEmpty(fQuery)){
            	fMainTopView.setQuery(fQuery);
        		fMainTopView.setVisibleClearBtn(View.VISIBLE, true);
        		fMainTopView.setEnableTextTouch(false);
            } else {
    			fMainTopView.setVisibleClearBtn(View.GONE, true);
        		fMainTopView.setEnableTextTouch(false);
        	} 
             
			Metadata meta = ChunkDataManager.getInstance().getMetadata();
			Zone recentZone = fMapModel.getRecentZone();
			if(fMainTopView!=null && fQuery==null && recentZone!=null){
				Node searchTargetNode = meta.getSearchTargetNode(meta.getNode(recentZone.getId()));
				fMainTopView.setQuery(searchTargetNode.getName().toString());
			}
			
         	fMainTopView.toggleLeftIcon(MainTopView.FRONT_ICON.BACK_BTN);
		}
	}

    protected void initCategoryTopView() {
    	fCategoryTopView = new SearchResultMapCategoryTopView(this);
    	fCategoryTopView.setEventListener(this);
    	
    	if (fCategoryModel != null) {
    		fCategoryTopView.setQuery(fCategoryModel.getCategoryDisplayTitle());
    	}
    	
    	fMapContainer.setTopView(fCategoryTopView);
        fMapContainer.showTopView(false);
    }
	
	protected void initMapControls() {
		// The floor dialog is anchored to the container's floor button and filter view.
		fFloorSelectDialog = new FloorSelectDialog(this, fMapContainer.getFloorButton(), fMapContainer.getMapFilterView());
        fFloorSelectDialog.setEventListener(this);
	}
	
	protected void initMainMenuView() {
		fMainMenuView = fMapContainer.getMainMenuView();
		if (fMainMenuView != null) {
			fMainMenuView.setMainMenuViewEventListener(this);
		}
	}

	/**
	 * Two alternating textures while tracking a NIPS fix; otherwise the single invalid-position
	 * texture.
	 */
	protected GLTexture[] getPositionTextures() {
		LocationModel lm = fLocationManager.getLastLocation();
		return lm.isNipsLocation() && fLocationManager.isTracking() ? fPositionTextures : fInvalidPositionTextures;
	}
	
	/**
	 * Facing image that can hide itself and, as the position mark, blinks between textures.
	 */
	class GLImage extends GLPerspectiveFacingImage {
		private boolean fVisible = true;
		private long fLastUpdateTime;
		private boolean fPosition = false;

		@Override
		public boolean hasRegion() {
			return false;
		}

		@Override
		public boolean updateMatrix(GLMapContext mc) {
			if (fPosition) {
				GLTexture texture = getNormalTexture();

				long t1 = System.currentTimeMillis();
				// At most one texture change per 400 ms; with two textures this alternates, and
				// any other current texture resets to the first.
				if (t1 - fLastUpdateTime >= 400) {
					fLastUpdateTime = t1;
	
					GLTexture[] pts = getPositionTextures();
					if (pts.length == 1) {
						setNormalTexture(pts[0]);
					} else {
						if (texture == pts[0]) {
							setNormalTexture(pts[1]);
						} else if (texture == pts[1]) {
							setNormalTexture(pts[0]);
						} else {
							setNormalTexture(pts[0]);
						}
					}
				}

				// A changed matrix triggers another repaint so the blink keeps animating.
				if (super.updateMatrix(mc)) {
					mc.repaint();
					return true;
				} else {
					return false;
				}
			} else {
				return super.updateMatrix(mc);
			}
		}

		@Override
		public double[] getLocation(boolean ignoreZ) {
			// A hidden image reports no location.
			return fVisible ? super.getLocation(ignoreZ) : null;
		}

		public void setVisible(boolean visible) {
			this.fVisible = visible;
		}
		
		@Override
		public int getLayerOrder() {
			return 2147483447;
		}

		public void setPosition(boolean position) {
			fPosition = position;
		}
	}
	private GLTexture[]	fPositionTextures;
	protected GLTexture[] fInvalidPositionTextures;
	
	/**
	 * Builds the position mark, plus a translucent 85dp signal circle when fSignalMark is set, and
	 * groups them so they move, rotate and change floor together.
	 */
	protected void initMyPositionMark() {
		GLContext gc = GLContext.getInstance();
        fInvalidPositionTextures = new GLTexture[] { fMapView.getTexture(R.drawable.indoormap_route_point_end)};
        fPositionTextures = new GLTexture[]{
				fMapView.getTexture(R.drawable.indoormap_route_point_default1),
				fMapView.getTexture(R.drawable.indoormap_route_point_default2),
        };
		List<GLFacingImage> list = new ArrayList<GLFacingImage>();

		GLImage position = new GLImage();
		position.setPosition(true);

		position.setAllowOverlaps(true);
		position.setOrder(0);
		position.setAutoFacingTilt(false);
		position.setAutoFacingRotation(false);
		position.setNormalTexture(fPositionTextures[0]);

		position.setAnchorX(0.5f);
		position.setAnchorY(0.5f);

		position.setPickable(false);

		fMapView.add(position);
		list.add(position);

        if (fSignalMark) {
        	URI signalUri = URI.create("local:/myLocation/signal");

        	// The circle bitmap is drawn once per GL context and registered under its URI for
        	// reuse.
        	if (gc.getLocalResources(signalUri) == null) {
        		Paint p = new Paint();
        		p.setAntiAlias(true);
        		p.setColor(0x336195E8);
        		p.setStyle(Paint.Style.FILL);

        		RectF rect = new RectF();

        		float d = gc.getDensity();

        		int w = (int)(85 * d);
        		int h = (int)(85 * d);
        		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        		Canvas c = new Canvas(bitmap);
        		rect.set(0, 0, w, h);
        		c.drawOval(rect, p);

        		gc.registerLocalResources(signalUri, bitmap);
        	}
        	GLTexture signalTexture = fMapView.getTexture(signalUri);

        	fSignalImage = new GLImage();
            fSignalImage.setAllowOverlaps(true); 
            fSignalImage.setOrder(0);
            fSignalImage.setAutoFacingTilt(false);
            fSignalImage.setAutoFacingRotation(false);
            fSignalImage.setNormalTexture(signalTexture);
            fSignalImage.setAnchorX(0.5f);
            fSignalImage.setAnchorY(0.5f);
            fSignalImage.setPickable(false);

            fMapView.add(fSignalImage);
            list.add(fSignalImage);
        }

        fMyPositionMark = new GLGroupControl(list);
	}
    private GLImage	fSignalImage;

    /**
     * Result pin that remembers its localNum; its layer order rises by one while it is the
     * selected marker.
     */
    private class Marker extends GLMarker {
    	private String fLocalNum;
    	
    	public Marker(String localNum) {
    		fLocalNum = localNum;
    	}
    	
    	public String getLocalNum() {
    		return fLocalNum;
    	}
    	
    	@Override
    	public int getLayerOrder() {
    		int superOrder = super.getLayerOrder();
    		return fSelectedMarker == this ? superOrder + 1 : superOrder;
    	}
    }
    
    private Marker selectedMarker;
	/**
	 * Temporary pin for a paged POI that has no result marker; removed when another page or the
	 * complex view takes over.
	 */
	private Marker selectedLayerMarker;
    
    protected void initDefaultMapHandler() {
    	fDefaultMapHandler = new GLDefaultInputHandler(this, fMapView, fUseLongTabPicking, fUsePOIPicking) {

			@Override
			protected Feature pickLocalNumFeature(int x, int y) {
				return DefaultMapActivity.this.pickLocalNumFeature(x, y);
			}

			@Override
			protected void updateLocalSearchModel(LocalSearchModel m, Feature feature) {
				DefaultMapActivity.this.updateLocalSearchModel(m, feature);
			}

			// Blocked touches fall through unhandled. With the POI layer open every touch is
			// consumed and lifting a finger toggles the drawer, so the map does not pan.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (fBlockMapTouch) {
			        return false;
				} else if (fMapContainer.isPoiLayerOpen()) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						fMapContainer.toggleDrawer();
						break;
					default:
					}
					return true;
				} else {
					return super.onTouch(v, event);
				}
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				fMoveToSelection = true;
                // Pick area is at least 1 pixel.
                int pickAccuracy = Math.max(1, fPickAccuracy);
                Set<GLPickable> result = fMapView.pickObjects((int)e.getX(), (int)e.getY(), pickAccuracy, pickAccuracy);
                
                if (!fUsePOIPicking) return false;
                fMapView.requestRender();
                
                GLMapContext mc = fMapView.getMapContext();
                
                // A visible long-tap marker gets first claim on the tap; the finally clears the
                // map even when onPicked handles it.
                if (fDefaultMapHandler.isLongTabMarkerVisible()) {
                    try {
                    	for (GLPickable r : result) {
							if (onPicked(e, mc, r, fQRCodeMode)) {
		                		return true;
		                	}
						}
                    } finally {
                    	clearMap(true);
                    }
                }

                if (!result.isEmpty()) {
					for (GLPickable p : result) {
						// Share pin taps are ignored. A result pin selects its place, or toggles
						// the drawer if it is already selected.
						if (p != fShareMarker) {
							if (p instanceof Marker) {
								Marker m = (Marker)p;
								if (m.fLocalNum != null && m.fLocalNum.equals(fSelectedLocalNum)) {
									// tap on the selected marker toggles the drawer
									if(fMapContainer.isPoiLayerMode() ){
										fMapContainer.toggleDrawer();
									}
								} else {
									onPickingPOILogging();
									selectNewLocalNum(m.fLocalNum, null, true);
								}
								return true;
							}

							Feature f = p.getFeature();

							if (f != null) {
								String localNum = f.getString("local_num", null);
								
								if (localNum != null && localNum.equals(fSelectedLocalNum)) {
									fMapContainer.toggleDrawer();
									return true;
								}
								
								// A map feature with a local_num is selected, preferring its
								// point_feature for the location.
								if (localNum != null) {
									fDrawerOpenedByUser = true;
									Feature pointFeature = (Feature)f.getObject("point_feature", null);
									if(pointFeature != null) {
										onPickingPOILogging();
										selectNewLocalNum(localNum, pointFeature, true);
									}else {
										onPickingPOILogging();
										selectNewLocalNum(localNum, f, true);
									}
									
									return true;
								}
							}
						}
                    }
                } else {
                	// An empty pick clears the selection and drawer.
                	onPickeResultIsEmpty(e);
                    clearMap(true);
				}
                
				return true;
			}
			
			@Override
			protected boolean onLongTabConfirmed(MotionEvent e) {
				// The share pin is dropped before any long tap, and the long-tap handler only runs
				// outside POI mode.
				if (fShareMarker != null) {
					fMapView.remove(fShareMarker);
					fShareMarker = null;
				}
				if ((!fMapContainer.isPoiLayerMode()) && super.onLongTabConfirmed(e)) {
					hideDrawer();
					return true;
                } else {
                	return false;
				}
			}
			
			@Override
			protected void onSetStartPicked(LocalSearchModel m) {
				DefaultMapActivity.this.onSetStart(m);
			}
			
			@Override
			protected void onSetGoalPicked(LocalSearchModel m) {
				DefaultMapActivity.this.onSetGoal(m);
			}
    	};
    }
    
	public void onPickingPOILogging() {
		GA.sendEvent("Map", "picking");
	}

    /**
     * Copies the feature's localized title, local_num when present, and relation id into the
     * model.
     */
    protected void updateLocalSearchModel(LocalSearchModel m, Feature feature) {
		if (m != null && feature != null) {
			String localNum = feature.getString("local_num", null);
			m.title = getTitle(feature);
			if (localNum != null) {
				m.localNum = localNum;
			}
			m.mapId = feature.getString("relation", null); 
		}
    }
	
	@Override
	public void onPageChange(LocalSearchModel searchModel, int movePage) {
    	// movePage -1 and 1 are logged as previous and next; other values log nothing.
    	switch (movePage) {
    	case -1:
    		GA.sendEvent("MapPOI", "flprev");
    		break;
    	case 1:
    		GA.sendEvent("MapPOI", "flnext");
    		break;
    	}
		
		// Results without a pin get a temporary layer marker; results with one are highlighted
		// instead.
		Marker resultMarker = (Marker) fResultMarkers.get(searchModel.localNum);
		if(resultMarker == null){
			if(selectedLayerMarker != null){
				fMapView.remove(selectedLayerMarker);
				selectedLayerMarker = null;
			}
			selectedLayerMarker = addMarker(searchModel);
		} else {
			if(selectedLayerMarker!= null){
				fMapView.remove(selectedLayerMarker);
			}
			unselectMarker();
			selectMarker(searchModel.localNum);
		}
		
    	fSelectedSearchModel = searchModel;
    	fSelectedLocalNum = searchModel.localNum;
    	
    	// Set before moving so the floor change from moveToSelection keeps the selection.
    	fFlicking = true;
    	GLMapContext mc = fMapView.getMapContext();
		// Highlights only the selected place; the localNum must be numeric.
		mc.setPickingFilter(SQLHelper.toFilter(String.format("local_num ='%s'", Integer.parseInt(fSelectedLocalNum))));
		mc.repaint();
		
		fMoveToSelection = true;
		moveToSelection(true);
		updateTopView();
	}

	public boolean isSearchResultMode(){
		return (fSearchResults != null && fSearchResults.size() > 0);
	}
	
	@Override
	public void onClear() {
		// Ignores repeated taps. Saves the current complex, zone and floor into the loading fields
		// so later picks use them after results are cleared.
		if (isMultipleEvent()) return;
		
		GA.sendEvent("Map", "mapdelete");
    	ComplexData complex = fMapModel.getRecentComplex();
		if (complex != null) {
			Zone zone = fMapModel.getRecentZone();
			fLoadingComplexId = complex.getId();
			fLoadingZoneId = zone.getId();
			fLoadingComplexZOrder = complex.getComplexZOrder(fMapModel.getGroupZOrder());
		}
    	fShowListButton = false;
    	fQuery = null;
    	fBackToMain = true;
    	clearMap(true);
    	clearSearchResults();
    	
    	updateTopView();
	}
    
    protected void onPickeResultIsEmpty(MotionEvent e) {	
	}
	
	/**
	 * Adds a pin for one model on its floor; the caller owns removing it.
	 */
	private Marker addMarker(LocalSearchModel searchModel){
		ComplexGroupData cd = fMapModel.getCurrentGroupData();
		ComplexData complex = cd.getComplex(searchModel.complexId);
		
		Marker marker = new Marker(searchModel.localNum);
		
		GLTexture texture;
		if (fSelectedMarker == selectedMarker) {
			texture = fMapView.getTexture(R.drawable.indoormap_multi_pin_big_2);
		} else {
			texture = fMapView.getTexture(R.drawable.indoormap_multi_pin_small);
		}
		marker.setNormalTexture(texture);
		marker.setHighlightedTexture(texture);
		
		marker.setLocation(searchModel.getLocation());
    	marker.setAnchorX(0.5f);
    	marker.setAnchorY(1f);
    	marker.setGroupZOrder(complex.getGroupZOrder(searchModel.zOrder));

    	fMapView.add(marker);
    	
    	return marker;
	}
	
	@Override
	public void onChangedToComplexView() {
		if (selectedLayerMarker != null) {
			fMapView.remove(selectedLayerMarker);
			selectedLayerMarker = null;
		}
		// Keeps the picking highlight state consistent with the complex view by clearing it.
		clearMap(false, true);
		updateTopView();
		updateGuideBubbleView();
	}

	@Override
	public void onPoiLayerAdded(LocalSearchModel searchModel) {
	}

	@Override
	public void onPoiLayerRemoved(LocalSearchModel searchModel) { 
	}
    
	/**
	 * Selects a place by localNum: a search result opens its page; a tapped feature builds a model
	 * from the feature; otherwise details are fetched. A null localNum just clears the map.
	 */
	private void selectNewLocalNum(String localNum, Feature feature, boolean animating) {

		fLastUserActionTime = System.currentTimeMillis();
		if (localNum != null) {
    		// Picking state is kept when a feature was tapped and cleared otherwise.
    		clearMap(false, feature != null ? false : true);

    		Integer index = fIndexOfLocalNums.get(localNum);
    		if (index != null) {
				fSelectedSearchModel = fSearchResults.get(index);
				fSelectedLocalNum = localNum;
				showPoiLayer(fSearchResults, index);
    		} else {
	        	if (feature != null) {
	        		ComplexData cd = fMapModel.getRecentComplex();
					Coordinate c = feature.getDefaultGeometry().getCoordinate();
					LocalSearchModel loadingModel = new LocalSearchModel();
					loadingModel.localNum = localNum;
					loadingModel.floor = feature.getString("d_floor", "");
					loadingModel.title = getTitle(feature);
					loadingModel.mapX = c.x;
					loadingModel.mapY = c.y;
					loadingModel.complexId = fLoadingComplexId;
					loadingModel.zOrder = cd.getComplexZOrder(fMapModel.getGroupZOrder());
					loadingModel.zoneId = feature.getString("zone_id", fLoadingZoneId);

	        		// Before the drawer exists the selection is shown with a pin and camera move
	        		// instead of the POI page.
	        		if(fMapContainer.isDrawerinitialized()) {
						showPoiLayer(Collections.singletonList(loadingModel), 0);
					} else {
						fSelectedSearchModel = loadingModel;
						fSelectedLocalNum = localNum;
						selectMarker(localNum);
	            		moveToSelection(animating);
					}
	        	} else {
					GetLocalInfo.getData(new LocalSearchModel(), localNum, new GetLocalInfo.GetLocalInfoEvent() {
						@Override
						public void onComplete(LocalSearchModel loadedSearchModel) {
							showPoiLayer(Collections.singletonList(loadedSearchModel), 0);
						}
						@Override
						public void onError(ErrorModel errorModel) {
							showMessageInCaseOfException(errorModel.displayMessage, fMainTopView);
						}
						});

	        	}
    		}
    	} else {
    		clearMap(true);
		}
	}
	
	protected void openDetailView() {
		dismissDialogs();
		stopNipsTracking();
	}

	protected void dismissDialogs() {
        if (fFloorSelectDialog != null) {
            fFloorSelectDialog.dismiss();
        }
    }
    
	/**
	 * Builds the map model and wires the view, change handler and touch handler; the handler must
	 * exist before it is set as touch listener.
	 */
	protected void initMap() {
    	fMapModel = NMLFactory.createMap();
    	fMapModel.addMapChangeListener(new MapChangeHandler(this));
        
        fMapView = fMapContainer.getMapView();
        fMapView.requestUpdate();
        fMapView.init(fMapModel);

        initDefaultMapHandler(); 
        fMapView.setOnTouchListener(fDefaultMapHandler);
        
        if (fUsePOIPicking) {
        	fMapView.addPickListener(new GLPickListener() {
				@Override
				public void onPicked(GLMapContext renderer, Collection<GLPickable> pickables) {
					if (fAutoZoomOnNextPick) {
						fAutoZoomOnNextPick = false;

						// zoom to selected result on next picking
						fitLevel(pickables);
					}
				}

				// Fits to the union of picked POI envelopes, grown by their larger side on each
				// edge: 10 wide, 4 high becomes 30 by 24. The level is clamped to 19–21.7.
				private void fitLevel(Collection<GLPickable> pickables) {
			    	Envelope env = new Envelope();

			    	for (GLPickable f : pickables) {
			    		Feature feature = f.getFeature();
			    		if (feature != null) {
				    		String localNum = feature.getString("local_num", null);
				    		if (localNum != null) {
				    			env.expandToInclude(f.getFeature().getDefaultGeometry().getEnvelopeInternal());
				    		}
			    		}
			    	}

			    	if (env.getWidth() >= 0 && env.getHeight() >= 0) {
			    		env.expandBy(Math.max(env.getWidth(), env.getHeight()));
		    			fMapView.changeLevel(Math.max(19, Math.min(21.7, fMapView.getTargetLevel(env))));
			    	}
				}
			});
        }
    }

    
	/**
	 * Snapshot of the map center, complex, zone and complex z-order; needs a loaded complex.
	 */
	private LocationModel getLocationModel() {
        ComplexData complex = fMapModel.getRecentComplex();
        Zone zone = fMapModel.getRecentZone();

        int complexZOrder = complex.getComplexZOrder(fMapModel.getGroupZOrder());
        LocationModel lm = new LocationModel();
    	lm.fComplexId = complex.getId();
    	lm.fZoneId = zone == null ? null : zone.getId();
    	lm.fLocation = fMapModel.getCenter();
    	lm.fComplexZOrder = complexZOrder;
		return lm;
	}

	@Override
	public void onSelectFloor(FloorSelectDialog floorSelectDialog, Floor floor) {
		// Ignores repeated taps; a chosen floor ends paging, stops animations and tracking, and
		// clears the selection.
		if (isMultipleEvent()) return;

		fFlicking = false;
		fMapView.stopAnimations();
		onUserAction();
		clearMap(true);
		
        floorSelectDialog.dismiss();
        fMapModel.setCurrentFloor(floor);

		double[] location = floor.getLocation();
		boolean updated = false;
        // Quick result mode frames results on the new floor; otherwise the map centers on the
        // floor's location if it has one.
        if (fQuickResultMode && fSearchResults != null && !fSearchResults.isEmpty()) {
        	updated = zoomToSearchResult();
        }

        if (!updated && location != null) {
        	fMapView.changeCenter(location);
        }
	}

	@Override
	public void onDismiss(AnchorDialog anchorDialog, boolean causeBackPress) {
		if (anchorDialog.equals(fFloorSelectDialog)) {
	        fMapContainer.setOpenFloorButton(false);
		}
	}

	/**
	 * Returns whether the tap was handled; repeated taps count as handled, compass and unknown ids
	 * do not.
	 */
	@Override
	public boolean onTapContainerButton(MapContainerView mapContainer, int buttonType) {
		if (isMultipleEvent()) return true;

		boolean handled = true;

		boolean isBottomStatusBar = UIUtil.isBottomStatusBar(this);
		switch (buttonType) {
		case R.id.ImageButton_map_container_MyLocation: {
			hideLocationGuideView();
			// The location button toggles tracking; turning it on resets the user action time so
			// the map recenters.
			if (fMapContainer.isMyLocationOn()) {	
				onMyLocationLogging(false);
            	stopNipsTracking();
			} else {
				onMyLocationLogging(true);
            	notifyToUpdateMapOnLocationChange();
            	startTracking();
			}
			break;
		}
		case R.id.CompassButton_map_container_Compass: {
			onCompassTabLogging();
			handled = false;
			break;
		}
		case R.id.locationBubbleGuideView: {
			hideLocationGuideView();
			break;
		}
		case R.id.easyControllerView: {
			hideEasyControllerGuideView();
			break;
		}
		case R.id.ImageButton_map_container_Information: {
			if(fMapContainer.isPoiLayerMode()) {
    		}
			break;
		
		}
		case R.id.Button_map_container_Zone: { 
			break;
		}
		case R.id.Button_map_container_Floor: {
        	if (fFloorSelectDialog != null) {
        		GA.sendEvent("Map", "floor");
        		
                fMapContainer.setOpenFloorButton(true);
        		fFloorSelectDialog.show(isBottomStatusBar);
        	}
			break;
		}
		
		default: handled = false;
		}
		return handled;
	}
	
	
	
	protected void onCompassTabLogging(){
		GA.sendEvent("Map", "compass");
	}
	public void onMyLocationLogging(boolean isOn){
		if(isOn){
			GA.sendEvent("Map", "locationon");
		} else {
			GA.sendEvent("Map", "locationoff");
		}
	}
	
	/**
	 * The easy controller guide can only be dismissed after the location guide; the choice is
	 * persisted.
	 */
	private void hideEasyControllerGuideView() {
		if (!fShowLocationGuideView && fShowEasyControllerGuideView) {
			fShowEasyControllerGuideView = false;
	        SharedPreferences.Editor editor = fSharedPreferences.edit();
	        editor.putBoolean("showEasyControllerGuideView", false);
	        editor.commit();
	        updateGuideView();
		}
	}
	
	/**
	 * Dismissing is persisted so the guide never returns unless onRestoreGuideViewStatus resets
	 * it.
	 */
	private void hideLocationGuideView() {
		if (fShowLocationGuideView) {
			fShowLocationGuideView = false;
	        SharedPreferences.Editor editor = fSharedPreferences.edit();
	        editor.putBoolean("showLocationGuideView", false);
	        editor.commit();
	        updateGuideView();
	    }
	}

	@Override
	public void onNetworkDisconnected() {
		// Messages need the top bar as anchor, so nothing is shown before it exists.
		if(getMainTopView() == null) return;
		
        String message = getResources().getString(R.string.popup_network);
        showMessageByAnchorDialog(message);
    }
   protected void showMessageByAnchorDialog(String message){
	   
	   showMessageInCaseOfException(message, getMainTopView());
    }
	
	protected void stopNipsTracking() {
    	fLocationManager.stopAll();
	}

	@Override
	public void onFullScreen(MapContainerView mapContainer, boolean fullScreen) {
	        if (fFloorSelectDialog != null) {
	        	fFloorSelectDialog.dismiss(false);
	        }
	}

	/**
	 * Reacts to every map change once group data exists: user moves stop tracking when the user's
	 * position leaves the view or is on another floor, a floor change clears the selection unless
	 * paging, and the top bar, information page and zone name are refreshed.
	 */
	@Override
	public void onMapChanged(MapChangeEvent mce) {
		NMLMap map = mce.getMap();
		ComplexGroupData cd = map.getCurrentGroupData();
		
		if (cd == null) return;

		fMapContainer.onMapChanged(mce);
		
		ComplexData recentComplex = map.getRecentComplex();
		
		if (mce.isUserAction()) {
			LocationModel lm = fLocationManager.getLastLocation();
			if (isTracking()) {
				if (lm.isInSameFloor(recentComplex.getId(), recentComplex.getComplexZOrder(map.getGroupZOrder()))) {
					// A negative 25dp buffer shrinks the view, so a position near the edge already
					// counts as off screen.
					float buffer = -25 * GLContext.getInstance().getDensity();
					if (fMapView.projectWorld(lm.getE3857Point(), buffer, null) == null) {
						onUserAction();
					}
				} else {
					onUserAction();
				}
			} 
		}

		GA.setComplex(fMapModel);
		Metadata meta = ChunkDataManager.getInstance().getMetadata();
		
		if (mce.hasEvent(32)) {
			
			
			// A new group z-order means a new floor.
			if (fLastZOrder != map.getGroupZOrder()) {
				fMapView.requestUpdate();
				fLastZOrder = map.getGroupZOrder();
				if (!fFlicking) {
					clearMap(true);
				}
			}
			
			if (fFloorSelectDialog != null) {
				fFloorSelectDialog.setFloors(map.getCurrentFloors());
				fFloorSelectDialog.setSelectedFloor(map.getCurrentFloor());
				fMapContainer.setEnabledFloorButton(map.getCurrentFloors() == null ? false : true);
			}
		}
		
		Zone currentZone = map.getCurrentZone();
		Zone recentZone = map.getRecentZone();

		String recentComplexName = meta.getName(recentComplex.getId()).toString();
		updateTopView();
		updateInfomationView();
		
		String recentRegionName = meta.getName(recentZone.getId()).toString();

		List<Zone> zones = cd.getZones();
		// With several zones and no current zone, or at level 18 or below, the complex name
		// replaces the zone name.
		if (zones.size() > 1 && currentZone == null) {
			recentRegionName = recentComplexName;
		}
		
		if (fMapModel.getLevel() <= 18) {
			recentRegionName = recentComplexName;
			fMapContainer.setEnabledFloorButton(false);
		}

 		if (mce.hasEvent(128)) {
 			updateGuideView();
	    	fMapContainer.setZoneName(recentRegionName);
 		}
 		
 		if (currentZone == null) {
	    	fMapContainer.setZoneName(recentRegionName);
 		}
	}

	/**
	 * Any user move stops tracking and makes the next fix recenter.
	 */
	protected void onUserAction() {
		fHasUserAction = true;
		if (fLocationManager.isTracking()) {
			fLocationManager.stopAll();
		}
		
	}

	@Override
	public void onStartClick(LocalSearchModel m) {
		onSetStart(m);
	}

	@Override
	public void onGoalClick(LocalSearchModel m) {
		onSetGoal(m);
	}

	@Override
	public void onRouteClick(LocalSearchModel m) {
		if (fIsRouteStart) {
			onSetStart(m);
		} else {
			onSetGoal(m);
		}
	}

	/**
	 * Fits the map viewport to the space above the drawer with a 100dp overlap: drawer height
	 * 1000, y 400 gives viewHeight 600, viewport top 600 minus the buffer.
	 */
	@Override
	public void onSliding(SlidingDrawer drawer, int x, int y) {
		if (drawer.getVisibility() == View.VISIBLE) {
			int buffer = UIUtil.pxFromDp(100);
			int viewHeight = drawer.getHeight() - y;
			
			fMapView.setViewport(0, viewHeight - buffer, fMapContainer.getWidth(), fMapContainer.getHeight() - viewHeight + buffer * 2);
		}
	}
	
	@Override
	public void onShareClick(LocalSearchModel searchModel) {
		ShareLocation shareLocation = new ShareLocation(fMapView, this, searchModel, fQRCodeMode);
		shareLocation.share();
	}

	@Override
	public void onSearchTap() {
		if (isMultipleEvent()) return;
		
		ComplexData complex = fMapModel.getRecentComplex();

		if (complex != null) {
			GA.sendEvent("Map", "search");
			
			String searchCode = ChunkDataManager.getInstance().getMetadata().getComplexNode(complex.getId()).getLocalNum();
	        Intent intent = new Intent(this, SearchEditActivity.class);
	        intent.putExtra("editType", 0);
	        intent.putExtra("query", fQuery);
	        intent.putExtra("receiveLocationModel", getLocationModel());
	        intent.putExtra("searchCode", searchCode);
	        
	        startActivityForResult(intent, 998);
		}
	}
	
	/**
	 * Drops all results, pins and picking highlights.
	 */
	private void clearSearchResults() {
		fSelectedLocalNum = null;
		fSelectedMarker = null;
		fMultiPinMode = false;

		fSearchResults.clear();
		fIndexOfLocalNums.clear();
		
		GLMapContext mc = fMapView.getMapContext();
		mc.clearPickedKeys();
		mc.setPickingFilter(null);
		
		fMapView.removeAll(fResultMarkers.values());
		fResultMarkers.clear();
	}
	
	/**
	 * Searches the category around the user's last location, then opens the result list with the
	 * map's location snapshot.
	 */
	private void findQuickSearch(final int groupZOrder, final CategoryModel categoryModel) {
        ComplexData complex = fMapModel.getRecentComplex();
        final Integer complexZOrder = complex.getComplexZOrder(groupZOrder);
        final LocationModel receiveLocationModel = getLocationModel();

		new AsyncTask<Void, Void, Object>() {
			
			@Override
		    protected void onPreExecute() {
		    	fTransparentProgressDialog.setAsyncTask(this);
		    	fTransparentProgressDialog.show();
		    }
			
			@Override
			protected Object doInBackground(Void... params) {
				LocationModel currentLocationModel = fLocationManager.getLastLocation();

				RequestInfo ri = new RequestInfo();
				ri.categoryModel = categoryModel;
		    	ri.searchType = "localInside.null";
				ri.locationModel = currentLocationModel;
				ri.zoneId = currentLocationModel.fZoneId;
				return ri.execute();
			}

			@Override
		    protected void onPostExecute(Object result) {
		    	fTransparentProgressDialog.dismiss();
				if (result instanceof LocalSearchModels) {
			    	Intent intent = new Intent(DefaultMapActivity.this, CategorySearchResultListActivity.class);
					intent.putExtra("categoryModel", categoryModel);
					intent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAP_PLACE);
					intent.putExtra("receiveLocationModel", receiveLocationModel);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if(result instanceof ErrorModel){
					ErrorModel errorModel = (ErrorModel) result;
					showMessageInCaseOfException(errorModel.displayMessage, fMainTopView);
					
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Back closes the innermost item first: long-tap marker, share pin, open drawer, then search
	 * mode exit. Otherwise it returns to complex info, the main screen, a cleared map, or the
	 * previous screen.
	 */
	@Override
	public void onBackPressed() {
		unselectMarker();
		if (fDefaultMapHandler != null && fDefaultMapHandler.isLongTabMarkerVisible()) {
			fDefaultMapHandler.removeLongTabMarker();
			fMapView.requestRender();
		} else if (fShareMarker != null) {
			fMapView.remove(fShareMarker);
			fShareMarker = null;
			fMapView.requestRender();
		} else if (fMapContainer.isComplexLayerOpen() || fMapContainer.isPoiLayerOpen()) {
			closeDrawer();
		} else if (isSearchMode()) {
				onCancelTracking();
            	super.onBackPressed();
		} else {
			if (fDrawerOpenedByUser && fMapContainer.isPoiLayerMode()) {
				fMapContainer.changeDrawerToComplexInfo();
			} else if(fBackToMain){
				moveToMainActivity();
			} else if (fClearMapOnBack) {
				onClear();
        	} else {
            	onCancelTracking();
            	super.onBackPressed();
        	}
		}
	}
	
	protected void moveToMainActivity(){
		Intent intent = new Intent(this, MainGridActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
    	startActivity(intent);
		finish();
	}

	/**
	 * Stops map events reaching this activity after it finishes.
	 */
	@Override
	public void finish() {
		if (fMapModel != null) {
			fMapModel.removeMapChangeListener(this);
		}
		
		super.finish();
	}
	
	@Override
	public void onDrawerOpened() {
	}

	@Override
	public void onDrawerClosed() {
		fMainMenuView.setVisibility(View.GONE);
	}

    @Override
	public void onStateChanged(LineMapLocationManager manager, boolean isTracking) {
		if (fMapContainer != null) {
			if(isTracking()) {
				fMapContainer.setOnMyLocationButton(true);
			} else {
				fMapContainer.setOnMyLocationButton(false);
			}	
		}
	}

	protected boolean isTracking() {
		return fLocationManager.isTracking();
	}
    
    @Override
	protected void onCancelTrackingOnPause() {
    	super.onCancelTracking();
    	fLocationManager.stopAll();
    }
    
    @Override
    protected void onCancelTracking() {
    	super.onCancelTracking();
    	fLocationManager.stopAll();
    }
    
    /**
     * Asks for location consent first; on agreement points the navigation controller at the
     * group's data directory and starts tracking. Failure callbacks stop all updates and refresh
     * listeners.
     */
    public void startTracking() {
    	checkNeedToShowLocationAgreeDialog(new UserAgreeEventListener() {
    		@Override
    		public void onDisagree() {
    			UIUtil.showShortToast(DefaultMapActivity.this, getResources().getString(R.string.popup_no_current));
    		}

			@Override
			public void onAgree() {
		    	String groupId = fMapModel.getCurrentGroupData().getId();
		    	String path = ChunkDataManager.getInstance().getNBPDir(groupId).getPath();
		    	
		    	fLocationManager.getNaviCtl().setNipsGrpId(path, groupId);
            	startNipsTracking(new LocationUpdateAction() {
					@Override
					public void onUpdate (LineMapLocationManager manager, LocationModel lm) {
						onMyLocationUpdate(lm, true);
					}

					@Override
					public void onTimeout (LineMapLocationManager locationManager) {
						if (!fTrackingProgressDialog.isDismissCauseBackPress()) {
							fMapView.requestRender();
							locationManager.stopAll();
							locationManager.notifyStateChanged();
							UIUtil.showShortToast(DefaultMapActivity.this, 
									getResources().getString(R.string.popup_no_current));
						}
					}

					@Override
					public void onNipsTimeout(LineMapLocationManager locationManager) {
						fMapView.requestRender();
						locationManager.stopAll();
						locationManager.notifyStateChanged();
					}

					@Override
					public void onLocationNotFound (LineMapLocationManager locationManager) {
						fMapView.requestRender();
						locationManager.stopAll();
						locationManager.notifyStateChanged();
						UIUtil.showShortToast(DefaultMapActivity.this, 
								getResources().getString(R.string.popup_no_current));
					}

					@Override
					public void onCancel(LineMapLocationManager locationManager) {
						fMapView.requestRender();
						locationManager.stopAll();
						locationManager.notifyStateChanged();
					}

				}, 10000);
			}
    	});
    }
    

    /**
     * Applies a NIPS fix: hides the map if group data is missing, shows the signal only at quality
     * state 2, and moves the position mark. Recenters on first display, after a user move, or when
     * the fix leaves the view. Returns true only when the map followed the fix.
     */
    protected boolean onMyLocationUpdate(LocationModel lm, boolean canChangeComplex) {
		boolean isNipsLocation = lm.isNipsLocation();
		if (isNipsLocation && fMapContainer != null) {

			ComplexGroupData gd = fMapModel.getCurrentGroupData();
			if (gd == null) {
				return false;
			}
			
			if (fSignalImage != null) {
				fSignalImage.setVisible(lm.fQulityState == 2);
			}

			boolean updateMap = false;
			
			float buffer = -25 * GLContext.getInstance().getDensity();
			boolean outOfEnvelope; 
			if (fMapView.projectWorld(lm.getE3857Point(), buffer, null) == null) {
				outOfEnvelope = true;
			} else {
				outOfEnvelope= false;
			}

				
			if (fHasUserAction || outOfEnvelope) {
				fHasUserAction = false;
				updateMap = true;
			}
			
			if (fMyPositionMark.getLocation() == null) {
				// always move the map when the position mark is shown the first time.
				updateMap = true;
			}
			
			// Recentering only happens while tracking.
			if (!isTracking()) {
				updateMap = false;
			}
			
			ComplexNode cn = ChunkDataManager.getInstance().getMetadata().getComplexNode(lm.fComplexId);
		
			// A fix in another group asks to switch groups instead of drawing the mark.
			if (!gd.getId().equals(cn.getParent().getId())) {
				if (canChangeComplex) {
					moveToOtherComplexGroup(cn.getId(), true);
				}
			} else {
				int groupZOrder = gd.getComplex(lm.fComplexId).getGroupZOrder(lm.fComplexZOrder);

				fMyPositionMark.setZOrder(groupZOrder);
			
				fMyPositionMark.setRotation(lm.fHeading);
				
				fMyPositionMark.setLocation(lm.getE3857Point());

				if (!isUpdateMapOnLocationChange()) {
					// While the user holds the map, a fix off screen for more than 2 seconds after
					// the last action stops tracking.
					if (outOfEnvelope && System.currentTimeMillis() - fLastUserActionTime > 2000) {
						stopNipsTracking();
					}
				} else {
					if (isTracking()) {
						fMapModel.setGroupZOrder(groupZOrder);
					}
	        		if (updateMap) {
	            		fMapView.stopAnimations();
						fMapView.changeCenter(lm.getE3857Point());
					}
					return true;
				}
			}
		}
		return false;
	}
    
    protected void notifyToUpdateMapOnLocationChange() {
    	fLastUserActionTime = 0;
    }
    
    /**
     * Follow mode needs no open layer and more than 10 seconds since the last user action; a time
     * of 0 makes it true at once.
     */
    protected boolean isUpdateMapOnLocationChange() {
    	return !fMapContainer.isPoiLayerOpen()&&!fMapContainer.isComplexLayerOpen() && System.currentTimeMillis() - fLastUserActionTime > 10000;
    }
    
    /**
     * Another group means reloading the map; in the same group the map centers on the last NIPS
     * fix.
     */
    @Override
    protected void onChangeComplex(String complexId, boolean startTracking) {
    	ComplexNode cn = ChunkDataManager.getInstance().getMetadata().getComplexNode(complexId);
    	ComplexGroupData gd = fMapModel.getCurrentGroupData();
		if (!gd.getId().equals(cn.getParent().getId())) {
			moveToOtherComplexGroup(complexId, startTracking);
		} else {
			LocationModel lm = fLocationManager.getLastLocation();
			if (lm.isNipsLocation()) {
            	fMapView.changeCenter(lm.getE3857Point());
            	if (startTracking) {
            		startTracking();
            	}
			}
		}
    }

    private SearchNearSpotAgreeDialog fMoveToOtherComlexGroupDialog;
    /**
     * The dialog is built on first use and reused; confirming reloads this activity for the target
     * complex through MapLoadingController.
     */
    private void moveToOtherComplexGroup(final String complexId, final boolean startTracking) {

		if (fMoveToOtherComlexGroupDialog == null) {
			fMoveToOtherComlexGroupDialog = new SearchNearSpotAgreeDialog(this);
			TextView tv = (TextView) fMoveToOtherComlexGroupDialog.findViewById(R.id.TextView_search_near_spot_agree_dialog_message);
			tv.setText(getResources().getString(R.string.popup_move, ChunkDataManager.getInstance().getMetadata().getComplexNode(complexId).getName().toString()));

			TextView tv1 = (TextView) fMoveToOtherComlexGroupDialog.findViewById(R.id.TextView_search_near_spot_agree_dialog_cancle);
			tv1.setText(R.string.btn_cancle);
			tv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					fMoveToOtherComlexGroupDialog.dismiss();
					stopNipsTracking();
				}
	
			});
	
			TextView tv2 = (TextView) fMoveToOtherComlexGroupDialog.findViewById(R.id.TextView_search_near_spot_agree_dialog_near);
			tv2.setText(R.string.btn_confrim);
			tv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					fMoveToOtherComlexGroupDialog.dismiss();
					
					Intent intent = new Intent();
					intent.setClass(DefaultMapActivity.this, DefaultMapActivity.class);
			        intent.putExtra("complexId", complexId);
			        intent.putExtra("startTracking", startTracking);
					intent.putExtra("backToMain", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MapLoadingController controller = new MapLoadingController(DefaultMapActivity.this, intent);
					controller.startActivity();
				}
	
			});
		}

		fMoveToOtherComlexGroupDialog.show();
    }

	protected boolean fQuickResultMode = false;
	private boolean fMoveToSelection = true;

	private boolean fBackToNewCategoryList = false;
	
	/**
	 * Back from the list goes to the main screen, the category list, or simply closes.
	 */
	@Override
	public void onBackList() {
    	if (fBackToMain) {
    		moveToMainActivity();
    	} else if (fBackToNewCategoryList && fCategoryModel != null) {
    		LocationModel lm = getLocationModel();
        	Intent intent = new Intent(this, CategorySearchResultListActivity.class);
        	intent.putExtra("categoryModel", fCategoryModel);
        	intent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAP_PLACE);
        	intent.putExtra("receiveLocationModel", lm);
        	intent.putExtra("complexId", lm.fComplexId);
        	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(intent);
    	} else {
    		finish();
    	}
		
	}

	/**
	 * Adds a small pin for each result in the loaded group, keyed by localNum; results from other
	 * complexes get none.
	 */
	private void markSearchResultPOIs() {
		ComplexGroupData cd = fMapModel.getCurrentGroupData();
		int count = fSearchResults.size();
		for (int i = 0; i < count; i++) {
			LocalSearchModel model = fSearchResults.get(i);
			ComplexData complex = cd.getComplex(model.complexId);
			if (complex != null) {
				Marker marker = new Marker(model.localNum);

				GLTexture texture;
				if (fSelectedMarker == marker) {
					texture = fMapView.getTexture(R.drawable.indoormap_multi_pin_big_2);
				} else {
					texture = fMapView.getTexture(R.drawable.indoormap_multi_pin_small);
				}
				marker.setNormalTexture(texture);
				marker.setHighlightedTexture(texture);

				marker.setLocation(model.getLocation());
				marker.setAnchorX(0.5f);
				marker.setAnchorY(1f);
				marker.setGroupZOrder(complex.getGroupZOrder(model.zOrder));

				fMapView.add(marker);
				fResultMarkers.put(model.localNum, marker);
			}
		}
	}

	protected void clearMap(boolean hideBottomView) {
		clearMap(hideBottomView, true);
	}

	/**
	 * Removes the long-tap marker, hides the drawer or only unselects, drops the share pin,
	 * optionally clears picking, and always resets the selection fields.
	 */
	protected void clearMap(boolean hideBottomView, boolean clearPicking) {
		if (fDefaultMapHandler != null && fDefaultMapHandler.isLongTabMarkerVisible()) {
			fDefaultMapHandler.removeLongTabMarker();
		}

		if (hideBottomView) {
			hideDrawer();
		} else {
			unselectMarker();
		}

		if (fShareMarker != null) {
			fMapView.remove(fShareMarker);
			fShareMarker = null;
		}

		GLMapContext mc = fMapView.getMapContext();
		if (clearPicking) {
			mc.clearPickedKeys();
			mc.setPickingFilter(null);
		}

		fSelectedMarker = null;
		fSelectedLocalNum = null;
		fSelectedSearchModel = null;
	}

	private void closeDrawer() {
		if (fMapContainer != null) {
			fMapContainer.closeDrawer();
		}
	}

	private void openDrawer() {
		if (fMapContainer != null) {
			fMapContainer.openDrawer();
		}
	}

	/**
	 * Hides whichever drawer layer is active; neither mode leaves it unchanged.
	 */
	private void hideDrawer() {
		if (fMapContainer != null) {
			if (fMapContainer.isPoiLayerMode()) {
				hidePoiLayer();
			} else if (fMapContainer.isComplexLayerMode()) {
				hideComplexLayer();
			}
		}
	}

	private void hidePoiLayer() {
		unselectMarker();
		fMapContainer.changeDrawerToComplexInfo();
		updateGuideView();
	}

	private void hideComplexLayer() {
		unselectMarker();
		if (fMapContainer.isLayerOpen()) {
			fMapContainer.toggleDrawer();
		}
		updateGuideView();
	}

	private void hideBottomView(boolean animate) {
		unselectMarker();
		fMapContainer.changeDrawerToComplexInfo();
		updateGuideView();
	}

	/**
	 * Moves the camera to the selected result's floor and location; needs fSelectedSearchModel
	 * set.
	 */
	protected void moveToSelection(boolean animating) {
		if (fMoveToSelection) {
			ComplexData cd = fMapModel.getRecentComplex();
			if (cd != null) {
				double[] center = fSelectedSearchModel.getLocation();
				fMapView.stopAnimations();
				fMapModel.setGroupZOrder(cd.getGroupZOrder(fSelectedSearchModel.zOrder));
				if (animating) {
					fMapView.changeCenter(center, true);
				} else {
					fMapModel.setCenter(center, true);
				}
			}
		}
	}

	/**
	 * Returns the selected pin to the small texture.
	 */
	private void unselectMarker() {
		if (fSelectedMarker != null) {
			GLTexture texture = fMapView.getTexture(R.drawable.indoormap_multi_pin_small);
			fSelectedMarker.setNormalTexture(texture);
			fSelectedMarker.setHighlightedTexture(texture);
			fSelectedMarker = null;
		}
	}

	/**
	 * Uses the result pin for localNum, or the layer marker if it matches; otherwise nothing is
	 * selected.
	 */
	private void selectMarker(String localNum) {
		fSelectedMarker = fResultMarkers.get(localNum);
		if (fSelectedMarker == null) {
			if (selectedLayerMarker == null || !selectedLayerMarker.getLocalNum().equals(localNum)) {
				return;
			}
			fSelectedMarker = selectedLayerMarker;
		}

		GLTexture texture = fMapView.getTexture(R.drawable.indoormap_multi_pin_big_2);
		fSelectedMarker.setNormalTexture(texture);
		fSelectedMarker.setHighlightedTexture(texture);
	}

	private boolean fClearMapOnBack;

	private boolean fOpenInformationViewOnLoad;

	private boolean fHasUserAction;

	protected GLGroupControl fMyPositionMark;

	private boolean fStartTracking;

	private long fLastUserActionTime = 0;

	private boolean fUseMarker = true;

	private boolean fDrawerOpenedByUser = false;

	protected boolean fBackToMain = false;
	
	protected boolean fBackToDefaultMap = false;
	
	protected boolean fUseGuideView = true;
	
	protected boolean fShowNipsNotSupportedGuideView = true;
	
	/**
	 * Uses the cached category list for the complex or downloads and caches it.
	 */
	private void loadCategoryList () {
		CategoryModelList result = CategoryDataManager.getInstance().getCategoryModelList(fLoadingComplexId);
		if (result != null) {
			initQuickCategoryList(result);
		} else {
			new AsyncTask<Void, Void, Object>() {
				@Override
				protected void onPreExecute() {
					fTransparentProgressDialog.setAsyncTask(this);
					fTransparentProgressDialog.show();
				}
	
				@Override
				protected Object doInBackground(Void... params) {
					return RequestCategoryListTask.execute(
							LineMapConstant.CategorySearchType.SEARCH_EDIT_VIEW, fLoadingComplexId);
				}
	
				@Override
				protected void onPostExecute(Object result) {
					fTransparentProgressDialog.dismiss();
					if (result instanceof CategoryModelList) {
						CategoryDataManager.getInstance().addCategoryModelList(fLoadingComplexId, (CategoryModelList)result);
						initQuickCategoryList((CategoryModelList)result);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	protected void initQuickCategoryList(CategoryModelList result) {
		if (result instanceof CategoryModelList) {
			fMapContainer.setCategoryModels(result);
			CategoryDataManager.getInstance().setQuickSearchCategoryModelList(result);
		}
	}

	/**
	 * Developer menu only; each item id pairs with a case in onOptionsItemSelected.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
        menu.clear();
		if (LineMapApplication.isDevVersion()) {
	        if (fLocationManager.isNipsMockingUp()) {
	            menu.add(Menu.NONE, 0, Menu.NONE, "Nips Mock UP 모드 해제");
	        } else {
	            menu.add(Menu.NONE, 1, Menu.NONE, "Nips Mock UP 모드 적용");
	        }
	        if (fMapModel.isDrawOutline()) {
	            menu.add(Menu.NONE, 2, Menu.NONE, "Boundary 감추기");
	        } else {
	            menu.add(Menu.NONE, 3, Menu.NONE, "Boundary 그리기");
	        }
	        menu.add(Menu.NONE, 4, Menu.NONE, "레벨:" + String.format("%.1f", fMapModel.getLevel()));
	        menu.add(Menu.NONE, 5, Menu.NONE, "에러생성");
	        
	        menu.add(Menu.NONE, 6, Menu.NONE, "가이드뷰 초기화");
	        
	        ComplexNode cn = ChunkDataManager.getInstance().getMetadata().getComplexNode(fMapModel.getRecentComplex().getId());
	        if (cn.isNipsSupported()) {
	            menu.add(Menu.NONE, 7, Menu.NONE, "NIPS 불가 설정");
	        } else {
	            menu.add(Menu.NONE, 8, Menu.NONE, "NIPS 지원 설정");
	        }
	        
	        GLContext gc = GLContext.getInstance();
	        if (!gc.isRenderingLink()) {
	            menu.add(Menu.NONE, 9, Menu.NONE, "링크 보기");
	        } else {
	            menu.add(Menu.NONE, 10, Menu.NONE, "링크 감추기");
	        }
		
			if (!fQRCodeMode) {
				menu.add(Menu.NONE, 11, Menu.NONE, "QR코드 설정");
			} else {
				menu.add(Menu.NONE, 12, Menu.NONE, "QR코드 해제");
			}
			
	        result = true;
		}
        
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
    	GLContext gc = GLContext.getInstance();
     
        switch (item.getItemId()) {
        case 0:
        	fLocationManager.stopNipsMockUp();
            result = true;
            break;
        case 1: {
        	ComplexData complex = fMapModel.getRecentComplex();
        	String groupId = fMapModel.getCurrentGroupData().getId();
        	String complexId = complex.getId();
        	String path = ChunkDataManager.getInstance().getNBPDir(groupId).getPath();
        	int complexZOrder = complex.getComplexZOrder(fMapModel.getGroupZOrder());
            fLocationManager.startNipsMockUp(path, groupId, complexId, complexZOrder, -1);
            result = true;
            break;
        }
        case 2: {
            fMapModel.setDrawOutline(false);
            fMapView.requestRender();
            result = true;
            break;
        }
        case 3: {
            fMapModel.setDrawOutline(true);
            fMapView.requestRender();
            result = true;
            break;
        }
        // Throws a RuntimeException on purpose.
        case 5: throw new RuntimeException();
        case 6: {
        	onRestoreGuideViewStatus();
        	result = true;
        	break;
        }
        case 7: { 
        	ComplexNode cn = ChunkDataManager.getInstance().getMetadata().getComplexNode(fMapModel.getRecentComplex().getId());
        	cn.setNipsSupported(false);
        	fShowNipsNotSupportedGuideView = true;
        	updateGuideView();
            return true;
        }
        case 8: {
        	ComplexNode cn = ChunkDataManager.getInstance().getMetadata().getComplexNode(fMapModel.getRecentComplex().getId());
        	cn.setNipsSupported(true);
        	updateGuideView();
            return true;
        }
        // Toggling link rendering drops queued and cached sectors so tiles redraw.
        case 9: { 
            gc.setRenderingLink(true);
            gc.purgeSectorQueue();
            fMapView.clearSectorCaches();
            fMapView.requestRender();
            result = true;
            break;
        }
        case 10: { 
            gc.setRenderingLink(false);
            gc.purgeSectorQueue();
            fMapView.clearSectorCaches();
            fMapView.requestRender();
            result = true;
            break;
        }
        case 11: {
            fQRCodeMode = true;
            result = true;
            break;
        }
        case 12: {
        	fQRCodeMode = false;
            result = true;
            break;
        }
        }
        
        return result;
    }
    
	/**
	 * Clears both guide preferences so the guides show again.
	 */
	protected void onRestoreGuideViewStatus() {
		SharedPreferences.Editor editor = fSharedPreferences.edit();
		editor.remove("showLocationGuideView");
		editor.remove("showEasyControllerGuideView");
		editor.commit();
		fShowLocationGuideView = true;
		fShowEasyControllerGuideView = true;
		updateGuideView();
	}


	@Override
	public void onTapBackBtn() {
		onSearchTap();
	}

	@Override
	public void onTapCategoryListContentView(View tapedView,
			CategoryModel categoryModel) {
		GA.sendEvent("Category", "list");
		 
		Intent intent = new Intent(this, CategorySearchResultListActivity.class);
		intent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAP_PLACE);
		intent.putExtra("categoryModel", categoryModel);
		intent.putExtra("receiveLocationModel", getLocationModel());
		startActivityForResult(intent, 999);
	}
	
	@Override
	public void onTapFloorCell(String complexId, String zoneId, FloorInfo floorInfo) {
		GA.sendEvent("Floorguide", "floorlist");
		Intent intent = new Intent(this, FloorGuideDetailActivity.class);
		intent.putExtra("complexId", complexId);
		intent.putExtra("zoneId", zoneId);
		intent.putExtra("floorInfoModel", floorInfo.getParceable());
		intent.putExtra("receiveLocationModel", getLocationModel());
		startActivityForResult(intent, 998);
	}
	
	/**
	 * While tracking, the route starts at the user's location; otherwise an empty route uses the
	 * complex info coordinates.
	 */
	@Override
	public void onClickDrawerRouteButton() {
		if (fMapContainer.isDrawerinitialized()) {
			Intent intent = new Intent();
			intent.setClass(this, RouteSearchEditActivity.class);
	        intent.putExtra("backClassName", getClass().getName());
	        boolean isStart = false;
	        boolean isEmpty = false;
	      	
	        final LocalSearchModel m;
	        if (fLocationManager.isTracking()) {
	    		LocationModel myLocation = fLocationManager.getLastLocation();
	    		m = getLocationModelByLocalSeachModel(true, myLocation);
	    		isStart = true;
	        } else {
	        	if (fMapContainer.getCurrentComplexInfoModel() == null) return; 
	        	LocalInfoModel m2 = fMapContainer.getCurrentComplexInfoModel();
	    	    fMapModel.getRecentZone();
	    	    ChunkDataManager.getInstance().getMetadata();
	    	    m = new LocalSearchModel();
	    	    m.complexId = m2.complex_id;
	    		m.zOrder = fLastZOrder;
	    		m.title = "";
	    		m.mapX = m2.map_x;
	    		m.mapY = m2.map_y;
	    		isEmpty = true;
	        }
	        intent.putExtra("localSearchModel",m.getParcelable());
	        
	        intent.putExtra("receiveLocationModel", 
	        		getLocationModel());
	        intent.putExtra("isStart", 
	        		isStart);
	        intent.putExtra("routeSearchEmpty",isEmpty);
	        intent.putExtra("complexId", fMapModel.getRecentComplex().getId());
	        intent.putExtra("zoneId",fMapModel.getRecentZone().getId());
	        intent.putExtra("zOrder",fMapModel.getGroupZOrder());
	        
	        if (fSchemeData == null) {
	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        }
	        
	        startActivityForResult(intent, 998);
		}
	}
	
	/**
	 * Wraps a location as a route end named after the user's location, with localNum "start" or
	 * "goal".
	 */
	public LocalSearchModel getLocationModelByLocalSeachModel(boolean isStart, LocationModel lm) {
		LocalSearchModel m = new LocalSearchModel(lm);
		m.title = getResources().getString(R.string.route_mylocation);
    	m.localNum = isStart ? "start" :"goal";
    	m.searchObjTitle = "mylocation";
    	return m;
    }

	@Override
	public void onDrawerMoveComplete(boolean isClose,
			LocalSearchModel currentSearchModel) {
		// An opened drawer centers the map on the shown place and stops tracking.
		if (!isClose && currentSearchModel != null) {
			fMapModel.setCenter(new double[]{currentSearchModel.mapX, currentSearchModel.mapY,0}, false);
			stopNipsTracking();
		}
		
		updateGuideView();
	}
	
	@Override
	public void onRetryInCaseOfErrorInDrawerLayer() {
		loadDrawer(true);
	}

	@Override
	public void onShowMessageInCaseOfException(String message) {
		showMessageInCaseOfException(message, fMainTopView);
	}



}
