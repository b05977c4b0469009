/*
 * Runs the route search edit screen, where the user fills a start slot and a goal slot with places
 * and is then sent to a route result list. init applies an incoming Intent (at creation, on a new
 * Intent, or from a returned result): it puts the carried place into the start or goal slot, and
 * when fStartLocalSearchModel and fGoalLocalSearchModel are both set, displayRouteMap checks them
 * and launches RouteResultListActivity. Typed text arrives in onChangeQuery, which empties the
 * focused slot and schedules a delayed autocomplete request through fHandler; submitting text, or
 * tapping a suggestion, recent entry or category, sends the query on to
 * RouteSearchResultListActivity through the reused fIntent. The my-location paths start NIPS
 * tracking and turn the first location update into a place model built by
 * getLocationModelByLocalSeachModel. Each setSearchText and setSearchShortText call raises
 * fSkipChangeQuery, so the next onChangeQuery is not handled as typing.
 */
package com.naver.sally.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.naver.map.model.ComplexNode;
import com.naver.sally.LineMapConstant;
import com.naver.sally.data.CategoryDataManager;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.data.Metadata;
import com.naver.sally.db.RecentSearchDBManager;
import com.naver.sally.db.RecentSearchDBManager.RecentSearchDBObserver;
import com.naver.sally.dialog.LocationNotFoundLocationNotifyDialog;
import com.naver.sally.dialog.LocationNotFoundLocationNotifyDialog.NotFoundLocationNotifyDialogEventListener;
import com.naver.sally.dialog.RouteSearchGuideDialog;
import com.naver.sally.dialog.RouteSearchGuideDialog.OnRouteSearchGuideDialogListener;
import com.naver.sally.dialog.SearchHistoryDeleteAgreeDialog;
import com.naver.sally.dialog.SearchHistoryDeleteAgreeDialog.SearchHistoryDeleteAgreeDialogEventListener;
import com.naver.sally.ga.GA;
import com.naver.sally.location.LineMapLocationManager;
import com.naver.sally.location.LocationUpdateAction;
import com.naver.sally.location.UserAgreeEventListener;
import com.naver.sally.location.WifiUtil;
import com.naver.sally.model.AutoCompleteModel;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.CategoryModelList.CategoryModel;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.model.LocationModel;
import com.naver.sally.model.RecentSearchModels;
import com.naver.sally.model.RecentSearchModels.RecentSearchModel;
import com.naver.sally.preference.LineMapPreferences;
import com.naver.sally.task.RequestAutoCompleteTask;
import com.naver.sally.task.RequestCategoryListTask;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.LocationModelHandler;
import com.naver.sally.util.UIUtil;
import com.naver.sally.view.CategoryGridView;
import com.naver.sally.view.NCSearchText;
import com.naver.sally.view.RouteSearchEditTopView;
import com.naver.sally.view.RouteSearchEditTopView.RouteSearchEditTopViewListener;
import com.naver.sally.view.SearchEditAutoCompleteView;
import com.naver.sally.view.SearchEditAutoCompleteView.SearchEditAutoCompleteViewEventListener;
import com.naver.sally.view.SearchEditContentView;
import com.naver.sally.view.SearchEditContentView.SearchEditContentViewEventListener;
import com.naver.sally.view.cell.CategoryGridViewCell;
import com.naver.sally.view.cell.CategoryGridViewCell.CategoryGridViewCellEventListener;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * Registers as the listener for the top view, the content and autocomplete views, the category
 * cells, the recent search database and three dialogs, so all their callbacks land on this one
 * activity instance and share its fields.
 */
public class RouteSearchEditActivity extends BaseActivity implements RouteSearchEditTopViewListener, RecentSearchDBObserver, SearchEditContentViewEventListener, SearchEditAutoCompleteViewEventListener, CategoryGridViewCellEventListener,
// 내 위치 리스너
        NotFoundLocationNotifyDialogEventListener,
        OnRouteSearchGuideDialogListener, SearchHistoryDeleteAgreeDialogEventListener {

    /**
     * Delay in milliseconds before the autocomplete request is sent; requestAutoCompleteDealyed
     * removes any pending message before posting, so only the last query typed within this window
     * is requested.
     */
    private static final int DEALY_REQUEST_AUTO_COMPLETE = 200;
    /**
     * Message code that fHandler handles; onChangeQuery removes messages with this code when the
     * query becomes empty, which drops a pending request.
     */
    private static final int HANDLE_MESSAGE_REQUEST_AUTO_COMPLETE = 1;

    /**
     * Result codes returned to onActivityResult by other screens; each selects its own branch
     * there, from reopening the map to running init again with the returned data.
     */
    public static final int RESULT_CODE_FROM_ROUTE_RESULT_LIST_ACTIVITY_BACK_KEY = 100;
    public static final int RESULT_CODE_FROM_ROUTE_SEARCH_RESULT_LIST_ACTIVITY_BACK_KEY = 101;
    public static final int RESULT_CODE_FROM_ROUTE_RESULT_LIST_ACTIVITY_EDIT = 102;
    public static final int RESULT_CODE_FROM_ROUTE_SEARCH_RESULT_LIST_ACTIVITY_ON_TAP = 103;

    /**
     * The launching Intent, kept and reused: both request methods change its class, extras and
     * flags and start it again, so extras put on it at launch, such as receiveLocationModel and
     * zoneId, travel on to the search result list.
     */
    private Intent fIntent;
    private RouteSearchEditTopView fRouteSearchEditTopView;
    private SearchEditContentView fSearchEditContentView;
    private SearchEditAutoCompleteView fSearchEditAutoCompleteView;
    /**
     * Which slot the current Intent targets; init reads it from the isStart extra (default true),
     * and initStartModel, initGoalModel and setModel move it to the slot that should be filled
     * next.
     */
    private boolean fIsStartContent;

    /**
     * Location the screen was opened around; its fComplexId scopes the recent search list and is
     * the complexId sent back when the route list's back key returns to the map.
     */
    private LocationModel fReceiveLocationModel;
    /**
     * Place model carried by the last Intent given to init; its complexId is used for the NIPS
     * support lookups, and it is the fallback position for map picking when neither slot is
     * filled.
     */
    private LocalSearchModel fSaveModel;

    /**
     * Chosen start and goal places; null means the slot is empty. A model with searchObjTitle
     * "mylocation" stands for the user's position, and localNum "start" or "goal" marks the models
     * that checkIsDirectSelectModel and onEditorAction treat specially.
     */
    private LocalSearchModel fStartLocalSearchModel = null;
    private LocalSearchModel fGoalLocalSearchModel = null;

    /**
     * Set when a my-location update filled a slot; checkPossibleRouteSearch reads it to decide
     * which slot to clear on a group mismatch, then resets it.
     */
    private boolean fMyLocationClicked = false;
    /**
     * True once current-location use was agreed in this init pass, or set by initGoalModel; when
     * set by the time init reaches its last steps, init skips the route guide and the direct
     * displayRouteMap. Callers clear it before each new init.
     */
    private boolean fIsAgreeCurrentLocation = false;
    private SearchHistoryDeleteAgreeDialog fSearchHistoryDeleteAgreeDialog;

    /**
     * Handler bound to the thread that creates the activity; it receives the delayed autocomplete
     * message and runs requestAutoComplete with the query stored in msg.obj, ignoring any other
     * message code.
     */
    private Handler fHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLE_MESSAGE_REQUEST_AUTO_COMPLETE:
                requestAutoComplete((String) msg.obj);
                break;
            default:
                break;
            }
        };
    };

    /**
     * True only while init runs for a result tapped in the search result list; init then skips the
     * my-location offer, and displayRouteMap passes it to checkSameData, so a same-place clash
     * clears the unfocused slot instead of the focused one.
     */
    private boolean fFromSearch = false;
    /**
     * Raised by setSearchText, setSearchShortText and setSkipChangeQuery; while true, the next
     * onChangeQuery leaves models and autocomplete alone, and that call then resets it to false.
     */
    private boolean fSkipChangeQuery = false;
    /**
     * Set by displayCategory; until then, every onChangeQuery reaches the category loading block
     * and registers and refreshes the recent search observer.
     */
    private boolean fCategoryLoaded = false;

    private View fShadowBorderView;
    private View fShadowView;

    /**
     * Map activity to return to on the route list's back key; it starts as DefaultMapActivity and
     * is replaced by the class named in backClassName whenever that class can be loaded.
     */
    private Class<?> fRestoreMapClass = DefaultMapActivity.class;

    /**
     * Applies an Intent to the screen: reads the return class, the place and the target slot,
     * writes the place into that slot, may start NIPS tracking to fill the start with my location,
     * may schedule the route guide, and launches the route list when both slots are filled. It
     * expects fRouteSearchEditTopView to exist, so onCreate calls initView first.
     */
    private void init(Intent intent) {

        // 복귀 클래스
        String backClassName = intent.getStringExtra("backClassName");
        if (backClassName != null) {
            try {
                // Class.forName throws ClassNotFoundException for an unknown name; the exception
                // is swallowed, so fRestoreMapClass keeps its earlier value.
                fRestoreMapClass = Class.forName(backClassName);
            } catch (ClassNotFoundException e) {
            }
        }

        // 장소 정보
        LocalSearchModel model = intent.getParcelableExtra("localSearchModel");
        fSaveModel = model;

        // 수신 위치 정보
        fReceiveLocationModel = fIntent.getParcelableExtra("receiveLocationModel");
        // routeSearchEmpty and receiveLocationModel are read from fIntent, not from the argument;
        // when routeSearchEmpty is true and the goal is the target, the title is shown but
        // fGoalLocalSearchModel stays null.
        boolean isEmpty = fIntent.getBooleanExtra("routeSearchEmpty", false);
        fIsStartContent = intent.getBooleanExtra("isStart", true);

        setSearchTextIcon(fIsStartContent, false);

        // A missing model gives an empty title, so the target field is blanked.
        String title = (model == null) ? "" : model.title;

        // The complex of the carried place decides whether NIPS is supported; when it is not, the
        // my-location icon is turned off.
        ComplexNode cn = ChunkDataManager.getInstance().getMetadata().getComplexNode(fSaveModel.complexId);
        boolean nipsSupported = cn.isNipsSupported();

        if (!nipsSupported) {
            fRouteSearchEditTopView.setMyLocationIcon(false);
        }

        if (fIsStartContent) {
            // 출발지에 위치 입력
            setSearchText(true, title, true);
            fStartLocalSearchModel = model;
        } else {

            // 도착지에 위치 입력
            fIntent.putExtra("routeSearchEmpty", false);
            setSearchText(false, title, true);
            fGoalLocalSearchModel = isEmpty ? null : model;

            // 이동경로에서 돌아왔는데 NIPS 상태가 있다면 내위치 설정 띄워 주자!
            LocationModel lm = fLocationManager.getLastLocation();
            // Offers my location as the start only when the start is still empty, this pass did
            // not come from a tapped search result, the last location is a NIPS location, and that
            // location is in the same complex as the carried place.
            if (fStartLocalSearchModel == null && !fFromSearch && lm.isNipsLocation() && lm.fComplexId.equals(model.complexId)) {
                checkNeedToShowLocationAgreeDialog(new UserAgreeEventListener() {

                    @Override
                    public void onDisagree() {
                        // 거절했는데 설정도 OFF인 경우 안내 팝업
                        if (LineMapPreferences.getLocationServiceAllow() != 1) {
                            UIUtil.showShortToast(RouteSearchEditActivity.this, getResources().getString(R.string.popup_no_current));
                        }
                    }

                    @Override
                    public void onAgree() {

                        // Set before tracking starts, so the later steps of this init skip the
                        // guide and the direct route launch and leave displayRouteMap to onUpdate.
                        fIsAgreeCurrentLocation = true;

                        // NIPS 추적하여 업데이트 받기
                        ComplexNode cn = ChunkDataManager.getInstance().getMetadata().getComplexNode(fSaveModel.complexId);
                        // The group of the complex picks the NBP directory, which the navigation
                        // controller must receive before tracking starts.
                        String groupId = cn.getParent().getId();
                        String path = ChunkDataManager.getInstance().getNBPDir(groupId).getPath();
                        fLocationManager.getNaviCtl().setNipsGrpId(path, groupId);

                        startNipsTracking(new LocationUpdateAction() {

                            @Override
                            public void onUpdate(LineMapLocationManager manager, LocationModel lm) {

                                // Tracking is stopped at the first update, so one location fix is
                                // used.
                                manager.stopAll();

                                LocalSearchModel localSearchModel = getLocationModelByLocalSeachModel(true, lm);
                                // Fills the start only if it is still empty, since the start may
                                // have been filled while tracking ran.
                                if (fStartLocalSearchModel == null) {
                                    setSearchText(true, localSearchModel.title, true);
                                    fStartLocalSearchModel = localSearchModel;
                                    displayRouteMap();
                                }

                            }

                            @Override
                            public void onTimeout(LineMapLocationManager manager) {
                                manager.stopAll();
                                // On timeout, not-found or cancel, initStartModel empties the
                                // start text and model and marks the start as the slot to fill;
                                // the first two also show a toast.
                                initStartModel();
                                UIUtil.showShortToast(RouteSearchEditActivity.this, getResources().getString(R.string.popup_no_current));
                            }

                            @Override
                            public void onLocationNotFound(LineMapLocationManager manager) {
                                manager.stopAll();
                                initStartModel();
                                UIUtil.showShortToast(RouteSearchEditActivity.this, getResources().getString(R.string.popup_no_current));
                            }

                            @Override
                            public void onCancel(LineMapLocationManager locationManager) {
                                locationManager.stopAll();
                                initStartModel();
                            }

                            @Override
                            public boolean isClientNipsOnly() {
                                return true;
                            }

                        }, 10000);
                    }
                });
            }
        }

        // 이동경로 가이드 바로 띄우기
        if (!fIsAgreeCurrentLocation) {
            // Registered here and run on the next layout pass, so the top view has been laid out
            // when the guide dialog, which is given that view, is built; the listener removes
            // itself first so it runs once.
            fRouteSearchEditTopView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    // removeGlobalOnLayoutListener is the older name of this call; API level 16
                    // added removeOnGlobalLayoutListener, which explains the version branch and
                    // the NewApi suppression.
                    if (UIUtil.getOsVersion() < 16) {
                        fRouteSearchEditTopView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        fRouteSearchEditTopView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // The guide is shown while its stored count for "route_search_guide_dialog" is
                    // at most 1; onGuideDismiss updates that same count.
                    if (LineMapPreferences.getGuideDisplayCount("route_search_guide_dialog") <= 1) {

                        RouteSearchGuideDialog guide = new RouteSearchGuideDialog(RouteSearchEditActivity.this, fRouteSearchEditTopView);
                        guide.setEventListener(RouteSearchEditActivity.this);
                        guide.show();

                    }
                }

            });
        }

        // 출발, 도착이 모두 존재한다면 이동경로 결과 리스트로...
        if (fStartLocalSearchModel != null && fGoalLocalSearchModel != null) {
            // If both slots hold the same place, checkSameData clears one slot and shows a toast,
            // and init returns here without calling setReverseFocus or clearText.
            if (checkSameData(false)) { // 도착과 출발지가 동일한지 체크한다.
                return;
            }

            // Launches the route list directly only when a place was carried in and no my-location
            // agreement in this pass handed the launch to the tracking callback.
            if (model != null && !fIsAgreeCurrentLocation) {
                displayRouteMap();
            }
        }

        // Ends by calling setReverseFocus for the target slot and blanking every field whose slot
        // has no model, so no field keeps text without a model after init.
        setReverseFocus(fIsStartContent);
        clearText();
    }

    // 내 위치로 위치 점 데이터 생성
    public LocalSearchModel getLocationModelByLocalSeachModel(boolean isStart, LocationModel lm) {
        LocalSearchModel localSearchModel = new LocalSearchModel(lm);
        localSearchModel.title = getResources().getString(R.string.route_mylocation);
        localSearchModel.localNum = isStart ? "start" : "goal";
        localSearchModel.searchObjTitle = "mylocation";
        return localSearchModel;
    }

    // 현재 내 위치 모델 판별
    private boolean isMyLocationModel(LocalSearchModel lm) {
        // A null model, or one with no searchObjTitle, is never my location.
        return lm == null || lm.searchObjTitle == null ? false : lm.searchObjTitle.equals("mylocation");
    }

    // 출발과 도착이 동일한 데이터 인지 체크한다. (내위치필요없음)
    public boolean checkSameData(boolean flag) {
        if (fStartLocalSearchModel.localNum != null && fGoalLocalSearchModel.localNum != null
                && (fStartLocalSearchModel.localNum.equals(fGoalLocalSearchModel.localNum) || (isMyLocationModel(fStartLocalSearchModel) && isMyLocationModel(fGoalLocalSearchModel)))) {

            if (isStartSearchTextFocused()) {
                if (flag) {
                    initGoalModel(false);
                } else {
                    initStartModel();
                }
            } else {
                if (flag) {
                    initStartModel();
                } else {
                    initGoalModel(false);
                }
            }

            UIUtil.showShortToast(this, getResources().getString(R.string.toast_samedata));
            return true;
        }

        return false;
    }

    // 출발과 도착이 경로탐색 가능한 테마인지 체크한다.
    public boolean checkPossibleRouteSearch(String startId, String endId) {
        if (!startId.equals(endId)) {
            if (fMyLocationClicked) {
                if (isStartSearchTextFocused()) {
                    initStartModel();
                } else {
                    initGoalModel(false);
                }

                fMyLocationClicked = false;
            } else {
                initStartModel();
            }

            UIUtil.showShortToast(this, getResources().getString(R.string.toast_nopath));
            return true;
        }

        return false;
    }

    /**
     * Launches the route list only when both slots are filled, checkSameData finds them different,
     * and both complexes share a parent group; each group id comes from the parent node of that
     * place's complex.
     */
    private void displayRouteMap() {

        if (fStartLocalSearchModel == null || fGoalLocalSearchModel == null || checkSameData(fFromSearch)) {
            return;
        }

        Metadata meta = ChunkDataManager.getInstance().getMetadata();
        ComplexNode startNode = meta.getComplexNode(fStartLocalSearchModel.complexId);
        ComplexNode endNode = meta.getComplexNode(fGoalLocalSearchModel.complexId);
        String startId = startNode.getParent().getId();
        String endId = endNode.getParent().getId();

        // 출발과 도착의 그룹이 다르면 경로탐색 X
        if (checkPossibleRouteSearch(startId, endId)) {
            return;
        }

        // The start and goal travel as parcelables together with the start's group id and complex
        // id; the reply comes back to onActivityResult with request code 1.
        Intent intent = new Intent();
        intent.setClass(this, RouteResultListActivity.class);
        intent.putExtra("complexGroupId", startId);
        intent.putExtra("complexId", startNode.getId());
        intent.putExtra("startData", fStartLocalSearchModel.getParcelable());
        intent.putExtra("goalData", fGoalLocalSearchModel.getParcelable());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // destroy_myself forwards this same Intent to DefaultMapActivity and closes this screen;
        // any other new Intent is applied through init as if this instance were freshly launched.
        boolean destroyMySelf = intent.getBooleanExtra("destroy_myself", false);
        if (destroyMySelf) {
            intent.setClass(this, DefaultMapActivity.class);
            startActivity(intent);
            finish();
        } else {
            fIsAgreeCurrentLocation = false;
            boolean isStart = intent.getBooleanExtra("isStart", true);
            setSearchTextIcon(isStart, false);
            init(intent);
        }
    }

    /**
     * Runs the autocomplete request in the background for the zone's complex, then updates the
     * views: a model with entries shows the autocomplete list, while a model without entries or
     * any other result shows the normal content view.
     */
    private void requestAutoComplete(final String query) {
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            };

            @Override
            protected Object doInBackground(Void... params) {
                String zoneId = fIntent.getStringExtra("zoneId");
                // The zoneId extra from the launching Intent is mapped to a complex id that scopes
                // the suggestions.
                String searchObjLocalNum = LocationModelHandler.getComplexIdByZoneId(zoneId);
                return RequestAutoCompleteTask.execute(query, searchObjLocalNum, 2);
            };

            @Override
            protected void onPostExecute(Object result) {
                // The task returns Object, so any result that is not an AutoCompleteModel empties
                // the autocomplete list.
                if (result instanceof AutoCompleteModel) {
                    AutoCompleteModel model = (AutoCompleteModel) result;
                    fSearchEditAutoCompleteView.setWriteText(query);
                    fSearchEditAutoCompleteView.setAutoCompleteModel((AutoCompleteModel) result);

                    if (model.hasAutoCompleteList()) {
                        autoCompleteViewMode();
                    } else {
                        normalViewMode();
                    }

                } else {
                    fSearchEditAutoCompleteView.setAutoCompleteModel(null);
                    normalViewMode();
                }
            };

            @Override
            protected void onCancelled() {
                super.onCancelled();
            };

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The autocomplete list and the content view are only toggled here and in normalViewMode, so
     * exactly one of them is visible after either call.
     */
    private void autoCompleteViewMode() {
        fSearchEditAutoCompleteView.setVisibility(View.VISIBLE);
        fSearchEditContentView.setVisibility(View.GONE);
    }

    private void normalViewMode() {
        fSearchEditAutoCompleteView.setVisibility(View.GONE);
        fSearchEditContentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without chunk data the screen finishes at once; otherwise the layout and views are set
        // up before init, because init writes into the top view.
        if (!checkChunkData()) {
            finish();
        } else {

            setContentView(R.layout.route_search_edit_activity);

            fIntent = getIntent();
            // Clears the launch flags on the kept Intent; each later launch that reuses it sets
            // its own flags.
            fIntent.setFlags(0);

            initView();
            init(fIntent);
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        GA.sendView(this);
    }

    @SuppressLint("NewApi")
    private void initView() {
        fRouteSearchEditTopView = (RouteSearchEditTopView) findViewById(R.id.RouteSearchEditTopView_route_search_view);
        fRouteSearchEditTopView.setListener(this);

        fSearchEditContentView = (SearchEditContentView) findViewById(R.id.SearchEditContentView_content_view);
        fSearchEditContentView.setEventListener(this);

        fSearchEditContentView.setSearchEditType(fIntent.getIntExtra("editType", 3));

        fSearchEditAutoCompleteView = (SearchEditAutoCompleteView) findViewById(R.id.SearchEditAutoCompleteView_route_search_view);
        fSearchEditAutoCompleteView.setEventListener(this);

        fShadowBorderView = findViewById(R.id.View_RouteSearchEditActivity_shadow_border);
        fShadowView = findViewById(R.id.View_RouteSearchEditActivity_shadow);

        // A single delete dialog is built here and shown again on each delete tap.
        fSearchHistoryDeleteAgreeDialog = new SearchHistoryDeleteAgreeDialog(this);
        fSearchHistoryDeleteAgreeDialog.setEventListener(this);
    }

    // 카테고리 목록 가져오기
    private void requestCategoryListSearch() {
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute() {
                if (!fRouteSearchEditTopView.isKeyboardVisible()) {
                    fRouteSearchEditTopView.showKeyboard();
                }
                fTransparentProgressDialog.setAsyncTask(this);
                fTransparentProgressDialog.show();
            };

            @Override
            protected Object doInBackground(Void... params) {
                return RequestCategoryListTask.execute(LineMapConstant.CategorySearchType.SEARCH_EDIT_VIEW, fReceiveLocationModel);
            };

            @Override
            protected void onPostExecute(Object result) {
                fTransparentProgressDialog.dismiss();

                // A result that is not a CategoryModelList leaves fCategoryLoaded false, so the
                // next onChangeQuery tries to load categories again.
                if (result instanceof CategoryModelList) {
                    displayCategory((CategoryModelList) result);
                }

                if (!fRouteSearchEditTopView.isKeyboardVisible()) {
                    fRouteSearchEditTopView.showKeyboard();
                }
            };

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void displayCategory(CategoryModelList result) {
        fSearchEditContentView.setCategoryList(result);
        fSearchEditContentView.findViewById(R.id.LinearLayout_SearchEditContentView_category_view).setVisibility(View.VISIBLE);
        fCategoryLoaded = true;
    }

    /**
     * Opens the search result list for a category with an empty query, reusing fIntent; isStart
     * records which field had focus, and the reply returns to onActivityResult.
     */
    private void request(CategoryModelList.CategoryModel categoryModel) {
        fIntent.setClass(this, RouteSearchResultListActivity.class);
        fIntent.putExtra("query", "");
        fIntent.putExtra("categoryModel", categoryModel);
        fIntent.putExtra("isStart", isStartSearchTextFocused());
        fIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(fIntent, 1);
    }

    @Override
    protected void onResume() {
        // Refreshes the recent search list on every resume, before the superclass call.
        fRouteSearchEditTopView.setShowKeyboradFocusedEditText();
        onUpdateDB(RecentSearchDBManager.getInstance());
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer that onChangeQuery registered.
        RecentSearchDBManager.getInstance().removeObserver(this);
    }

    @Override
    public void onUpdateDB(RecentSearchDBManager dbManager) {
        // Recent searches are read for the complex of fReceiveLocationModel, so that field must be
        // set before this runs.
        RecentSearchModels recentModels = dbManager.getRecentSearchModels(21, fReceiveLocationModel.fComplexId);
        fSearchEditContentView.setRecentSearchModels(recentModels, true);
    }

    @Override
    public void onChangeQuery(RouteSearchEditTopView view, String query) {
        boolean isWifiConnect = WifiUtil.isConnectedToNetwork(this);
        if (!fSkipChangeQuery && isWifiConnect) {
            if (isStartSearchTextFocused()) {
                // 변경이 있을때만 리셋
                if (checkIsDirectSelectModel(fStartLocalSearchModel) || checkIsMyLocationModel(fStartLocalSearchModel)) {
                    setSearchText(true, "", true);
                }
                fStartLocalSearchModel = null;
                setSearchTextIcon(true, false);
            } else {
                // 변경이 있을때만 리셋
                if (checkIsDirectSelectModel(fGoalLocalSearchModel) || checkIsMyLocationModel(fGoalLocalSearchModel)) {
                    setSearchText(false, "", true);
                }
                fGoalLocalSearchModel = null;
                setSearchTextIcon(false, false);
            }

            if (TextUtils.isEmpty(query)) {
                normalViewMode();

                // 대기 중인 자동완성 요청 취소
                fHandler.removeMessages(HANDLE_MESSAGE_REQUEST_AUTO_COMPLETE);
                fSearchEditAutoCompleteView.setAutoCompleteModel(null);
            } else {
                requestAutoCompleteDealyed(query);
            }
        } else {
            // 지우기만 할 때는 자동완성 표시 하지 않음
            if (TextUtils.isEmpty(query)) {
                normalViewMode();
            }
        }

        // Reset here, so one programmatic change skips exactly one onChangeQuery call.
        fSkipChangeQuery = false;

        // First-change loading: categories come from CategoryDataManager for the received complex,
        // or the main search list when there is no complex, with a network request when neither is
        // available; the recent search observer is also registered and the list refreshed.
        if (!fCategoryLoaded) {
            LocationModel receiveLocationModel = (LocationModel) fIntent.getParcelableExtra("receiveLocationModel");
            CategoryModelList categoryModelList = null;
            if (receiveLocationModel != null && receiveLocationModel.fComplexId != null) {
                categoryModelList = CategoryDataManager.getInstance().getCategoryModelList(receiveLocationModel.fComplexId);
            } else {
                categoryModelList = CategoryDataManager.getInstance().getMainSearchCategoryModelList();
            }

            if (categoryModelList != null) {
                displayCategory(categoryModelList);
            } else {
                requestCategoryListSearch();
            }

            RecentSearchDBManager recentSearchDBManager = RecentSearchDBManager.getInstance();
            recentSearchDBManager.addObserver(this);
            onUpdateDB(recentSearchDBManager);
        }

    }

    /**
     * Removing the pending message first means that typing "ab" and then "abc" within 200 ms sends
     * a request only for "abc".
     */
    private void requestAutoCompleteDealyed(String query) {
        fHandler.removeMessages(HANDLE_MESSAGE_REQUEST_AUTO_COMPLETE);
        fHandler.sendMessageDelayed(fHandler.obtainMessage(HANDLE_MESSAGE_REQUEST_AUTO_COMPLETE, query), DEALY_REQUEST_AUTO_COMPLETE);
    }

    @Override
    public void onScroll(SearchEditContentView view) {
        fRouteSearchEditTopView.dismissKeyboard();
    }

    @Override
    public void onTapDeleteButton(SearchEditContentView view) {
        GA.sendEvent("RouteSearch", "delete");
        // Goes through onConfirm, which shows fSearchHistoryDeleteAgreeDialog.
        onConfirm(fSearchHistoryDeleteAgreeDialog);
    }

    @Override
    public void onTapRecentCell(SearchEditContentView view, RecentSearchModel recentSearchModel) {
        // recentType 0 holds a query string, which is searched again; any other type holds a place
        // model, which fills the focused slot and may launch the route list.
        if (recentSearchModel.recentType == 0) {
            GA.sendEvent("RouteSearch", "recentsearch");
            String query = (String) recentSearchModel.content;
            request(query);

        } else {
            GA.sendEvent("RouteSearch", "recentsopt");
            LocalSearchModel localSearchModel = (LocalSearchModel) recentSearchModel.content;
            setModel(localSearchModel);
            displayRouteMap();
        }
    }

    /**
     * Stores the query with the complex id as context, or with null when the screen has no
     * complex.
     */
    private void saveRecentQuery(final String query, final String indoorId) {
        RecentSearchModel recentSearchModel = new RecentSearchModel(query, indoorId);
        RecentSearchDBManager.getInstance().insertRecentSearchModel(recentSearchModel);
    }

    @Override
    public void onTapRecentRightButton(SearchEditContentView view, RecentSearchModel model) {
        // 미사용
    }

    // --------------------------------------------------------------------------
    // 자동완성 뷰 이벤트
    // --------------------------------------------------------------------------

    @Override
    public void onTapCell(SearchEditAutoCompleteView autoCompleteView, String query) {
        request(query);
    }

    @Override
    public void onScroll(SearchEditAutoCompleteView autoCompleteView) {
        fRouteSearchEditTopView.dismissKeyboard();
    }

    @Override
    public boolean onEditorAction(NCSearchText searchText, int actionId, KeyEvent event) {
        // A search action is either editor action id 3 or an Enter key-down; the return value
        // tells the caller whether the event was consumed.
        boolean isSearchAction = actionId == 3
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);

        if (isSearchAction) {
            String query = searchText.getText().trim();

            if (query.length() > 0) {
                LocalSearchModel focusedModel = isStartSearchTextFocused() ? fStartLocalSearchModel : fGoalLocalSearchModel;

                // If the focused slot holds a model whose localNum is "start" or "goal", such as a
                // my-location model, no search runs and false is returned.
                if (focusedModel != null) {
                    if (focusedModel.localNum.equals("start") || focusedModel.localNum.equals("goal")) {
                        return false;
                    }
                }

                request(query);
            }

        }

        return isSearchAction;
    }

    /**
     * Opens the search result list for a typed query after saving it to recent searches; it reuses
     * fIntent like the category request, so extras put there by earlier requests stay on it.
     */
    private void request(String query) {
        fIntent.setClass(this, RouteSearchResultListActivity.class);
        fIntent.putExtra("query", query);
        fIntent.putExtra("isStart", isStartSearchTextFocused());
        fIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        LocationModel receiveLocationModel = (LocationModel) fIntent.getParcelableExtra("receiveLocationModel");
        if (receiveLocationModel != null && receiveLocationModel.fComplexId != null) {
            saveRecentQuery(query, receiveLocationModel.fComplexId);
        } else {
            saveRecentQuery(query, null);
        }

        startActivityForResult(fIntent, 1);
    }

    // --------------------------------------------------------------------------
    // RouteSearchEditTopViewListener - NCSearchViewListener
    // --------------------------------------------------------------------------

    @Override
    public void onSwapRoute() {
        GA.sendEvent("RouteSearch", "change");

        // 문자 교환
        String startTitle = getSearchText(true);
        String goalTitle = getSearchText(false);

        String tmpTitle = startTitle;
        startTitle = goalTitle;
        goalTitle = tmpTitle;

        // 모델 교환
        LocalSearchModel tmp = fStartLocalSearchModel;
        fStartLocalSearchModel = fGoalLocalSearchModel;
        fGoalLocalSearchModel = tmp;

        // Swaps titles and models between the slots and retags localNum so that a "goal" model
        // moved to the start reads "start" and the reverse; other localNum values are kept.
        if (fStartLocalSearchModel != null && fStartLocalSearchModel.localNum.equals("goal")) {
            fStartLocalSearchModel.localNum = "start";
        }
        if (fGoalLocalSearchModel != null && fGoalLocalSearchModel.localNum.equals("start")) {
            fGoalLocalSearchModel.localNum = "goal";
        }

        // 화면 교환
        setSearchText(true, startTitle, true);
        // A non-empty title without a model is text the user typed, so its delete icon is shown
        // again.
        if (!TextUtils.isEmpty(startTitle) && fStartLocalSearchModel == null) {
            setDeleteIcon(true, true);
        }

        setSearchText(false, goalTitle, true);
        if (!TextUtils.isEmpty(goalTitle) && fGoalLocalSearchModel == null) {
            setDeleteIcon(false, true);
        }

        // 경로 교환하여 검색
        displayRouteMap();
    }

    @Override
    public void clearStartSearchText() {
        // 내위치로 바뀌었다가 문자를 지울경우
        fStartLocalSearchModel = null;
        setSearchTextIcon(true, false);
    }

    @Override
    public void clearEndSearchText() {
        // 내위치로 바뀌었다가 문자를 지울경우
        fGoalLocalSearchModel = null;
        setSearchTextIcon(false, false);
    }

    // --------------------------------------------------------------------------
    // 이동경로상세 - 목록 화면 이벤트
    // --------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 1) {

            // 결과 화면에서 돌아왔을때 재 초기화
            fIsAgreeCurrentLocation = false;
            init(data);

        } else if (resultCode == RESULT_CODE_FROM_ROUTE_RESULT_LIST_ACTIVITY_BACK_KEY) {

            Intent intent = new Intent();
            intent.setClass(this, fRestoreMapClass);
            // Reopens the map on the received complex with backToMain and clearResult set, through
            // MapLoadingController and with CLEAR_TOP and SINGLE_TOP, so fReceiveLocationModel
            // must be set here.
            intent.putExtra("complexId", fReceiveLocationModel.fComplexId);
            intent.putExtra("backToMain", true);
            intent.putExtra("clearResult", true);
            intent.putExtra("isStart", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            new MapLoadingController(this, intent, true).startActivity();

        } else if (resultCode == RESULT_CODE_FROM_ROUTE_SEARCH_RESULT_LIST_ACTIVITY_BACK_KEY) {

            if (isStartSearchTextFocused()) {
                if (fStartLocalSearchModel == null) {
                    initStartModel();
                }
            } else {
                if (fGoalLocalSearchModel == null) {
                    initGoalModel(false);
                }
            }

        } else if (resultCode == RESULT_CODE_FROM_ROUTE_RESULT_LIST_ACTIVITY_EDIT) {

            boolean isStartContent = data.getBooleanExtra("isStart", true);
            if (isStartContent) {
                initStartModel();
            } else {
                // initGoalModel(true) can also put my location back into the start when the start
                // was my location and the last NIPS fix is in the goal's complex.
                initGoalModel(true);
            }

            // SearchText에서 온 목록
        } else if (resultCode == RESULT_CODE_FROM_ROUTE_SEARCH_RESULT_LIST_ACTIVITY_ON_TAP) {
            // fFromSearch is true only during this init call, so init skips the my-location offer
            // and checkSameData clears the unfocused slot.
            fFromSearch = true;
            fIsAgreeCurrentLocation = false;
            init(data);
            fFromSearch = false;
        }

    }

    // --------------------------------------------------------------------------
    // 지도에서 선택하기
    // --------------------------------------------------------------------------

    @Override
    public void onGoToMapClick() {
        GA.sendEvent("RouteSearch", "mapselect");

        Intent intent = new Intent(this, RouteSearchPickOnMapActivity.class);
        if (fStartLocalSearchModel != null) {
            intent.putExtra("complexId", fStartLocalSearchModel.complexId);
            intent.putExtra("routeSearchPickType", 2);
            intent.putExtra("location", fStartLocalSearchModel.getLocation());
            intent.putExtra("zOrder", fStartLocalSearchModel.zOrder);
        } else if (fGoalLocalSearchModel != null) {
            intent.putExtra("complexId", fGoalLocalSearchModel.complexId);
            intent.putExtra("routeSearchPickType", 1);
            intent.putExtra("location", fGoalLocalSearchModel.getLocation());
            intent.putExtra("zOrder", fGoalLocalSearchModel.zOrder);
        } else {
            int pick = isStartSearchTextFocused() ? 1 : 2;

            intent.putExtra("complexId", fSaveModel.complexId);
            intent.putExtra("routeSearchPickType", pick);
            intent.putExtra("location", fSaveModel.getLocation());
            intent.putExtra("zOrder", fSaveModel.zOrder);
        }

        new MapLoadingController(this, intent).startActivityForResult(1);
    }

    // --------------------------------------------------------------------------
    // 내 위치로 시작하기
    // --------------------------------------------------------------------------
    @Override
    public void onMyLocationClick() {
        GA.sendEvent("RouteSearch", "mylocation");

        if (fSaveModel != null) {
            ComplexNode cn = ChunkDataManager.getInstance().getMetadata().getComplexNode(fSaveModel.complexId);
            boolean nipsSupported = cn.isNipsSupported();
            if (!nipsSupported) {
                fRouteSearchEditTopView.setMyLocationIcon(false);
                UIUtil.showShortToast(RouteSearchEditActivity.this, getResources().getString(R.string.map_guide_mylocation_bad));
                return;
            }
        }

        fRouteSearchEditTopView.setMyLocationIcon(true);
        checkNeedToShowLocationAgreeDialog(new UserAgreeEventListener() {

            @Override
            public void onDisagree() {
                // 거절했는데 설정도 OFF인 경우 안내 팝업
                if (LineMapPreferences.getLocationServiceAllow() != 1) {
                    UIUtil.showShortToast(RouteSearchEditActivity.this, getResources().getString(R.string.popup_no_current));
                }
            }

            @Override
            public void onAgree() {
                // NIPS 추적하여 업데이트 받기
                ComplexNode cn = ChunkDataManager.getInstance().getMetadata().getComplexNode(fSaveModel.complexId);
                String groupId = cn.getParent().getId();
                String path = ChunkDataManager.getInstance().getNBPDir(groupId).getPath();
                fLocationManager.getNaviCtl().setNipsGrpId(path, groupId);

                startNipsTracking(new LocationUpdateAction() {

                    @Override
                    public void onUpdate(LineMapLocationManager manager, LocationModel lm) {
                        manager.stopAll();

                        // Example: start focused, goal in complex A, fix in complex B; the guide
                        // dialog or toast is shown and neither slot changes.
                        if (isStartSearchTextFocused() && fGoalLocalSearchModel != null) {
                            if (!lm.fComplexId.equals(fGoalLocalSearchModel.complexId)) {
                                // 도착 데이터가 있는 상태에서 내 위치가 도착지와 다른 시설인 경우
                                showGuideDialog();
                                return;
                            }
                        } else if (!isStartSearchTextFocused() && fStartLocalSearchModel != null) {
                            if (!lm.fComplexId.equals(fStartLocalSearchModel.complexId)) {
                                showGuideDialog();
                                return;
                            }
                        }

                        // Set before setModel and displayRouteMap, so a group mismatch in
                        // checkPossibleRouteSearch clears the focused slot rather than always the
                        // start.
                        fMyLocationClicked = true;

                        LocalSearchModel localSearchModel = getLocationModelByLocalSeachModel(isStartSearchTextFocused(), lm);
                        setModel(localSearchModel); // 위치 세팅

                        displayRouteMap(); // 지도 보기
                    }

                    @Override
                    public void onTimeout(LineMapLocationManager manager) {
                        manager.stopAll();

                        // On timeout the focused slot is emptied and the guide is shown; cancel
                        // and not-found only empty the slot.
                        setModel(null); // 위치 제거
                        showGuideDialog();

                    }

                    @Override
                    public void onCancel(LineMapLocationManager locationManager) {
                        locationManager.stopAll();
                        setModel(null); // 위치 제거
                    }

                    @Override
                    public void onLocationNotFound(LineMapLocationManager manager) {
                        manager.stopAll();
                        setModel(null); // 위치 제거
                    }

                    @Override
                    public boolean isClientNipsOnly() {
                        return true;
                    }

                    private void showGuideDialog() {
                        // The dialog is shown while its stored count is at most 3, and the count
                        // is updated on each showing; after that a toast is shown instead.
                        if (LineMapPreferences.getGuideDisplayCount("location_not_found_dialog_display_count") <= 3) {
                            LocationNotFoundLocationNotifyDialog dialog = new LocationNotFoundLocationNotifyDialog(RouteSearchEditActivity.this);
                            dialog.setEventListener(RouteSearchEditActivity.this);
                            dialog.show();
                            LineMapPreferences.updateGuideDisplayCount("location_not_found_dialog_display_count");
                        } else {
                            UIUtil.showShortToast(RouteSearchEditActivity.this, getResources().getString(R.string.popup_no_current));
                        }
                    }

                }, 10000);
            }

        });
    }

    // --------------------------------------------------------------------------
    // 도움함수 - 위치 초기화 작업
    // --------------------------------------------------------------------------

    public void initStartModel() {
        // Empties the start slot and marks it as the slot to fill; does nothing while the top view
        // is unset.
        if (fRouteSearchEditTopView != null) {
            setReverseFocus(false);
            setSearchText(true, "", true);
            fStartLocalSearchModel = null;

            fIsStartContent = true;
        }
    }

    /**
     * Empties the goal slot. With withMyLocation it first puts a fresh my-location model into the
     * start when the start already was my location and the last NIPS fix lies in the current
     * goal's complex; this has to run before the goal is cleared, because it reads the goal's
     * complexId.
     */
    public void initGoalModel(boolean withMyLocation) {

        if (fRouteSearchEditTopView != null) {

            if (withMyLocation) {
                LocationModel lm = fLocationManager.getLastLocation();
                if (checkIsMyLocationModel(fStartLocalSearchModel) && lm.isNipsLocation() && lm.fComplexId.equals(fGoalLocalSearchModel.complexId)) {
                    LocalSearchModel localSearchModel = getLocationModelByLocalSeachModel(true, lm);
                    setSearchText(true, localSearchModel.title, true);
                    fStartLocalSearchModel = localSearchModel;
                    fIsAgreeCurrentLocation = true;
                }
            }

            setReverseFocus(true);
            setSearchText(false, "", true);
            fGoalLocalSearchModel = null;

            fIsStartContent = false;
        }
    }

    // 현재 내 위치 모델 판별
    private boolean checkIsMyLocationModel(LocalSearchModel lm) {
        // Same test as isMyLocationModel: null model or null searchObjTitle gives false.
        return lm == null || lm.searchObjTitle == null ? false : lm.searchObjTitle.equals("mylocation");
    }

    // 현재 로컬넘버 판별 (출발,도착만 초기화 필요)
    private boolean checkIsDirectSelectModel(LocalSearchModel lm) {
        // Only localNum "start" or "goal" counts; a null model or null localNum gives false.
        return lm == null || lm.localNum == null ? false : lm.localNum.equals("start") || lm.localNum.equals("goal");
    }

    // --------------------------------------------------------------------------
    // 도움함수 - 문자 | 모델 -
    // --------------------------------------------------------------------------

    private void setModel(LocalSearchModel localSearchModel) {
        String title = localSearchModel == null ? "" : localSearchModel.title;
        if (isStartSearchTextFocused()) {
            setSearchText(true, title, true);
            setReverseFocus(false);

            fStartLocalSearchModel = localSearchModel;
            fIsStartContent = false;
        } else {
            setSearchText(false, title, true);
            setReverseFocus(true);

            fGoalLocalSearchModel = localSearchModel;
            fIsStartContent = true;
        }
    }

    // --------------------------------------------------------------------------
    // 추천 메뉴 클릭
    // --------------------------------------------------------------------------
    @Override
    public void onTapCategoryItem(CategoryGridView view, CategoryModel model) {
        GA.sendEvent("RouteSearch", "recom");
        request(model);
    }

    @Override
    public void onTapCell(CategoryGridViewCell cell) {
        // 클릭동작 무시
    }

    /**
     * When the start field gains focus it restores the start model's full title, shows the delete
     * icon for non-empty text or the normal view for empty text, and switches the goal field to
     * short text when a goal model exists.
     */
    @Override
    public void startFocused() {
        GA.sendEvent("RouteSearch", "start.tap");
        String text;
        if (fStartLocalSearchModel != null) {
            text = fStartLocalSearchModel.title;
            setSearchText(true, text, true);
        } else {
            text = getSearchText(true);
        }

        if (!TextUtils.isEmpty(text)) {
            setDeleteIcon(true, true);
        } else {
            normalViewMode();
        }

        if (fGoalLocalSearchModel != null) {
            setDeleteIcon(false, false);
            setSearchShortText(false, true);
        }
    }

    /**
     * Mirror of startFocused for the goal field, with the start field switched to short text.
     */
    @Override
    public void goalFocused() {
        GA.sendEvent("RouteSearch", "goal.tap");
        String text;
        if (fGoalLocalSearchModel != null) {
            text = fGoalLocalSearchModel.title;
            setSearchText(false, text, true);
        } else {
            text = getSearchText(false);
        }

        if (!TextUtils.isEmpty(text)) {
            setDeleteIcon(false, true);
        } else {
            normalViewMode();
        }

        if (fStartLocalSearchModel != null) {
            setDeleteIcon(true, false);
            setSearchShortText(true, true);
        }
    }

    public String getSearchText(boolean isStart) {
        return fRouteSearchEditTopView.getSearchText(isStart);
    }

    /**
     * Raises fSkipChangeQuery before writing, so an onChangeQuery caused by this write is not
     * treated as typing.
     */
    public void setSearchText(boolean isStart, String title, boolean skipChangeQuery) {
        fSkipChangeQuery = skipChangeQuery;
        fRouteSearchEditTopView.setSearchText(isStart, title);
    }

    public void setSearchShortText(boolean isStart, boolean skipChangeQuery) {
        fSkipChangeQuery = skipChangeQuery;
        fRouteSearchEditTopView.setSearchShortText(isStart);
    }

    public void setDeleteIcon(boolean isStart, boolean visibility) {
        fRouteSearchEditTopView.setDeleteIcon(isStart, visibility);
    }

    public void setReverseFocus(boolean isStart) {
        fRouteSearchEditTopView.setReverseFocus(isStart);
    }

    public void setSearchTextIcon(boolean isStart, boolean visibility) {
        fRouteSearchEditTopView.setSearchTextIcon(isStart, visibility);
    }

    public boolean isStartSearchTextFocused() {
        return fRouteSearchEditTopView.isStartSearchTextFocused();
    }

    // --------------------------------------------------------------------------
    // 위치 확인 다이얼로그
    // --------------------------------------------------------------------------

    @Override
    public void goToMapClick() {
        onGoToMapClick();
    }

    @Override
    public void onGuideDismiss() {
        // Updates the route guide's display count that init checks, then shows the keyboard.
        LineMapPreferences.updateGuideDisplayCount("route_search_guide_dialog");
        fRouteSearchEditTopView.showKeyboard();
    }

    // --------------------------------------------------------------------------
    // 다이얼로그 클릭 이벤트
    // --------------------------------------------------------------------------

    @Override
    public void onConfirm(SearchHistoryDeleteAgreeDialog dialog) {
        fSearchHistoryDeleteAgreeDialog.show();
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        // At scroll offset 0 only the border is shown; any other offset shows the shadow instead.
        if (who.getScrollY() == 0) {
            fShadowBorderView.setVisibility(View.VISIBLE);
            fShadowView.setVisibility(View.GONE);
        } else {
            fShadowBorderView.setVisibility(View.GONE);
            fShadowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blanks only fields whose slot has no model, leaving fields backed by a model untouched.
     */
    public void clearText() {
        if (fStartLocalSearchModel == null) {
            setSearchText(true, "", true);
        }
        if (fGoalLocalSearchModel == null) {
            setSearchText(false, "", true);
        }
    }

    @Override
    public void setSkipChangeQuery(boolean skipChangeQuery) {
        fSkipChangeQuery = skipChangeQuery;
    }
}
