/*
 * Runs the search-entry screen, which handles typed queries, autocomplete, category shortcuts and
 * recent searches. Text changes reach onChangeQuery, which posts a delayed message through
 * fHandler so that only the latest query triggers an autocomplete task. Submitting a query runs a
 * chain: a place search, then a facility search, whose combined results are written into fIntent
 * before a results activity starts. Categories and the recent-search list fill the content view on
 * resume, and the activity then observes RecentSearchDBManager. fIntent is shared by every
 * callback and gathers extras across steps, and fSearchEditType selects between the main and map
 * search variants.
 */
package com.naver.sally.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.naver.sally.LineMapConstant;
import com.naver.sally.data.CategoryDataManager;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.db.RecentSearchDBManager;
import com.naver.sally.dialog.SearchHistoryDeleteAgreeDialog;
import com.naver.sally.ga.GA;
import com.naver.sally.location.WifiUtil;
import com.naver.sally.model.AutoCompleteModel;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.LocationModel;
import com.naver.sally.model.RecentSearchModels;
import com.naver.sally.task.RequestAutoCompleteTask;
import com.naver.sally.task.RequestCategoryListTask;
import com.naver.sally.task.RequestInfo;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.LocationModelHandler;
import com.naver.sally.view.CategoryGridView;
import com.naver.sally.view.SearchEditAutoCompleteView;
import com.naver.sally.view.SearchEditContentView;
import com.naver.sally.view.SearchEditTopView;
import com.naver.sally.view.SearchResultListContentExceptionView;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * 검색창 화면 처리.<br>
 */
public class SearchEditActivity extends BaseActivity
        implements RecentSearchDBManager.RecentSearchDBObserver, SearchEditTopView.SearchEditTopViewEventListener,
        SearchEditContentView.SearchEditContentViewEventListener,
        SearchEditAutoCompleteView.SearchEditAutoCompleteViewEventListener,
        SearchHistoryDeleteAgreeDialog.SearchHistoryDeleteAgreeDialogEventListener {

    /**
     * Message code for the debounced autocomplete request. requestAutoCompleteDealyed removes any
     * pending message with this code before posting, so at most one is queued.
     */
    private static final int HANDLE_MESSAGE_REQUEST_AUTO_COMPLETE = 1;

    private SearchEditTopView fSearchEditTopView;

    private SearchEditContentView fSearchEditContentView;

    private SearchEditAutoCompleteView fSearchEditAutoCompleteView;

    private SearchResultListContentExceptionView fContentExceptionView;

    /**
     * Comes from the "editType" extra and defaults to 3. The value 3 selects the main-search paths
     * (local.basic requests and the "Search" GA names), and any other value selects map or spot
     * search.
     */
    private int fSearchEditType;

    /**
     * Tasks still running are held here so that a newer request or a cancel helper can cancel
     * them, and each onPostExecute sets its field back to null.
     */
    private AsyncTask<Void, Void, Object> fSearchPlaceTask;
    private AsyncTask<Void, Void, Object> fSearchFacilityTask;
    private AsyncTask<Void, Void, Object> fAutoCompleteTask;

    /**
     * The launching intent, which is reused: search results are added to it as extras and its
     * target class is changed before it starts the next screen, so extras added by earlier steps
     * stay on it.
     */
    private Intent fIntent;
    /**
     * Read from the "receiveLocationModel" extra and may be null. Autocomplete for non-main types,
     * the backToMap path and map-type category taps read its fields without a null check, so those
     * flows need the extra to be present.
     */
    private LocationModel fReceiveLocationModel;
    /**
     * The last known device location at creation. Facility searches use it as their origin, and
     * main-type category results receive it.
     */
    private LocationModel fCurrentLocationModel;
    private SearchHistoryDeleteAgreeDialog fSearchHistoryDeleteAgreeDialog;
    /**
     * Set only by displayCategory. Once it is true, initCategoryAndRecentList skips both category
     * loading and recent-list setup on later resumes.
     */
    private boolean fCategoryLoaded;

    /**
     * Created while the activity is being constructed, so the delayed message is handled on that
     * thread, which is also where the autocomplete task gets started.
     */
    private Handler fHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case HANDLE_MESSAGE_REQUEST_AUTO_COMPLETE: // 자동완성 검색 요청
                    requestAutoComplete((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Starts one background autocomplete lookup for the query and switches the screen into
     * autocomplete or normal mode depending on whether suggestions come back.
     */
    private void requestAutoComplete(final String query) {
        try {
            fAutoCompleteTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The field is assigned only after executeOnExecutor returns, so this cancel
                    // hits the previously stored autocomplete task, not the one starting now.
                    cancelRequestAutoComplete();
                }

                @Override
                protected Object doInBackground(final Void... params) {
                    // The main type sends no complex id. Other types derive it from the zone id of
                    // fReceiveLocationModel, and the final argument 1 is passed unchanged.
                    return RequestAutoCompleteTask.execute(query, fSearchEditType == 3 ? null
                            : LocationModelHandler.getComplexIdByZoneId(fReceiveLocationModel.fZoneId),
                            1);
                }

                @Override
                protected void onPostExecute(final Object result) {
                    // Cleared so that a later cancelRequestAutoComplete does not act on a task
                    // that has already finished.
                    fAutoCompleteTask = null;

                    // Any result that is not an AutoCompleteModel, null included, leaves the views
                    // unchanged.
                    if (result instanceof AutoCompleteModel) {
                        final AutoCompleteModel model = (AutoCompleteModel) result;
                        fSearchEditAutoCompleteView.setWriteText(query);
                        fSearchEditAutoCompleteView.setAutoCompleteModel((AutoCompleteModel) result);
                        // A model with no suggestion entries returns the screen to category and
                        // recent-list mode rather than showing an empty list.
                        if (model.hasAutoCompleteList()) {
                            autoCompleteViewMode();
                        } else {
                            normalViewMode();
                        }
                    }

                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (final Exception e) {
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When checkChunkData fails, the activity finishes before any field or view is set up.
        if (!checkChunkData()) {
            finish();
        } else {

            fIntent = getIntent();

            // Clears the flags the launch intent carried, so only the flags set later in this
            // class apply when fIntent is reused to start another screen.
            fIntent.setFlags(0);

            // Has to come after fIntent is assigned, because initView reads "editType" and
            // "searchCode" from it.
            initView();

            fCurrentLocationModel = fLocationManager.getLastLocation();

            fReceiveLocationModel = fIntent.getParcelableExtra("receiveLocationModel");

            fSearchHistoryDeleteAgreeDialog = new SearchHistoryDeleteAgreeDialog(this);
            fSearchHistoryDeleteAgreeDialog.setEventListener(this);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Type 3 reports the "Search" screen name and every other type reports "MapSearch".
        if (fSearchEditType == 3) {
            GA.sendView("Search");
        } else {
            GA.sendView("MapSearch");
        }
    }

    @Override
    public void onBackPressed() {

        // With "backToMap", the map screen is opened through MapLoadingController with the complex
        // id and "backToMain". CLEAR_TOP with SINGLE_TOP brings an existing map instance forward
        // instead of stacking a new one, and super.onBackPressed still closes this screen
        // afterwards.
        if (fIntent.getBooleanExtra("backToMap", false)) {
            Intent intent = new Intent();
            intent.setClass(SearchEditActivity.this, DefaultMapActivity.class);
            intent.putExtra("complexId", fReceiveLocationModel.fComplexId);
            intent.putExtra("backToMain", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            MapLoadingController mapLoadingController = new MapLoadingController(this, intent);
            mapLoadingController.startActivity();
        }

        super.onBackPressed();
    }

    private void initView() {
        setContentView(R.layout.search_edit_activity);

        // setSearchEditType reads the same extra again later, with the same default of 3.
        fSearchEditType = fIntent.getIntExtra("editType", 3);

        fSearchEditTopView = (SearchEditTopView) findViewById(R.id.SearchEditTopView_search_edit_activity);

        /*
         * 스팟 검색 관련 적용 부분 - Start
		 */
        if (fSearchEditType != 3) {
            // Only non-main types get the spot-search hint text and its color.
            fSearchEditTopView.setHintText(getResources().getString(
                    R.string.search_fld_guide_spot));
            fSearchEditTopView.setHintColor(-6570772);
        }
		/*
		 * 스팟 검색 관련 적용 부분 - End
		 */

        fSearchEditTopView.setEventListener(this);
        fSearchEditContentView = (SearchEditContentView) findViewById(R.id.SearchEditContentView_search_edit_activity);
        fSearchEditContentView.setEventListener(this);
        fSearchEditContentView.setSearchEditType(fIntent.getIntExtra("editType", 3));

        fSearchEditAutoCompleteView = (SearchEditAutoCompleteView) findViewById(R.id.SearchEditAutoCompleteView_search_edit_activity);
        fSearchEditAutoCompleteView.setEventListener(this);
        // When the user starts a touch scroll on the suggestion list, its margins are reset to
        // zero.
        fSearchEditAutoCompleteView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view,
                                             final int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    final RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) fSearchEditAutoCompleteView
                            .getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    fSearchEditAutoCompleteView.setLayoutParams(lp);
                }
            }

            @Override
            public void onScroll(final AbsListView view,
                                 final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
            }
        });

        // 검색 코드가 있으면 해당 노드의 이름을 그룹 이름으로 넘긴다.
        final String searchCode = getIntent().getStringExtra(
                "searchCode");
        // When a search code is present, the name of the node it maps to is stored as
        // "complexGroupName" on fIntent, so it travels to the results screen.
        if (searchCode != null) {
            final String complexName = ChunkDataManager.getInstance()
                    .getMetadata().getNodeByLocalNum(searchCode).getName()
                    .toString();
            fIntent.putExtra(
                    "complexGroupName",
                    complexName);
        }
        fContentExceptionView = (SearchResultListContentExceptionView) findViewById(R.id.SearchEditContentExceptionView_search_edit_exception);

    }

    @Override
    protected void onResume() {
        // On every resume the keyboard is shown and the suggestion list is hidden, whatever state
        // the screen was left in.
        fSearchEditTopView.showKeyboard();

        fSearchEditAutoCompleteView.setVisibility(View.GONE);

        // The "query" extra replaces the field text only when the field already holds text, so an
        // empty field stays empty.
        if (fSearchEditTopView != null && !TextUtils.isEmpty(fSearchEditTopView.getText())) {
            fSearchEditTopView.setText(fIntent.getStringExtra("query"));
        }

        // Does nothing once categories have been displayed, so later resumes keep the existing
        // content.
        initCategoryAndRecentList();

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addObserver call made in initCategoryAndRecentList.
        RecentSearchDBManager.getInstance().removeObserver(this);
    }

    @Override
    public void onUpdateDB(final RecentSearchDBManager dbManager) {

        // The complex id comes from the "complexId" extra if present, otherwise from the node of
        // "searchCode", otherwise it stays null. The recent list is fetched with that value.
        String complexId = fIntent.getStringExtra("complexId");

        // complexId가 없으면 검색 코드에 해당하는 노드의 complexId를 사용한다.
        if (complexId == null && fIntent.hasExtra("searchCode")) {
            complexId = ChunkDataManager.getInstance().getMetadata()
                    .getNodeByLocalNum(fIntent.getStringExtra("searchCode")).getComplexId();
        }

        // Passes 21 and the resolved complex id to the DB manager unchanged.
        final RecentSearchModels recentModels = dbManager.getRecentSearchModels(
                21, complexId);
        boolean isPOISearch = false;
        // Any non-main type marks the recent list as a POI search for the content view.
        if (fSearchEditType != 3) {
            isPOISearch = true;
        }
        fSearchEditContentView.setRecentSearchModels(recentModels,
                isPOISearch);

    }

    @Override
    public void onClear(final SearchEditTopView view) {
    }

    /**
     * Shows suggestions alone by hiding both the content view and the exception view.
     */
    private void autoCompleteViewMode() {
        fSearchEditAutoCompleteView.setVisibility(View.VISIBLE);
        fSearchEditContentView.setVisibility(View.GONE);
        if (fContentExceptionView != null) {
            fContentExceptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the category and recent content and hides both the suggestion list and the exception
     * view.
     */
    private void normalViewMode() {

        fSearchEditAutoCompleteView.setVisibility(View.GONE);
        fSearchEditContentView.setVisibility(View.VISIBLE);
        if (fContentExceptionView != null) {
            fContentExceptionView.setVisibility(View.GONE);
        }

    }

    /**
     * Passing true shows the exception view and hides the content. Passing false only hides the
     * exception view without bringing content back, so callers that need content visible also call
     * normalViewMode.
     */
    private void showNetworkException(final boolean value) {
        if (value) {
            fContentExceptionView.setVisibility(View.VISIBLE);
            fSearchEditContentView.setVisibility(View.GONE);
        } else {
            fContentExceptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChangeQuery(final SearchEditTopView view, final String query) {

        // An empty query or no network connection drops any pending debounce message and clears
        // the suggestions instead of querying.
        final boolean isWifiConnect = WifiUtil.isConnectedToNetwork(this);

        if (TextUtils.isEmpty(query) || !isWifiConnect) {
            normalViewMode();
            fHandler.removeMessages(HANDLE_MESSAGE_REQUEST_AUTO_COMPLETE);
            fSearchEditAutoCompleteView.setAutoCompleteModel(null);
        } else {
            // For example, typing "a", "ab" and "abc" within 200 ms of each other leaves only the
            // "abc" message, which fires 200 ms after the last keystroke.
            requestAutoCompleteDealyed(query);
        }
    }

    /**
     * Called on each resume. While fCategoryLoaded is false, it loads categories and registers for
     * recent-search updates, and it runs again on the next resume if the category fetch fails.
     */
    public void initCategoryAndRecentList() {
        // 카테고리 리스트를 불러온다.

        if (!fCategoryLoaded) {
            final LocationModel receiveLocationModel = fIntent.getParcelableExtra("receiveLocationModel");

            final CategoryModelList categoryModelList;
            // A receive location with a complex id selects that complex's cached categories.
            // Otherwise the cached main-search list is used, and a null or empty list triggers a
            // server request.
            if (receiveLocationModel != null && receiveLocationModel.fComplexId != null) {
                categoryModelList = CategoryDataManager.getInstance()
                        .getCategoryModelList(receiveLocationModel.fComplexId);
            } else {
                categoryModelList = CategoryDataManager.getInstance()
                        .getMainSearchCategoryModelList();
            }
            if (categoryModelList == null || categoryModelList.isEmpty()) {
                requestCategoryListSearch();
            } else {
                displayCategory(categoryModelList);
                normalViewMode();
            }

            // 최근 검색을 업데이트한다.
            final RecentSearchDBManager recentSearchDBManager = RecentSearchDBManager
                    .getInstance();
            // Registering before the direct onUpdateDB call means the list is filled now and also
            // refreshed on later DB changes.
            recentSearchDBManager.addObserver(this);
            onUpdateDB(recentSearchDBManager);
        }
    }

    private void requestAutoCompleteDealyed(String query) {
        // Delay in milliseconds between the last text change and the autocomplete request.
        final int DELAY = 200;
        fHandler.removeMessages(HANDLE_MESSAGE_REQUEST_AUTO_COMPLETE);
        fHandler.sendMessageDelayed(fHandler.obtainMessage(HANDLE_MESSAGE_REQUEST_AUTO_COMPLETE, query), DELAY);
    }

    @Override
    public void onRequestQuery(final SearchEditTopView view, final String query) {
        // Submitting from the keyboard starts the place-then-facility search chain.
        requestPlaceSearch(query);
    }

    @Override
    public void onScroll(final SearchEditContentView view) {
        fSearchEditTopView.dismissKeyboard();
    }

    @Override
    public void onScroll(final SearchEditAutoCompleteView autoCompleteView) {
        fSearchEditTopView.dismissKeyboard();
    }

    @Override
    public void onTapDeleteButton(final SearchEditContentView view) {
        // 검색 기록 삭제
        if (fSearchEditType == 3) {
            GA.sendEvent("Search", "delete");
        } else {
            GA.sendEvent("MapSearch", "delete");
        }

        // Delegates to onConfirm, which only shows the delete confirmation dialog, so nothing is
        // deleted here.
        onConfirm(fSearchHistoryDeleteAgreeDialog);
    }

    @Override
    public void onTapRecentCell(final SearchEditContentView view, final RecentSearchModels.RecentSearchModel model) {

        // 최근검색을 선택시 보냄
        if (model.recentType == 0) {
            // 리스트를 보여준다.
            if (fSearchEditType == 3) {
                GA.sendEvent("Search", "recentsearch");
            } else {
                GA.sendEvent("MapSearch", "recentsearch");
            }
            requestPlaceSearch((String) model.content);
        } else {
            // 최근검색을 통해서 바로 상세정보를 보여준다.
            if (fSearchEditType == 3) {
                GA.sendEvent("Search", "recentspot");
            } else {
                GA.sendEvent("MapSearch", "recentspot");
            }

            requestRecentModel(model);
        }
    }

    /**
     * Re-queries a stored place by localNum with the one-row "local.null" search and, on success,
     * opens SearchResultMapActivity with the stored model rather than the returned one.
     */
    private void requestRecentModel(final RecentSearchModels.RecentSearchModel model) {
        fSearchPlaceTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                fTransparentProgressDialog.show();
                fTransparentProgressDialog.setAsyncTask(this);
            }

            @Override
            protected Object doInBackground(final Void... params) {
                // local.null 검색 엔진 사용

                Object obj = false;
                final LocalSearchModels.Message.Result.LocalSearchModel srm = (LocalSearchModels.Message.Result.LocalSearchModel) model.content;

                if (srm != null && srm.localNum != null) {
                    RequestInfo ri = new RequestInfo();
                    ri.searchType = "local.null";
                    ri.stType = "local";
                    ri.rowsPerPage = 1;
                    ri.locationModel = fReceiveLocationModel;
                    // The zone id is sent only when a receive location exists, and otherwise it is
                    // null.
                    ri.zoneId = fReceiveLocationModel != null ? fReceiveLocationModel.fZoneId : null;
                    ri.localNum = srm.localNum;

                    obj = ri.execute();
                }

                return obj;
            }

            @Override
            protected void onPostExecute(final Object result) {

                // Only the type of the result is checked; its contents are not read, and a
                // single-item model is built from the stored entry with its title as the query.
                if (result instanceof LocalSearchModels && result != null) {
                    final LocalSearchModels.Message.Result.LocalSearchModel srm = (LocalSearchModels.Message.Result.LocalSearchModel) model.content;
                    final LocalSearchModels models = new LocalSearchModels();
                    models.addModel(srm);
                    models.setQuery(srm.title);

                    fIntent.setClass(SearchEditActivity.this, SearchResultMapActivity.class);
                    fIntent.putExtra("complexId", srm.complexId);
                    fIntent.putExtra("searchResultPlaceModels", models.getParcelable());
                    fIntent.putExtra("query", srm.title);
                    // "isList" false means the map screen gets this one place without a result
                    // list.
                    fIntent.putExtra("isList", false);
                    fIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    new MapLoadingController(SearchEditActivity.this, fIntent, true).startActivity();
                } else if (result instanceof ErrorModel) {
                    // An ErrorModel shows the network popup, and any other result, including the
                    // false default, shows popup_noshow.
                    showMessageInCaseOfException(getResources().getString(R.string.popup_network), fSearchEditTopView);
                } else {
                    showMessageInCaseOfException(getResources().getString(R.string.popup_noshow), fSearchEditTopView);
                }

                fTransparentProgressDialog.dismiss();

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onTapRecentRightButton(final SearchEditContentView view,
                                       final RecentSearchModels.RecentSearchModel model) {

    }

    @Override
    public void onTapCell(final SearchEditAutoCompleteView autoCompleteView, final String query) {
        if (fSearchEditType == 3) {
            GA.sendEvent("Search", "autosearch");
        } else {
            GA.sendEvent("MapSearch", "autosearch");
        }
        requestPlaceSearch(query);
    }

    @Override
    public void onConfirm(final SearchHistoryDeleteAgreeDialog dialog) {
        fSearchHistoryDeleteAgreeDialog.show();
    }

    @Override
    public void onScrollChanged(final ScrollView who, final int l, final int t,
                                final int oldl, final int oldt) {

    }

    @Override
    public void onTapCategoryItem(final CategoryGridView view, final CategoryModelList.CategoryModel categoryModel) {

        // A GA event is sent only for type 3, and it is labelled "MapSearch".
        if (fSearchEditType == 3) {
            GA.sendEvent("MapSearch", "recom");
        }

        final Intent intent = new Intent(this, CategorySearchResultListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The main type passes the current device location. Map types pass the receive location
        // and its complex id, and this screen finishes once the category result screen starts.
        if (fSearchEditType == 3) {
            intent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAIN_PLACE);
            intent.putExtra("receiveLocationModel", fCurrentLocationModel);
        } else {
            intent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAP_PLACE);
            intent.putExtra("receiveLocationModel", fReceiveLocationModel);
            intent.putExtra("complexId", fReceiveLocationModel.fComplexId);
        }
        intent.putExtra("categoryModel", categoryModel);

        startActivity(intent);
        finish();

    }

    /**
     * Fetches the category list from the server while a progress dialog bound to the task is
     * shown. The keyboard is shown again both before and after the request if it is not visible.
     */
    private void requestCategoryListSearch() {

        new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute() {
                if (!fSearchEditTopView.isKeyboardVisible()) {
                    fSearchEditTopView.showKeyboard();
                }
                if (fTransparentProgressDialog != null) {
                    fTransparentProgressDialog.setAsyncTask(this);
                    fTransparentProgressDialog.show();
                }
            }

            @Override
            protected Object doInBackground(final Void... params) {

                final LocationModel receiveLocationModel = fIntent.getParcelableExtra("receiveLocationModel");
                return RequestCategoryListTask.execute(LineMapConstant.CategorySearchType.SEARCH_EDIT_VIEW, receiveLocationModel);
            }

            @Override
            protected void onPostExecute(final Object result) {
                if (fTransparentProgressDialog != null) {
                    fTransparentProgressDialog.dismiss();
                }
                if (!fSearchEditTopView.isKeyboardVisible()) {
                    fSearchEditTopView.showKeyboard();
                }

                // Only a non-empty CategoryModelList is cached as the main-search list and
                // displayed. An empty list or any other result shows the exception view, which
                // leaves fCategoryLoaded false so the next resume retries.
                if (result != null && result instanceof CategoryModelList) {
                    // 카테고리 리스트가 0보다 크면..
                    final CategoryModelList categoryResult = (CategoryModelList) result;
                    if (categoryResult.size() > 0) {
                        CategoryDataManager.getInstance().setMainSearchCategoryModelList((CategoryModelList) result);
                        displayCategory((CategoryModelList) result);
                        normalViewMode();
                        showNetworkException(false);
                    } else {
                        showNetworkException(true);
                    }

                } else {
                    showNetworkException(true);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills the category grid, makes its container visible and sets fCategoryLoaded, which stops
     * further loading on resume.
     */
    private void displayCategory(final CategoryModelList result) {
        fSearchEditContentView.setCategoryList(result);

        final View llayout = fSearchEditContentView
                .findViewById(R.id.LinearLayout_SearchEditContentView_category_view);
        llayout.setVisibility(View.VISIBLE);
        fCategoryLoaded = true;
    }

    /**
     * Each cancel helper cancels with interruption allowed and nulls its field, and does nothing
     * when no task is stored.
     */
    private void cancelRequestPlaceSearch() {
        if (fSearchPlaceTask != null) {
            fSearchPlaceTask.cancel(true);
            fSearchPlaceTask = null;
        }
    }

    private void cancelRequestFacilitySearch() {
        if (fSearchFacilityTask != null) {
            fSearchFacilityTask.cancel(true);
            fSearchFacilityTask = null;
        }
    }

    private void cancelRequestAutoComplete() {
        if (fAutoCompleteTask != null) {
            fAutoCompleteTask.cancel(true);
            fAutoCompleteTask = null;
        }
    }

    /**
     * First step of the search chain: a place search whose results are kept on fIntent and then
     * handed to requestFacilitySearch.
     */
    private void requestPlaceSearch(final String query) {
        fSearchPlaceTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // fSearchPlaceTask still holds the previous task here, because the assignment
                // completes only after executeOnExecutor returns, so an earlier place search is
                // cancelled.
                cancelRequestPlaceSearch();

                if (fTransparentProgressDialog != null) {
                    fTransparentProgressDialog.setAsyncTask(this);
                    fTransparentProgressDialog.show();
                }
            }

            @Override
            protected Object doInBackground(final Void... params) {
                String searchType;
                if (fSearchEditType == 3) {
                    // 메인 검색
                    searchType = "local.basic";
                } else {
                    // map 검색 관련
                    searchType = "localInside.basic";
                }

                String zoneId = null;
                final String seattleLocalInsideUrlType = "localInside.basic";
                // Both sides are the same string literal and literals are interned, so the
                // identity check is true exactly when the map branch above was taken. Only map
                // searches with a receive location send a zone id.
                if (searchType == seattleLocalInsideUrlType
                        && fReceiveLocationModel != null) {
                    zoneId = fReceiveLocationModel.fZoneId;
                }

                RequestInfo ri = new RequestInfo();
                ri.query = query;
                ri.searchType = searchType;
                ri.locationModel = fReceiveLocationModel;
                ri.zoneId = zoneId;

                return ri.execute();

            }

            @Override
            protected void onPostExecute(final Object result) {
                // The dialog is dismissed before the facility search starts, so that second
                // request runs without it being shown again.
                if (fTransparentProgressDialog != null) {
                    fTransparentProgressDialog.dismiss();
                }
                fSearchPlaceTask = null;

                if (result instanceof LocalSearchModels) {
                    final LocalSearchModels models = (LocalSearchModels) result;
                    models.setQuery(query);
                    // The place results are stored on fIntent now, so they travel with it when
                    // requestFacilitySearch starts the results screen.
                    fIntent.putExtra("searchResultPlaceModels", models.getParcelable());

                    requestFacilitySearch(query, models);

                    showNetworkException(false);

                } else {
                    showNetworkException(true);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Second step of the chain: a "complex.basic" search from the current device location. On
     * success it chooses the results screen, tags fIntent, saves the recent query and leaves this
     * screen.
     */
    private void requestFacilitySearch(final String query,
                                       final LocalSearchModels places) {
        fSearchFacilityTask = new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                cancelRequestFacilitySearch();

            }

            @Override
            protected Object doInBackground(final Void... params) {
                RequestInfo ri = new RequestInfo();
                ri.query = query;
                ri.searchType = "complex.basic";
                ri.locationModel = fCurrentLocationModel;
                ri.zoneId = fReceiveLocationModel != null ? fReceiveLocationModel.fZoneId : null;

                return ri.execute();
            }

            @Override
            protected void onPostExecute(final Object result) {
                fSearchFacilityTask = null;

                // 검색이 종료되었을 경우 다이얼로그가 열려 있으면 다이얼로그를 닫는다.
                if (fTransparentProgressDialog != null) {
                    fTransparentProgressDialog.dismiss();
                }

                if (result instanceof LocalSearchModels) {
                    LocalSearchModels model = (LocalSearchModels) result;
                    ((LocalSearchModels) result).setQuery(query);

                    // For the main type, an empty place list or an empty facility list sends the
                    // user to SearchResultTypeListActivity, and everything else goes to
                    // SearchResultListActivity. For example, 5 places and 0 facilities go to the
                    // type list tagged MAIN_PLACE.
                    if (checkJumpSearchResultTypeList(fIntent
                            .getIntExtra("editType", 3), places, model)) {
                        fIntent.setClass(SearchEditActivity.this,
                                SearchResultTypeListActivity.class);
                    } else {
                        fIntent.setClass(SearchEditActivity.this,
                                SearchResultListActivity.class);
                    }

                    setSearchTypeIntent(fIntent.getIntExtra("editType", 3), places, model);

                    fIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    fIntent.putExtra("searchResultFacilityModels", ((LocalSearchModels) result).getParcelable());
                    fIntent.putExtra("locationModel", fCurrentLocationModel);

                    // A missing complex name is looked up from metadata and stored on
                    // fReceiveLocationModel. The query is saved with the complex id so that the
                    // complex filter in onUpdateDB lists it.
                    if (fReceiveLocationModel != null
                            && fReceiveLocationModel.fComplexId != null) {
                        if (fReceiveLocationModel.fComplexName == null) {
                            fReceiveLocationModel.fComplexName = ChunkDataManager.getInstance().getMetadata()
                                    .getComplexNode(fReceiveLocationModel.fComplexId).getName()
                                    .toString();
                        }
                        fIntent.putExtra("complexGroupName", fReceiveLocationModel.fComplexName);
                        saveRecentQuery(query, fReceiveLocationModel.fComplexId);
                    } else {
                        saveRecentQuery(query, null);
                    }

                    // finish only marks this screen to close once the callback returns, so the
                    // results activity still starts from here.
                    finish();
                    startActivityForResult(fIntent, 998);

                    showNetworkException(false);

                } else {
                    showNetworkException(true);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True only for the main type, when at least one of the two lists is null or empty, the case
     * where both are empty included.
     */
    private boolean checkJumpSearchResultTypeList(int fSearchEditType, LocalSearchModels places, LocalSearchModels facilitys) {
        boolean isJumpResultType = false;
        if (fSearchEditType == 3) {
            if (!isModelsNotNull(facilitys) || !isModelsNotNull(places)) {
                isJumpResultType = true;
            }
        }
        return isJumpResultType;
    }

    /**
     * For the main type, places alone give MAIN_PLACE, facilities alone give MAIN_FACILITY, and
     * both or neither give MAIN_PLACE. For map types, only the places-only case sets MAP_PLACE,
     * and otherwise any "searchResultType" already on fIntent is left as it is.
     */
    private void setSearchTypeIntent(int fSearchEditType, LocalSearchModels places, LocalSearchModels facilitys) {
        if (fSearchEditType == 3) {

            if (!isModelsNotNull(facilitys) && isModelsNotNull(places)) {
                fIntent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAIN_PLACE);
            } else if (!isModelsNotNull(places) && isModelsNotNull(facilitys)) {
                fIntent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAIN_FACILITY);
            } else {
                fIntent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAIN_PLACE);
            }
        } else {
            if (!isModelsNotNull(facilitys) && isModelsNotNull(places)) {
                fIntent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAP_PLACE);
            }
        }
    }

    /**
     * True only when the container and its model list are non-null and the list holds at least one
     * entry.
     */
    private boolean isModelsNotNull(LocalSearchModels models) {
        return (models != null && models.getModels() != null && models.getModels().size() > 0);
    }

    /**
     * Stores the query paired with the complex id, which is null when no receive location with a
     * complex id exists.
     */
    private void saveRecentQuery(final String query, final String complexId) {
        final RecentSearchModels.RecentSearchModel recentSearchModel = new RecentSearchModels.RecentSearchModel(
                query, complexId);
        final RecentSearchDBManager recentSearchDBManager = RecentSearchDBManager
                .getInstance();
        recentSearchDBManager.insertRecentSearchModel(recentSearchModel);
    }

    @Override
    public void onTapBack(final SearchEditTopView view) {
        // When the top view is shown, a GA event is sent and this class's onBackPressed runs,
        // including the backToMap handling. Otherwise the parent handler runs directly and skips
        // that navigation.
        if (view.isShown()) {
            if (fSearchEditType == 3) {
                GA.sendEvent("Search", "back");
            } else {
                GA.sendEvent("MapSearch", "back");
            }
            onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
