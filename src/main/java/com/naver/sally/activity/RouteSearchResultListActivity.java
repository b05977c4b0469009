/*
 * Shows paged place-search results inside the zone of the location handed in by the caller, and
 * sends the picked place back to the calling activity. onCreate or onNewIntent reads the extras in
 * init, which asks request for the first 15 rows. request runs a background RequestInfo query, by
 * text query or by category, and appends each returned page to fLocalSeachModels. When the list
 * goes idle with its last row in view, onScroll and onScrollStateChanged load the next page, gated
 * by fLock. Result code 101 means the user backed out and 103 carries the chosen place.
 */
package com.naver.sally.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.data.Metadata;
import com.naver.sally.ga.GA;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.LocationModel;
import com.naver.sally.task.RequestInfo;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.view.RouteSearchResultListContentExceptionView;
import com.naver.sally.view.RouteSearchResultListContentView;
import com.naver.sally.view.RouteSearchResultListTopView;
import com.naver.sally.view.SearchResultListContentExceptionView;

import jp.linecorp.LINEMAPS.dev.R;

public class RouteSearchResultListActivity extends BaseActivity
	implements RouteSearchResultListTopView.RouteSearchResultListTopViewEventListener,
	AbsListView.OnScrollListener,
	RouteSearchResultListContentView.RouteSearchResultListContentViewEventListener,
	View.OnClickListener {
	public static final String TAG = RouteSearchResultListActivity.class.getSimpleName();

	private Intent fIntent;
	private CategoryModelList.CategoryModel fCategoryModel;
	private String fQuery;

	private RouteSearchResultListTopView fTopView;
	private RouteSearchResultListContentView fContentView;
	private RouteSearchResultListContentExceptionView fContentNoDataView;
	private SearchResultListContentExceptionView fExceptionView;

	/**
	 * Read from the "isStart" extra (default true); it is passed to the title and copied into
	 * every result intent.
	 */
	private boolean fIsStartContent;

	private LocationModel fReceiveLocationModel;
	/**
	 * Set by onScroll when the last row is at least partly in view.
	 */
	private boolean fLastItemVisibleFlag;
	/**
	 * True while a page request runs, and stays true after a short or empty page or a failed
	 * reply, so no further scroll-triggered load starts.
	 */
	private boolean fLock = false;

	/**
	 * True until the first non-empty page is shown; it makes that page scroll to the top.
	 */
	private boolean fSearchInit = true;
	/**
	 * Row count last reported by the list, used as the start of the next page.
	 */
	private int fTotalItemCount;
	/**
	 * Rows gathered across all loaded pages; init replaces it with an empty model.
	 */
	private LocalSearchModels fLocalSeachModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When checkChunkData returns false the activity finishes without inflating its layout.
		if (checkChunkData() == false) {
			finish();
		} else {
			// The layout must exist before init, which writes the title into fTopView.
			initContentView();
			init(getIntent());
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		GA.sendView(this);
	}

	@Override
	public void onBackPressed() {
		// 101 tells the caller that no place was chosen.
		setResult(101);
		finish();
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
		// Restarts the search from row 1 with a new, empty row list, using the new intent's
		// extras.
		init(intent);
	}

	private void init(Intent intent) {

		fIntent = intent;
		fIntent.setFlags(0);
		fLocalSeachModels = new LocalSearchModels();
		fReceiveLocationModel = (LocationModel) fIntent.getParcelableExtra("receiveLocationModel");
		// Every request reads the zone id from this location, so without it the activity closes.
		if(fReceiveLocationModel == null){
			finish();
		}else{
			fQuery = fIntent.getStringExtra("query");
			fCategoryModel = (CategoryModelList.CategoryModel) fIntent.getParcelableExtra("categoryModel");
			fIsStartContent = fIntent.getBooleanExtra("isStart", true);

			// Fifteen rows per page; onScrollStateChanged and the short-page check in request use
			// the same size.
			request(1, 15);


			// A text query is the title; otherwise the category's first display title is used;
			// otherwise the title is empty.
			String title = "";
			if (!TextUtils.isEmpty(fQuery)) {
				title = fQuery;
			} else if (fCategoryModel != null && fCategoryModel.title_infos.size() > 0) {
				title = fCategoryModel.title_infos.get(0).display_title;
			}
			fTopView.setTitle(title, fIsStartContent);
		}
	}

	private void initContentView() {
		setContentView(R.layout.route_search_result_list_activity);
		fTopView = (RouteSearchResultListTopView) findViewById(R.id.RouteSearchResultListTopView_RouteSearchResultListActivity_top_view);
		fTopView.setOnClickListener(this);
		fContentView = (RouteSearchResultListContentView) findViewById(R.id.RouteSearchResultListContentView_RouteSearchResultListActivity_content);
		fContentNoDataView = (RouteSearchResultListContentExceptionView) findViewById(R.id.RouteSearchResultListContentExceptionView_RouteSearchResultListActivity_content_exception);
		fExceptionView = (SearchResultListContentExceptionView) findViewById(R.id.SearchResultListContentExceptionView_RouteSearchResultListActivity_network_exception);

		fTopView.setEventListener(this);
		fContentView.setEventListener(this);
		fContentView.setOnScrollListener(this);
	}

	/**
	 * Loads one page starting at start: the network call runs on the thread pool and the views
	 * update on the UI thread.
	 */
	public void request(final int start, final int rowPerPage) {

		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				// Locked before the call so a scroll event can't queue a second page meanwhile.
				fLock = true;
				fTransparentProgressDialog.setAsyncTask(this);
				fTransparentProgressDialog.show();
			}

			@Override
			protected Object doInBackground(Void... params) {
				RequestInfo requestInfo;

				// A text query searches "local.basic"; without one the category is searched with
				// "localInside.null". Both are scoped to the caller's zone and the last known
				// device location.
				if(!TextUtils.isEmpty(fQuery)){

					requestInfo = new RequestInfo();
					requestInfo.query = fQuery;
					requestInfo.searchType = "local.basic";
					requestInfo.locationModel = fLocationManager.getLastLocation();
					requestInfo.zoneId = fReceiveLocationModel.fZoneId;
					requestInfo.start = start;
					requestInfo.rowsPerPage = rowPerPage;

					return requestInfo.execute();
				}else{

					requestInfo = new RequestInfo();
					requestInfo.categoryModel = fCategoryModel;
					requestInfo.searchType = "localInside.null";
					requestInfo.locationModel = fLocationManager.getLastLocation();
					requestInfo.zoneId = fReceiveLocationModel.fZoneId;
					requestInfo.start = start;
					requestInfo.rowsPerPage = rowPerPage;

					return requestInfo.execute();
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// The dialog closes whatever the reply was.
				fTransparentProgressDialog.dismiss();
				if(result instanceof LocalSearchModels){
					LocalSearchModels models = (LocalSearchModels) result;
					fLocalSeachModels.getResult().total = models.getResult().total;

					Metadata meta = ChunkDataManager.getInstance().getMetadata();

					String parentName = "";
					// When the location has a complex id, its metadata name becomes the header
					// text for the list or the no-data view.
					if(!TextUtils.isEmpty(fReceiveLocationModel.fComplexId)){
						parentName = meta.getName(fReceiveLocationModel.fComplexId).toString();
					}

					// An empty page leaves fLock set, and shows the no-data view only when no rows are listed yet.
					if(models == null || models.size() == 0) {
						if (fLocalSeachModels.size() == 0) {
							fContentNoDataView.setHeader(parentName, 0);
							fContentNoDataView.setVisibility(View.VISIBLE);
						}
					}else{

						fContentView.setVisibility(View.VISIBLE);
						fLocalSeachModels.addModels(models);

						fContentView.setLocalSearchModels(fLocalSeachModels, parentName);
						// The first page scrolls to row 0; later pages put row start at the top,
						// e.g. start 15 shows the first new row.
						fContentView.setSelectionFromTop(fSearchInit ? 0 : start , 0);

						fSearchInit = false;
						// a short page means there is nothing more to load
						if(models.size() < 15 ){
							fLock = true;
						}else{
							fLock = false;
						}
					}
				} else if (fLocalSeachModels.size() == 0 || !(result instanceof ErrorModel) || ((ErrorModel) result).errorCode != 2) {
					// A no-result reply (code 2) to a later page leaves the listed rows in view.
					fExceptionView.setVisibility(View.VISIBLE);
				}
			};

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onTabRouteSearchResultListTopViewButton(RouteSearchResultListTopView view, int eventType) {
		// The clear button in the top view acts as back.
		if (eventType == R.id.clearEdit) {
			onBackPressed();
		}
	}

	@Override
	public void onTapSearchResultCell(RouteSearchResultListContentView contentView, LocalSearchModels.Message.Result.LocalSearchModel model) {
		GA.sendEvent("RouteSearchResult", "list");
		// Result 103 returns the chosen place with its zone id and the isStart flag.
		Intent i = new Intent(this, RouteSearchEditActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("localSearchModel", model.getParcelable());
		i.putExtra("zoneId", model.zoneId);
		i.putExtra("isStart", fIsStartContent);
		setResult(103, i);
		finish();
	}

	@Override
	public void onTapCellRightButton(RouteSearchResultListContentView contentView, LocalSearchModels.Message.Result.LocalSearchModel model) {
		GA.sendEvent("RouteSearchResult", "map");
		// Opens the map with a result list holding only this one place, started through
		// MapLoadingController.
		Intent i = new Intent(this, SearchResultMapActivity.class);
		LocalSearchModels localSearchModels = new LocalSearchModels();
		localSearchModels.addModel(model);
		i.putExtra("searchResultPlaceModels", localSearchModels.getParcelable());
		i.putExtra("complexId", model.complexId);
		i.putExtra("zOrder", model.zOrder);
		i.putExtra("query", localSearchModels.getQuery());
		i.putExtra("isStart", fIsStartContent);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		new MapLoadingController(this, i).startActivity();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page starts at the current row count, e.g. 15 rows listed gives request(15,
		// 15).
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && fLastItemVisibleFlag && !fLock) {
			request(fTotalItemCount, 15);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		fTotalItemCount = totalItemCount;
		// Example: first 5, visible 10, total 15 gives 15 >= 15, so the end is in view; an empty
		// list never counts as at the end.
		fLastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
	}

	@Override
	public void onClick(View v) {
		// A tap on the top view itself also backs out, with its own analytics event.
		if(v instanceof RouteSearchResultListTopView){
			GA.sendEvent("RouteSearchResult", "back");
			setResult(101);
			finish();
		}
	}
}
