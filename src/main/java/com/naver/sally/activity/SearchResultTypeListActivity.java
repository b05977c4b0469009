/*
 * Shows one page of up to 100 indoor search results for a query and lets the user filter, open a
 * result, route to it, edit or clear the search. init reads the launching intent, derives the
 * result source into fFromPath and then calls loadView. loadView runs onLoadPage off the main
 * thread and fills either the list view or the no-data view from the returned Page. The filter
 * button fetches filter groups, and the chosen code comes back through onActivityResult into
 * fLastFilter, which triggers a reload. initContentView must run before init, because init and
 * every later step use the views it looks up.
 */
package com.naver.sally.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.naver.sally.LineMapConstant;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.data.Metadata;
import com.naver.sally.ga.GA;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.LocationModel;
import com.naver.sally.model.ParcelableLocalSearchModels;
import com.naver.sally.model.SearchFilterGroup;
import com.naver.sally.task.RequestInfo;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.list.Page;
import com.naver.sally.view.MainTopView;
import com.naver.sally.view.SearchResultListContentExceptionView;
import com.naver.sally.view.SearchResultTypeListContentView;

import java.util.ArrayList;
import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * 검색 결과 리스트를 보여주는 Activity <br>
 * 액션바 아래 부분은 contents로, 1/2F 지하주차장 등을 검색했을 때, 그 검색 리스트가 Custom View형식으로 보여짐; Search Option과 Editbox등이 전부 Custom View
 * 형식
 */
public class SearchResultTypeListActivity extends BaseActivity implements
	MainTopView.MainTopViewEventListener,
	SearchResultTypeListContentView.SearchResultTypeListContentViewEventListener {
    public static final String TAG = SearchResultTypeListActivity.class.getSimpleName();
    /**
     * Page size for the first load and for list paging. onLoadPage turns page offsets into the
     * search API's 1-based start, so a page whose first index is 100 requests start 101.
     */
    protected static final int ITEMS_PER_PAGE = 100;

    private SearchResultTypeListContentView fSearchResultListContentView;
    private SearchResultListContentExceptionView fSearchResultListContentExceptionView;
    private MainTopView fSearchResultListTopView;
    private LocalSearchModels fLocalSearchModels;
    private CategoryModelList.CategoryModel fCategoryModel;
    /**
     * Set by onLoadPage after each request and read back by the list view through hasNetworkError.
     */
    private boolean fHasNetworkError;
    private int fSearchEditType;

    /**
     * Holds not the raw searchResultType extra but the source that init derives from it and
     * editType. It decides the search type string, the localNum rule, the analytics names and the
     * clear and filter behaviour.
     */
    private LineMapConstant.SearchResultType fFromPath;

    /**
     * Location the search was made for. It falls back to fCurrentLocationModel when the intent has
     * none, and its complex id names the complex in MAP_PLACE messages and localNum lookups.
     */
    private LocationModel fReceiveLocationModel;
    private LocationModel fCurrentLocationModel;
    private View fFilterView;
    private View fFilterButton;
    /**
     * The last intent received, kept because onSearchTap and onClear forward it, with all its
     * extras, to the next screen.
     */
    private Intent fIntent;
    /**
     * Filter code picked in SearchFilterActivity, where null means no filter. For MAIN_PLACE it is
     * sent as the localNum of each page request.
     */
    private String fLastFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// When chunk data is unavailable, the activity closes before any view or intent is touched.
	if (!checkChunkData()) {
	    finish();
	} else {
	    // Views are bound first because init writes to them and starts loading.
	    initContentView();
	    init(getIntent());
	}
    }

    @Override
    public final void onStart() {
	super.onStart();

	// fFromPath here is the value init derived, since onCreate runs before onStart. It is null
	// when onCreate finished early.
	if (fFromPath != null) {
	    switch (fFromPath) {
	    case MAIN_FACILITY:
		GA.sendView("SearchResultSpotAll");
		break;
	    case MAIN_PLACE:
		GA.sendView("SearchResultPOIAll");
		break;
	    case MAP_PLACE:
		GA.sendView("MapSearchResultPOIAll");
		break;
	    }
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    @Override
    protected void onPause() {
	super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	// A reused instance re-reads everything from the new intent and reloads, as on first creation.
	init(intent);
    }

    /**
     * Intent로 받아온 값에 의해서 setting시킴
     */
    private void init(Intent intent) {
	fIntent = intent;
	// Clearing the flags the intent arrived with matters because onClear reuses this object and
	// only adds flags to it.
	fIntent.setFlags(0);

	// 받아온 SearchType. Facility or Place
	fFromPath = (LineMapConstant.SearchResultType) fIntent.getSerializableExtra("searchResultType");

	// 검색 결과로 받아온 LocalSearchModels
	if (fFromPath != null) {
	    // Facility searches carry their results under a different extra key than place searches.
	    fLocalSearchModels = fFromPath.equals(LineMapConstant.SearchResultType.MAIN_FACILITY) ? fIntent
		    .<ParcelableLocalSearchModels> getParcelableExtra("searchResultFacilityModels") : fIntent
		    .<ParcelableLocalSearchModels> getParcelableExtra("searchResultPlaceModels");
	} else {
	    fLocalSearchModels = null;
	}
	fSearchResultListContentExceptionView.setVisibility(View.GONE);

	// 최초엔 이 값을 사용함
	fReceiveLocationModel = fIntent.getParcelableExtra("receiveLocationModel");

	// 최초엔 이 값을 사용함
	fCurrentLocationModel = fIntent.getParcelableExtra("locationModel");

	// For example, an intent with only locationModel uses that location for both fields.
	if (fReceiveLocationModel == null) {
	    fReceiveLocationModel = fCurrentLocationModel;
	}

	LineMapConstant.SearchResultType searchType = (LineMapConstant.SearchResultType) fIntent
		.getSerializableExtra("searchResultType");
	// These are the results handed over by the caller. An empty or missing set shows the no-data
	// view at once, with the complex name for MAP_PLACE, although loadView below still runs a
	// fresh search.
	if (fLocalSearchModels == null || fLocalSearchModels.size() == 0) {
	    if (searchType == LineMapConstant.SearchResultType.MAP_PLACE) {
		String complexName = ChunkDataManager.getInstance().getMetadata()
			.getComplexNode(fReceiveLocationModel.fComplexId).getName().toString();
		fSearchResultListContentExceptionView.showNoDataMessage(complexName);
	    } else {
		fSearchResultListContentExceptionView.showNoDataMessage(null);
	    }
	    fSearchResultListContentExceptionView.setVisibility(View.VISIBLE);
	} else {
	    fSearchResultListContentView.setSearchEditType(fIntent.getIntExtra("editType", 3));
	    fSearchResultListContentView.setCellType((LineMapConstant.SearchResultType) fIntent
		    .getSerializableExtra("searchResultType"));
	}

	// 현재 최초의 intent로부터 받아서 본 Activity를 타고 가는 editType
	fSearchEditType = fIntent.getIntExtra("editType", 3);

	// 현재 페이지에서 검색 옵션에 따라서 검색을 다시하기 우해서 state를 변경함. 검색 결과는 destroy된 view를 uninflate하는 방식이므로 여러번 실행해도
	// 결국은 최초 intent로부터 변경됨.
	fFromPath = searchType.equals(LineMapConstant.SearchResultType.MAIN_FACILITY) ? LineMapConstant.SearchResultType.MAIN_FACILITY
		: (fSearchEditType != 0 && searchType != LineMapConstant.SearchResultType.MAP_PLACE) ? LineMapConstant.SearchResultType.MAIN_PLACE
			: LineMapConstant.SearchResultType.MAP_PLACE;

	fCategoryModel = intent.getParcelableExtra("categoryModel");

	fSearchResultListTopView.setQuery(getQuery());

	// The filter button is only usable for MAIN_PLACE results, the one path whose page requests
	// send fLastFilter.
	if (!fFromPath.equals(LineMapConstant.SearchResultType.MAIN_PLACE)) {
	    fFilterView.setVisibility(View.GONE);
	}

	loadView();
    }

    /**
     * 컨텐츠 뷰를 초기화시킴
     */
    private void initContentView() {
	setContentView(R.layout.search_result_type_list_activity);

	fSearchResultListTopView = (MainTopView) findViewById(R.id.SearchResultListTopView_search_result_type_list_top);
	fSearchResultListTopView.showMenuButton(false);
	fSearchResultListTopView.toggleLeftIcon(MainTopView.FRONT_ICON.BACK_BTN);
	fSearchResultListContentView = (SearchResultTypeListContentView) findViewById(R.id.SearchResultListPlaceContentView_search_result_type_list_content);
	fSearchResultListContentExceptionView = (SearchResultListContentExceptionView) findViewById(R.id.SearchResultListPlaceContentView_search_result_list_content_exception);

	fSearchResultListTopView.setEventListener(this);
	fSearchResultListContentView.setEventListener(this);

	fFilterView = findViewById(R.id.filterView);
	fFilterButton = findViewById(R.id.filterButton);
	fFilterButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		GA.sendEvent("Filter", "searchresult_filters");
		// Filter groups are fetched on a pool thread while the progress dialog, which is given the
		// task, blocks the screen.
		new AsyncTask<Void, Void, Object>() {
		    @Override
		    protected void onPreExecute() {
			fTransparentProgressDialog.setAsyncTask(this);
			fTransparentProgressDialog.show();
		    }

		    @Override
		    protected Object doInBackground(Void... params) {
			String searchType = chooseSearchParameterByFromPath();

			if (fFromPath.equals(LineMapConstant.SearchResultType.MAP_PLACE)) {
			    ChunkDataManager.getInstance().getMetadata()
				    .getComplexNode(fReceiveLocationModel.fComplexId).getLocalNum();
			}

			// With summary set, an ArrayList result is treated as the filter groups and an
			// ErrorModel as a network failure.
			RequestInfo ri = new RequestInfo();
			ri.query = getQuery();
			ri.searchType = searchType;
			ri.locationModel = fCurrentLocationModel;
			ri.summary = true;
			Object result = ri.execute();

			return result;
		    }

		    @Override
		    protected void onPostExecute(Object result) {
			fTransparentProgressDialog.dismiss();
			if (result instanceof ArrayList<?>) {
			    @SuppressWarnings("unchecked")
			    ArrayList<SearchFilterGroup> searchFilterGroups = (ArrayList<SearchFilterGroup>) result;
			    Intent intent = new Intent(SearchResultTypeListActivity.this, SearchFilterActivity.class);
			    intent.putParcelableArrayListExtra("searchFilterGroups", searchFilterGroups);
			    intent.putExtra("searchCode", fLastFilter);
			    // Request code 1 is the one onActivityResult checks. The current filter is passed
			    // along so the filter screen receives the code already in use.
			    startActivityForResult(intent, 1);
			    overridePendingTransition(R.anim.pull_in_bottom, R.anim.pull_push_default);
			} else if (result instanceof ErrorModel) {
			    showMessageInCaseOfException(
				    SearchResultTypeListActivity.this.getResources().getString(R.string.popup_network),
				    fSearchResultListTopView);
			}
		    }
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    }
	});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (requestCode == 1) {
	    String filter = data.getStringExtra("searchCode");
	    // Reloads only when the code changed. Null to null or "A" to "A" returns early, while null
	    // to "A" or "A" to null stores the new value and reloads from the first page.
	    if (fLastFilter == null && filter == null
		    || (fLastFilter != null && fLastFilter.equals(filter))) {
		return;
	    }
	    fLastFilter = filter;
	    loadView();
	}
    }

    @Override
    protected MainTopView getMainTopView() {
	return fSearchResultListTopView;
    }

    /**
     * Uses the handed-over results' query, or the category's display title when that query is
     * empty. With no handed-over results the query is null.
     */
    private String getQuery() {
	String query = null;
	if (fLocalSearchModels != null) {
	    query = !TextUtils.isEmpty(fLocalSearchModels.getQuery()) ? fLocalSearchModels.getQuery() :
		    fCategoryModel != null ? fCategoryModel.getCategoryDisplayTitle() : null;
	}

	return query;
    }

    @Override
    public void onTapSearchResultCell(SearchResultTypeListContentView listContentView,
	    final LocalSearchModels.Message.Result.LocalSearchModel resultModel) {

	// Opening a result first runs a localInside.basic search scoped to the tapped zone around the
	// receive location, and passes its places to the next screen.
	new AsyncTask<Void, Void, Object>() {

	    @Override
	    protected void onPreExecute() {
		fTransparentProgressDialog.setAsyncTask(this);
		fTransparentProgressDialog.show();
	    }

	    @Override
	    protected Object doInBackground(Void... params) {
		RequestInfo ri = new RequestInfo();
		ri.query = getQuery();
		ri.searchType = "localInside.basic";
		ri.locationModel = fReceiveLocationModel;
		ri.zoneId = resultModel.zoneId;
		Object result = ri.execute();

		return result;
	    }

	    @Override
	    protected void onPostExecute(Object result) {
		fTransparentProgressDialog.dismiss();
		if (result instanceof LocalSearchModels) {
		    LocalSearchModels models = (LocalSearchModels) result;

		    Intent intent = new Intent();
		    intent.setClass(SearchResultTypeListActivity.this, SearchResultMapActivity.class);
		    intent.putExtra("zoneId", resultModel.zoneId);
		    // Negative zOrder values are sent as 0.
		    intent.putExtra("zOrder", resultModel.zOrder < 0 ? 0 : resultModel.zOrder);
		    intent.putExtra("query", getQuery());

		    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    intent.putExtra("searchCode", (String) null);
		    // Places are attached only when the zone search found some.
		    if (models.size() > 0) {
			intent.putExtra("searchResultPlaceModels", models.getParcelable());
		    }
		    intent.putExtra("localSearchModel", resultModel.getParcelable());

		    if (isFacilityModel()) {
			if (fSearchEditType == 3) {
			    GA.sendEvent("SearchResult", "spotlist");
			} else {
			    GA.sendEvent("MapSearchResult", "spotlist");
			}

			// Facility results discard the map-result intent built above and open the default map
			// with the result's localNum as the search code.
			intent = new Intent(SearchResultTypeListActivity.this, DefaultMapActivity.class);
			intent.putExtra("searchCode", resultModel.localNum);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isList", false);
		    } else {
			if (fSearchEditType == 3) {
			    GA.sendEvent("SearchResult", "clxlist");
			} else {
			    GA.sendEvent("MapSearchResult", "clxlist");
			}
		    }

		    new MapLoadingController(SearchResultTypeListActivity.this, intent).startActivity();
		} else if (result instanceof ErrorModel) {
		    showMessageInCaseOfException(getResources().getString(R.string.popup_network),
			    fSearchResultListTopView);
		}
	    }
	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True for MAIN_FACILITY, or when editType is 0 and the source is not MAP_PLACE.
     */
    private boolean isFacilityModel() {
	boolean isFacilityModel = false;

	if (fSearchEditType == 0
		&& fFromPath != LineMapConstant.SearchResultType.MAP_PLACE) {
	    isFacilityModel = true;
	}

	if (fFromPath == LineMapConstant.SearchResultType.MAIN_FACILITY) {
	    isFacilityModel = true;
	}

	return isFacilityModel;
    }

    @Override
    public void onTapCellRightButton(SearchResultTypeListContentView listContentView,
	    LocalSearchModels.Message.Result.LocalSearchModel resultModel) {

	// Passes the tapped result and the receive location to the route editor with isStart false.
	// CLEAR_TOP with SINGLE_TOP hands the intent to an existing route editor in the task instead
	// of stacking a new one.
	Intent intent = new Intent();
	intent.setClass(this, RouteSearchEditActivity.class);

	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

	intent.putExtra("localSearchModel", resultModel.getParcelable());
	intent.putExtra("receiveLocationModel", fReceiveLocationModel);
	intent.putExtra("isStart", false);
	intent.putExtra("zoneId", resultModel.zoneId);

	startActivity(intent);
    }

    /**
     * 페이지 로딩을 시작함.
     */
    private void loadView() {
	// Always loads from the first page, so a filter change replaces the list rather than appending
	// to it.
	new AsyncTask<Void, Void, Object>() {
	    @Override
	    protected void onPreExecute() {
		fTransparentProgressDialog.setAsyncTask(this);
		fTransparentProgressDialog.show();
	    }

	    @Override
	    protected Object doInBackground(Void... params) {
		Page firstPage = new Page(0, ITEMS_PER_PAGE);
		onLoadPage(firstPage);

		return firstPage;
	    }

	    @Override
	    protected void onPostExecute(Object result) {
		fTransparentProgressDialog.dismiss();

		Page firstPage = (Page) result;
		Object rawData = firstPage.getRawData();

		fSearchResultListContentExceptionView.setVisibility(View.GONE);
		fSearchResultListContentView.setVisibility(View.VISIBLE);

		if (rawData instanceof LocalSearchModels) {
		    // The cell type and edit type come from the original intent extras, not from the
		    // derived fFromPath.
		    int editType = fIntent.getIntExtra("editType", 3);
		    LineMapConstant.SearchResultType searchResultType =

			    (LineMapConstant.SearchResultType) fIntent.getSerializableExtra("searchResultType");

		    LocalSearchModels models = (LocalSearchModels) rawData;

		    // An empty result shows the no-data view, naming the complex for MAP_PLACE searches.
		    if (models == null || models.size() == 0) {
			fSearchResultListContentView.setVisibility(View.GONE);
			fSearchResultListContentExceptionView.setVisibility(View.VISIBLE);

			if (searchResultType == LineMapConstant.SearchResultType.MAP_PLACE) {
			    String complexName = ChunkDataManager.getInstance().getMetadata()
				    .getComplexNode(fReceiveLocationModel.fComplexId)
				    .getName().toString();
			    fSearchResultListContentExceptionView.showNoDataMessage(complexName);
			} else {
			    fSearchResultListContentExceptionView.showNoDataMessage(null);
			}
		    } else {
			fSearchResultListContentView.setSearchEditType(editType);
			fSearchResultListContentView.setCellType(searchResultType);
			if (searchResultType == LineMapConstant.SearchResultType.MAP_PLACE) {
			    String complexName = ChunkDataManager.getInstance().getMetadata()
				    .getComplexNode(fReceiveLocationModel.fComplexId)
				    .getName().toString();
			    // The MAP_PLACE list is labelled with the complex name and gets no filter; other
			    // sources pass fLastFilter.
			    fSearchResultListContentView.initList(models.getResult().total, complexName, ITEMS_PER_PAGE, firstPage, null);
			} else {
			    fSearchResultListContentView.initList(models.getResult().total, null, ITEMS_PER_PAGE, firstPage,fLastFilter);
			}
		    }
		} else {// 네트워크 에러가 난 경우 예외처리
		    // Any raw data other than LocalSearchModels, such as an ErrorModel, is reported as a
		    // network error.
		    showMessageInCaseOfException(getResources().getString(R.string.popup_network),
			    fSearchResultListTopView);
		}
	    }

	    @Override
	    protected void onCancelled() {
		super.onCancelled();
		// Cancelling the first-page load closes the screen.
		finish();
	    }
	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 검색 parameter를 설정시킴
     */
    private String chooseSearchParameterByFromPath() {
	String searchType;
	// Maps the source to the API search type: MAIN_FACILITY searches complexes, MAP_PLACE searches
	// inside a complex, and everything else uses the general local search.
	if (fFromPath.equals(LineMapConstant.SearchResultType.MAIN_FACILITY)) {
	    searchType = "complex.basic";
	} else if (fFromPath.equals(LineMapConstant.SearchResultType.MAP_PLACE)) {
	    searchType = "localInside.basic";
	} else {
	    searchType = "local.basic";
	}

	return searchType;
    }

    @Override
    public void onSearchTap() {
	// The incoming intent is reused so its extras reach the search editor. editType becomes 0 when
	// the search came from the indoor map, and this screen closes after forwarding.
	fIntent.setClass(this, SearchEditActivity.class);
	fIntent.putExtra("query", getQuery());
	if(fIntent.getBooleanExtra("fromIndoorToIntegrateSearch",false)){
	    fSearchEditType = 0;
	}
	fIntent.putExtra("editType", fSearchEditType);
	fIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	startActivity(fIntent);

	finish();
    }

    @Override
    public void onClear() {
	GA.sendEvent("SearchResult", "delete");

	// A MAP_PLACE search clears back to the default map. Other sources open an empty search
	// editor; for searches flagged fromIndoorToIntegrateSearch, that editor also gets backToMap,
	// the receive location and its complex id.
	if (fFromPath == LineMapConstant.SearchResultType.MAP_PLACE) {
	    fIntent.setClass(this, DefaultMapActivity.class);
	    fIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

	    new MapLoadingController(this, fIntent).startActivity();
	} else {
	    Intent intent = new Intent(this, SearchEditActivity.class);
	    intent.putExtra("query", (String) null);
	    if(fIntent.getBooleanExtra("fromIndoorToIntegrateSearch",false)){
		intent.putExtra("editType", 0);
		intent.putExtra("backToMap", true);
		intent.putExtra("receiveLocationModel",fReceiveLocationModel);
		intent.putExtra("complexId",fReceiveLocationModel.fComplexId);
		intent.putExtra("searchResultType",fIntent.getSerializableExtra("searchResultType"));
	    }

	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(intent);

	    finish();
	}
    }

    @Override
    public void onBackList() {
	finish();
    }

    // Loading Page에서 우선적으로 호출되는 method. 다음 페이지를 받아옴
    @Override
    public void onLoadPage(Page page) {
	// first param of search result is start index from 1. (not 0)
	int startPosition = page.getFirstIndex() + 1;
	// Called from loadView's background thread, so every dialog change below is posted to
	// fHandler. The API start is 1-based, so first index 0 becomes start 1.
	String searchType = chooseSearchParameterByFromPath();
	String localNum = null;

	Metadata meta = ChunkDataManager.getInstance().getMetadata();
	// MAP_PLACE limits the search to the current complex's localNum when a complex id is known,
	// and MAIN_PLACE uses the chosen filter code. Otherwise localNum stays null.
	if (fFromPath.equals(LineMapConstant.SearchResultType.MAP_PLACE)) {
	    if (fReceiveLocationModel.fComplexId != null) {
		localNum = meta.getNode(fReceiveLocationModel.fComplexId).getLocalNum();
	    }
	} else if(fFromPath.equals(LineMapConstant.SearchResultType.MAIN_PLACE) && fLastFilter != null){
	    localNum = fLastFilter;
	}

	RequestInfo ri = new RequestInfo();
	ri.query = getQuery();
	ri.searchType = searchType;
	ri.locationModel = fCurrentLocationModel;
	ri.start = startPosition;
	ri.localNum = localNum;

	Object result = ri.execute();
	// The raw response is stored on the page whatever it is, because loadView's onPostExecute
	// decides the view from it.
	page.setRawData(result);

	if (result instanceof LocalSearchModels) {
	    fHasNetworkError = false;
	    // A success dismisses a network-error dialog left over from an earlier failure.
	    if (fExceptionMessageDialog != null && fExceptionMessageDialog.isShowing()) {
		fHandler.post(new Runnable() {
		    @Override
		    public void run() {
			fExceptionMessageDialog.dismiss();
		    }
		});
	    }
	    LocalSearchModels models = (LocalSearchModels) result;

	    int size = models.size();
	    List<LocalSearchModels.Message.Result.LocalSearchModel> list = new ArrayList<LocalSearchModels.Message.Result.LocalSearchModel>(
		    size);
	    for (int i = 0; i < size; ++i) {
		list.add(models.getModel(i));
	    }
	    page.setModels(list);
	    page.setState(Page.State.Loaded);

	} else {
	    // A failed page is marked Canceled, and a network message is posted unless one is already
	    // showing.
	    fHasNetworkError = true;
	    page.setState(Page.State.Canceled);
	    fHandler.post(new Runnable() {
		@Override
		public void run() {
		    if (!(fExceptionMessageDialog != null && fExceptionMessageDialog.isShowing())) {
			showMessageInCaseOfException(
				getResources().getString(R.string.popup_network),
				fSearchResultListTopView, true);
		    }
		}
	    });
	}

    }

    @Override
    public boolean hasNetworkError() {
	// Lets the list view see whether the latest page request failed.
	return fHasNetworkError;
    }

    @Override
    public void onTapBackBtn() {
	// Goes straight to the default back handling.
	super.onBackPressed();
    }


}
