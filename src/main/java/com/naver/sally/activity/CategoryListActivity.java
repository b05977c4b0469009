/*
 * Shows a list of categories fetched in the background for the location passed in the starting
 * intent, and forwards a tapped category to CategorySearchResultListActivity. onCreate stores the
 * intent and location through init, then builds the views and starts the fetch. A progress dialog
 * shown during the fetch cancels it when dismissed by back press. The received intent is reused as
 * the outgoing intent, so its extras travel on, and a result code of 999 makes the back button
 * first launch DefaultMapActivity for the stored complex before closing.
 */
package com.naver.sally.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.naver.sally.LineMapConstant;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.dialog.LineMapProgressDialog;
import com.naver.sally.ga.GA;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.LocationModel;
import com.naver.sally.task.RequestCategoryListTask;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.view.CategoryListContentView;
import com.naver.sally.view.CategoryListTopView;
import com.naver.sally.view.SearchResultListContentExceptionView;

import jp.linecorp.LINEMAPS.dev.R;

public class CategoryListActivity extends BaseActivity
		implements CategoryListTopView.CategoryListTopViewEventListener,
		CategoryListContentView.CategoryListContentViewEventListener,
		LineMapProgressDialog.LineMapProgressDialogEventListener {
	public static final String TAG = CategoryListActivity.class.getSimpleName();

	private Intent fRequestIntent;

	private CategoryListTopView fTopView;
	private CategoryListContentView fContentView;
	private SearchResultListContentExceptionView fContentExceptionView;

	private LocationModel fReceiveLocationModel;

	private AsyncTask<Void, Void, Object> fSearchTask;
	private boolean fBackToMain = false;

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		// When checkChunkData reports false the activity finishes before any view is inflated or
		// any request is made.
		if (!checkChunkData()) {
			finish();
		} else {
			// init must run before initContentView, because initContentView starts the request
			// that reads fReceiveLocationModel.
			init(getIntent());
			initContentView();
		}
	}

	protected void onNewIntent(Intent aIntent) {
		super.onNewIntent(aIntent);
		// Only the stored intent and location are replaced here; no new fetch starts, so the list
		// already shown stays as it is.
		init(aIntent);
	}

	@Override
	public final void onStart() {
		super.onStart();
		GA.sendView(this);
	}

	private void initContentView() {
		setContentView(R.layout.category_list_activity);

		fTopView = (CategoryListTopView) findViewById(R.id.CategoryListTopView_category_list_activity);
		fContentView = (CategoryListContentView) findViewById(R.id.CategoryListContentView_category_list_activity);
		fContentExceptionView = (SearchResultListContentExceptionView) findViewById(R.id.SearchResultListContentExceptionView_category_list_activity);

		fTopView.setEventListener(this);
		fContentView.setEventListener(this);

		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		requestCategoryListSearch();
	}

	private void init(Intent aIntent) {
		fRequestIntent = aIntent;
		// Clearing the flags matters because this same intent object is later passed to
		// startActivityForResult, and the incoming launch flags would otherwise apply to that
		// launch.
		fRequestIntent.setFlags(0);
		fReceiveLocationModel = fRequestIntent.getParcelableExtra("receiveLocationModel");
	}

	private void cancelRequestSearch() {
		if (fSearchTask != null) {
			// The task is cancelled with interruption and the field is cleared, so a later call
			// does nothing until a new task is stored.
			fSearchTask.cancel(true);
			fSearchTask = null;
		}
	}

	@Override
	public void onDismiss(LineMapProgressDialog aDialog, boolean aCauseBackPress) {
		// A normal dismiss, such as the one in onPostExecute, leaves the task alone; only a
		// back-press dismissal cancels the request.
		if (aCauseBackPress) {
			cancelRequestSearch();
		}
	}

	@Override
	public void onTabCategoryListTopViewButton(CategoryListTopView aView, int aTypeId) {
	}

	@Override
	public void onTapCategoryListContentView(CategoryListContentView aContentView,
			CategoryModelList.CategoryModel aCategoryModel) {
		GA.sendEvent("Category", "list");
		// The received intent is retargeted rather than a new one built, so every extra it already
		// carries goes along with the category and location.
		fRequestIntent.setClass(this, CategorySearchResultListActivity.class);
		fRequestIntent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAP_PLACE);
		fRequestIntent.putExtra("categoryModel", aCategoryModel);
		fRequestIntent.putExtra("receiveLocationModel", fReceiveLocationModel);
		startActivityForResult(fRequestIntent, 999);
	}

	private void requestCategoryListSearch() {
		cancelRequestSearch();

		fSearchTask = new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// The dialog may be null, in which case the fetch runs without any progress
				// indicator.
				if (fTransparentProgressDialog != null) {
					fTransparentProgressDialog.setAsyncTask(this);
					fTransparentProgressDialog.show();
				}
			}

			@Override
			protected Object doInBackground(Void... arg0) {
				return RequestCategoryListTask.execute(LineMapConstant.CategorySearchType.TOTAL, fReceiveLocationModel);
			}

			@Override
			protected void onPostExecute(Object aResult) {
				if (fTransparentProgressDialog != null) {
					fTransparentProgressDialog.dismiss();
				}

				// Any result that is not a CategoryModelList, including null, is treated as a
				// network failure; an empty list instead shows the exception view in place of the
				// list.
				if (aResult instanceof CategoryModelList) {
					CategoryModelList categoryModels = (CategoryModelList) aResult;
					if (categoryModels != null && categoryModels.size() > 0) {
						fContentView.setVisibility(View.VISIBLE);
						fContentExceptionView.showNoDataMessage(null);
						fContentExceptionView.setVisibility(View.GONE);
						fContentView.setCategoryModels((CategoryModelList) aResult);
					} else {
						fContentView.setVisibility(View.GONE);
						fContentExceptionView.setVisibility(View.VISIBLE);
					}
				} else {
					showMessageInCaseOfException(getResources().getString(R.string.popup_network), fTopView);
				}
			}
		};
		fSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onBackPressed() {
		// fBackToMain is set only by onActivityResult, so the map screen is launched here only
		// after a result code of 999.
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

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code, so any returning activity that
		// sets 999 enables the return to the main map.
		if (resultCode == 999) {
			fBackToMain = true;
		}
	}
}
