/*
 * Lists the places in one category, fetched through RequestInfo, and lets the user filter them,
 * open one on the map, or start route editing toward it. onCreate builds the views first and then
 * calls init, which reads the category, location and search type from the intent and calls
 * loadView. loadView fills the first page of 100 rows through onLoadPage on a background thread
 * and hands it to the content view through initList. The filter button opens SearchFilterActivity,
 * and a changed search code that comes back reloads the list with fLastFilter sent as localNum.
 * MAP_PLACE searches are limited to the received zone and hide the filter view.
 */
package com.naver.sally.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.naver.sally.LineMapConstant;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.ga.GA;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.LocationModel;
import com.naver.sally.model.SearchFilterGroup;
import com.naver.sally.task.RequestInfo;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.list.Page;
import com.naver.sally.view.CategorySearchResultListContentView;
import com.naver.sally.view.CategorySearchResultListTopView;
import com.naver.sally.view.SearchResultListContentExceptionView;

import java.util.ArrayList;
import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

public class CategorySearchResultListActivity extends BaseActivity
		implements CategorySearchResultListContentView.CategorySearchResultListContentViewEventListener {
	public static final String TAG = Activity.class.getSimpleName();

	private Intent fIntent;

	private CategorySearchResultListTopView fSearchResultListTopView;
	private CategorySearchResultListContentView fSearchResultListContentView;
	private SearchResultListContentExceptionView fSearchResultListContentExceptionView;

	private String fLastFilter;

	private CategoryModelList.CategoryModel fCategoryModel;
	private LocationModel fCurrentLocationModel;
	private LocationModel fReceiveLocationModel;

	/**
	 * Used as the size of the first page and as the row count for the zone search made when a cell
	 * is tapped.
	 */
	protected static final int ITEMS_PER_PAGE = 100;

	private boolean fBackToMain = false;

	private LineMapConstant.SearchResultType fSearchType;

	// For data loading and network error handling
	private boolean fHasNetworkError;

	private View fFilterView;
	private View fFilterButton;

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		if (!checkChunkData()) {
			finish();
		} else {

			// initContentView must come first, because init touches the filter view and the top
			// view, and loadView uses the content views.
			initContentView();
			init(getIntent());
		}
	}

	@Override
	public final void onStart() {
		super.onStart();

		// fSearchType stays null when onCreate finished early without calling init, so no view is
		// reported then.
		if (fSearchType != null) {
			switch (fSearchType) {
				case MAIN_PLACE:
					GA.sendView("MainCategoryResult");
					break;

				case MAP_PLACE:
					GA.sendView("CategoryResult");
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

	protected void onNewIntent(Intent aIntent) {
		super.onNewIntent(aIntent);
		// Rerunning init rereads every extra and reloads the list from the first page.
		init(aIntent);
	}

	private void initContentView() {
		setContentView(R.layout.category_search_result_list_activity);

		fSearchResultListTopView = (CategorySearchResultListTopView) findViewById(
				R.id.CategorySearchResultListTopView_CategorySearchResultListActivity_top);
		fSearchResultListContentView = (CategorySearchResultListContentView) findViewById(
				R.id.CategorySearchResultListTopView_CategorySearchResultListActivity_content);
		fSearchResultListContentExceptionView = (SearchResultListContentExceptionView) findViewById(
				R.id.CategorySearchResultListTopView_CategorySearchResultListActivity_content_exception);

		fSearchResultListContentView.setEventListener(this);

		fFilterView = findViewById(R.id.filterView);
		fFilterButton = findViewById(R.id.filterButton);
		fFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GA.sendEvent("Filter", "searchresult_filters");
				// Requests summary filter groups for the same category and location, limited to
				// the received zone for MAP_PLACE. An ArrayList result opens SearchFilterActivity
				// with the current filter code under request code 1; an ErrorModel shows the
				// network popup, and any other result is ignored.
				new AsyncTask<Void, Void, Object>() {
					@Override
					protected void onPreExecute() {
						fTransparentProgressDialog.setAsyncTask(this);
						fTransparentProgressDialog.show();
					}

					@Override
					protected Object doInBackground(Void... arg0) {
						RequestInfo ri = new RequestInfo();
						ri.categoryModel = fCategoryModel;
						ri.searchType = "local.null";
						ri.locationModel = fCurrentLocationModel;
						ri.summary = true;
						if (fSearchType == LineMapConstant.SearchResultType.MAP_PLACE) {
							ri.searchType = "localInside.null";
							ri.zoneId = fReceiveLocationModel.fZoneId;
						}

						return ri.execute();
					}

					@Override
					protected void onPostExecute(Object aResult) {
						fTransparentProgressDialog.dismiss();

						if (aResult instanceof ArrayList<?>) {
							ArrayList<SearchFilterGroup> searchFilterGroups = (ArrayList<SearchFilterGroup>) aResult;
							Intent intent = new Intent(CategorySearchResultListActivity.this, SearchFilterActivity.class);
							intent.putParcelableArrayListExtra("searchFilterGroups", searchFilterGroups);
							intent.putExtra("searchCode", fLastFilter);
							startActivityForResult(intent, 1);
							overridePendingTransition(R.anim.pull_in_bottom, R.anim.pull_push_default);
						} else if (aResult instanceof ErrorModel) {
							showMessageInCaseOfException(getResources().getString(R.string.popup_network),
									fSearchResultListTopView);
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// Request code 1 is the filter screen. && binds tighter than ||, so the reload is skipped
		// when both codes are null or when they are equal. For example, "a" returning "a" does
		// nothing, while null returning "a" stores "a" and reloads from the first page.
		if (aRequestCode == 1) {
			String searchCode = aData.getStringExtra("searchCode");
			if (fLastFilter == null && searchCode == null || fLastFilter != null && fLastFilter.equals(searchCode))
				return;

			fLastFilter = searchCode;
			loadView();
		}
	}

	private void init(Intent aIntent) {
		fIntent = aIntent;
		// Flags are cleared because fIntent is later retargeted to SearchResultMapActivity and
		// launched again.
		fIntent.setFlags(0);
		fCategoryModel = fIntent.getParcelableExtra("categoryModel");
		fReceiveLocationModel = fIntent.getParcelableExtra("receiveLocationModel");
		if (fLocationManager != null) {
			fCurrentLocationModel = fLocationManager.getLastLocation();
		}

		fSearchType = (LineMapConstant.SearchResultType) fIntent.getSerializableExtra("searchResultType");
		// A missing type defaults to MAIN_PLACE here, but loadView reads the raw extra again for
		// the cell type, so it can still be null there.
		if (fSearchType == null) {
			fSearchType = LineMapConstant.SearchResultType.MAIN_PLACE;
		}
		if (fSearchType == LineMapConstant.SearchResultType.MAP_PLACE) {
			fFilterView.setVisibility(View.GONE);
		}

		if (fCategoryModel != null) {
			fSearchResultListTopView.setTitle(fCategoryModel.getCategoryTitle());
		}

		loadView();
	}

	private void loadView() {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				fTransparentProgressDialog.setAsyncTask(this);
				fTransparentProgressDialog.show();
			}

			@Override
			protected Object doInBackground(Void... arg0) {
				// The first page starts at index 0 with 100 rows; onLoadPage runs synchronously on
				// this background thread and stores the response in the page.
				Page page = new Page(0, ITEMS_PER_PAGE);
				onLoadPage(page);
				return page;
			}

			@Override
			protected void onPostExecute(Object aResult) {
				fTransparentProgressDialog.dismiss();
				Page firstPage = (Page) aResult;
				Object rawData = firstPage.getRawData();

				fSearchResultListContentExceptionView.setVisibility(View.GONE);
				fSearchResultListContentView.setVisibility(View.VISIBLE);

				// A LocalSearchModels raw result means the request succeeded; anything else shows
				// the network error view instead of the list.
				if (rawData instanceof LocalSearchModels) {
					// When the intent has no editType, 3 is used.
					int editType = fIntent.getIntExtra("editType", 3);
					LineMapConstant.SearchResultType searchResultType = (LineMapConstant.SearchResultType) fIntent
							.getSerializableExtra("searchResultType");

					LocalSearchModels localSearchModelList = (LocalSearchModels) rawData;
					// For an empty result the exception view shows a no-data message, naming the
					// received complex for MAP_PLACE. initList below still runs with the empty
					// first page.
					if (localSearchModelList == null || localSearchModelList.size() == 0) {
						fSearchResultListContentView.setVisibility(View.GONE);
						fSearchResultListContentExceptionView.setVisibility(View.VISIBLE);

						if (fSearchType == LineMapConstant.SearchResultType.MAP_PLACE) {
							String complexName = ChunkDataManager.getInstance().getMetadata()
									.getComplexNode(fReceiveLocationModel.fComplexId).getName().toString();
							fSearchResultListContentExceptionView.showNoDataMessage(complexName);
						} else {
							fSearchResultListContentExceptionView.showNoDataMessage(null);
						}
					} else {
						fSearchResultListContentView.setSearchEditType(editType);
						fSearchResultListContentView.setCellType(searchResultType);
					}

					// MAP_PLACE lists get the complex name and no filter code; other lists get no
					// name and the current filter code.
					if (fSearchType == LineMapConstant.SearchResultType.MAP_PLACE) {
						String complexName = ChunkDataManager.getInstance().getMetadata()
								.getComplexNode(fReceiveLocationModel.fComplexId).getName().toString();
						fSearchResultListContentView.initList(localSearchModelList.getResult().total, complexName,
								ITEMS_PER_PAGE, firstPage, null);
					} else {
						fSearchResultListContentView.initList(localSearchModelList.getResult().total, null,
								ITEMS_PER_PAGE, firstPage, fLastFilter);
					}
				} else {
					fSearchResultListContentView.setVisibility(View.GONE);
					fSearchResultListContentExceptionView.showNetworkErrorMessage();
					fSearchResultListContentExceptionView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// Cancelling the load, for example through the progress dialog, closes the whole
				// screen.
				finish();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onTapSearchResultCell(CategorySearchResultListContentView aContentView,
			final LocalSearchModels.Message.Result.LocalSearchModel aModel) {
		// The tap is ignored when isMultipleEvent returns true.
		if (isMultipleEvent()) {
			return;
		}

		GA.sendEvent("CategoryResult", "list");
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				fTransparentProgressDialog.setAsyncTask(this);
				fTransparentProgressDialog.show();
			}

			@Override
			protected Object doInBackground(Void... arg0) {
				// Searches the category inside the tapped place's zone, up to 100 rows, so the map
				// screen can show the other places around it.
				RequestInfo ri = new RequestInfo();
				ri.categoryModel = fCategoryModel;
				ri.locationModel = fCurrentLocationModel;
				ri.searchType = "localInside.null";
				ri.zoneId = aModel.zoneId;
				ri.rowsPerPage = ITEMS_PER_PAGE;
				return ri.execute();
			}

			@Override
			protected void onPostExecute(Object aResult) {
				fTransparentProgressDialog.dismiss();

				if (aResult instanceof LocalSearchModels) {
					LocalSearchModels results = (LocalSearchModels) aResult;
					if (results.size() > 0) {
						// Results are attached only when non-empty; because fIntent is reused, an
						// extra stored by an earlier tap remains otherwise.
						fIntent.putExtra("searchResultPlaceModels", results.getParcelable());
					}
					fIntent.setClass(CategorySearchResultListActivity.this, SearchResultMapActivity.class);
					fIntent.putExtra("complexId", aModel.complexId);
					fIntent.putExtra("query", fCategoryModel.getCategoryTitle());
					// A negative zOrder is clamped, so -1 becomes 0.
					int zOrder = aModel.zOrder < 0 ? 0 : aModel.zOrder;
					fIntent.putExtra("zOrder", zOrder);
					fIntent.putExtra("localSearchModel", aModel.getParcelable());
					fIntent.putExtra("categoryModel", fCategoryModel);
					// An explicit null keeps any filter code out of the map screen.
					fIntent.putExtra("searchCode", (String) null);
					MapLoadingController controller = new MapLoadingController(CategorySearchResultListActivity.this,
							fIntent);
					controller.startActivity();
					LineMapConstant.SearchResultType searchType = (LineMapConstant.SearchResultType) fIntent
							.getSerializableExtra("searchResultType");
					// A missing searchResultType extra reads as null, which is not MAIN_PLACE, so
					// the back button then also returns through the main map.
					if (searchType != LineMapConstant.SearchResultType.MAIN_PLACE) {
						fBackToMain = true;
					}
				} else {
					showMessageInCaseOfException(getResources().getString(R.string.popup_network),
							fSearchResultListTopView);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				finish();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onTapCellRightButton(CategorySearchResultListContentView aContentView,
			LocalSearchModels.Message.Result.LocalSearchModel aModel) {
		if (isMultipleEvent()) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(this, RouteSearchEditActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing instance of RouteSearchEditActivity in the
		// task is brought forward and the activities above it are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("localSearchModel", aModel.getParcelable());
		intent.putExtra("receiveLocationModel", fReceiveLocationModel);
		intent.putExtra("isStart", false);
		intent.putExtra("zoneId", aModel.zoneId);
		startActivity(intent);
	}

	@Override
	public void onLoadPage(Page aPage) {

		// The server start index is one-based: a page whose first index is 0 sends start 1, and
		// one whose first index is 100 sends start 101.
		int offset = aPage.getFirstIndex() + 1;

		RequestInfo ri = new RequestInfo();
		ri.categoryModel = fCategoryModel;
		ri.locationModel = fCurrentLocationModel;
		ri.searchType = "local.null";
		if (fSearchType == LineMapConstant.SearchResultType.MAP_PLACE) {
			ri.searchType = "localInside.null";
			ri.zoneId = fReceiveLocationModel.fZoneId;
		}
		ri.rowsPerPage = aPage.getItemsPerPage();
		ri.start = offset;
		// Sends the filter code chosen on the filter screen, or null when none has been chosen.
		ri.localNum = fLastFilter;

		Object rawData = ri.execute();
		aPage.setRawData(rawData);

		// On success the error flag is cleared and any showing error dialog is dismissed through
		// fHandler, because this method runs off the main thread. The models are then copied into
		// the page in order.
		if (rawData instanceof LocalSearchModels) {
			fHasNetworkError = false;
			if (fExceptionMessageDialog != null && fExceptionMessageDialog.isShowing()) {
				fHandler.post(new Runnable() {
					@Override
					public void run() {
						fExceptionMessageDialog.dismiss();
					}
				});
			}
			LocalSearchModels localSearchModels = (LocalSearchModels) rawData;
			int size = localSearchModels.size();
			List<LocalSearchModels.Message.Result.LocalSearchModel> modelList = new ArrayList<LocalSearchModels.Message.Result.LocalSearchModel>(
					size);
			for (int i = 0; i < size; i++) {
				modelList.add(localSearchModels.getModel(i));
			}

			aPage.setModels(modelList);
			aPage.setState(Page.State.Loaded);
		} else {
			// On failure the page is marked Canceled. The first page returns quietly, since
			// loadView shows the network error view for it. Later pages post the popup only when
			// no error dialog is already showing, so repeated failures do not stack dialogs.
			fHasNetworkError = true;
			aPage.setState(Page.State.Canceled);
			if (aPage.getPageIndex() == 0)
				return;

			fHandler.post(new Runnable() {
				@Override
				public void run() {
					if (fExceptionMessageDialog == null || !fExceptionMessageDialog.isShowing()) {
						showMessageInCaseOfException(getResources().getString(R.string.popup_network),
								fSearchResultListTopView, true);
					}
				}
			});
		}
	}

	@Override
	public boolean hasNetworkError() {
		// Reflects only the outcome of the most recent onLoadPage call.
		return fHasNetworkError;
	}

	@Override
	public void onBackPressed() {
		// fBackToMain is set by a cell tap whose search type is not MAIN_PLACE, so only then does
		// back press launch DefaultMapActivity for the received complex before closing.
		if (fBackToMain) {
			Intent intent = new Intent();
			intent.setClass(this, DefaultMapActivity.class);
			intent.putExtra("complexId", fReceiveLocationModel.fComplexId);
			intent.putExtra("backToMain", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			new MapLoadingController(this, intent).startActivity();
		}
		super.onBackPressed();
	}
}
