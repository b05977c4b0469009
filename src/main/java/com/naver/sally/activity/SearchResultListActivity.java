/*
 * Shows combined place and facility search results handed over in intent extras, and turns taps on
 * them into server searches and moves to other screens. onCreate and onNewIntent both run init,
 * which reads the extras and sets the search origin, and then initContentView, which needs that
 * origin and the models to pick the main or map content view. Taps that need data run a
 * RequestInfo search on the thread-pool executor, with the progress dialog shown before and
 * dismissed after. Several handlers change and resend the stored fIntent itself, so extras from
 * the launch and from earlier taps travel along with each new screen.
 */
package com.naver.sally.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.naver.sally.LineMapConstant;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.ga.GA;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.LocationModel;
import com.naver.sally.task.RequestInfo;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.view.MainTopView;
import com.naver.sally.view.SearchResultListContentView;
import com.naver.sally.view.SearchResultListMainContentView;
import com.naver.sally.view.SearchResultListMapContentView;
import com.naver.sally.view.TopButtonScrollView;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * 통합 검색 결과 Activity<br/>
 */
public class SearchResultListActivity extends BaseActivity implements SearchResultListContentView.SearchResultListContentViewEventListener, MainTopView.MainTopViewEventListener {
	public static final String TAG = SearchResultListActivity.class.getSimpleName();
	/**
	 * These two constants are the only values determineSearchResultType assigns to
	 * fSearchFromPath, which is why handlers can compare against them with == as well as equals.
	 */
	public static final String SEARCH_INPUT_ROOT_MAIN = "main";
	public static final String SEARCH_INPUT_ROOT_MAP = "map";

	private MainTopView fSearchResultListTopView;
	private TopButtonScrollView fContentViewScrollView;
	private SearchResultListContentView fSearchResultListContentView;

	/**
	 * Launching intent, kept and later changed in place (class, extras, flags) to start the next
	 * screen, so its extras pile up across taps.
	 */
	private Intent fIntent;
	private LocalSearchModels fLocalSearchPlaceModels;
	private LocalSearchModels fLocalSearchFacilityModels;
	private LocationModel fCurrentLocationModel;
	/**
	 * Location from the "receiveLocationModel" extra, or the last device location when absent; its
	 * complex id drives back navigation and its zone id scopes the inside searches.
	 */
	private LocationModel fReceiveLocationModel;
	private String fSearchFromPath; // main||map
	private CategoryModelList.CategoryModel fCategoryModel; // 통합검색에서 사용될 수 있는 nullable 카테고리 모델
	/**
	 * True when this screen was relaunched by requestFacilitySearch; onBackPressed then just
	 * finishes instead of opening the map.
	 */
	private boolean fSelfCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the check fails the activity closes before any extra is read or any view is built.
		if (!checkChunkData()) {
			finish();
		} else {
			init(getIntent());

			// Clears the launch flags on the stored intent, so the screens started by resending
			// fIntent do not inherit them unless a handler sets its own.
			fIntent.setFlags(0);

			initContentView();
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		// The content view stays null when onCreate finished early, and then no screen view is
		// sent.
		if (fSearchResultListContentView != null) {
			if (fSearchResultListContentView instanceof SearchResultListMainContentView) {
				GA.sendView("SearchResult");
			} else {
				GA.sendView("MapSearchResult");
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
		// A repeated launch rebuilds everything, because setContentView in initContentView
		// replaces the old view tree with a fresh one.
		init(intent);
		initContentView();
	}

	private void init(Intent intent) {
		super.onNewIntent(intent);
		fIntent = intent;
		fLocalSearchPlaceModels = (LocalSearchModels) fIntent.getParcelableExtra("searchResultPlaceModels");
		fLocalSearchFacilityModels = (LocalSearchModels) fIntent.getParcelableExtra("searchResultFacilityModels");
		fSelfCall = fIntent.getBooleanExtra("selfCall", false);
		// The device location is re-read on each init; it is both the fallback receive location
		// and the location sent with the more and show-all searches.
		fCurrentLocationModel = fLocationManager.getLastLocation();

		fReceiveLocationModel = (LocationModel) fIntent.getParcelableExtra("receiveLocationModel");

		if (fReceiveLocationModel == null) {
			fReceiveLocationModel = fCurrentLocationModel;
		}

		determineSearchResultType();
	}

	/*
	 * 검색 결과의 Type 과 검색어의 유형을 파악한다.
	 */
	private void determineSearchResultType() {
		// A missing extra defaults to 3, which means the main origin; any other value, for example
		// 0, means the map origin.
		final int editType = fIntent.getIntExtra("editType", 3);

		if (editType == 3) {
			fSearchFromPath = SEARCH_INPUT_ROOT_MAIN;
		} else {
			fSearchFromPath = SEARCH_INPUT_ROOT_MAP;
		}
	}

	/**
	 * 화면의 View를 초기화한다.
	 */
	private void initContentView() {
		setContentView(R.layout.search_result_list_activity);

		// Top
		fSearchResultListTopView = (MainTopView) findViewById(R.id.SearchResultListTopView_search_result_list_top);
		fSearchResultListTopView.showMenuButton(false);
		fSearchResultListTopView.toggleLeftIcon(MainTopView.FRONT_ICON.BACK_BTN);

		// Content
		fContentViewScrollView = (TopButtonScrollView) findViewById(R.id.ScrollView_search_result_list_activity_Content);

		if (fSearchFromPath.equals(SEARCH_INPUT_ROOT_MAIN)) {
			fSearchResultListContentView = new SearchResultListMainContentView(this);
		} else {
			fSearchResultListContentView = new SearchResultListMapContentView(this);
		}
		// The content view is placed inside the scroll view so that long result lists can scroll.
		fContentViewScrollView.addView(fSearchResultListContentView, new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT, android.widget.RelativeLayout.LayoutParams.FILL_PARENT));
		fSearchResultListContentView.setComplexName(fIntent.getStringExtra("complexGroupName"));
		// Results are pushed only when at least one of the two lists arrived; with neither, the
		// view gets just the complex name and the listener.
		if (fLocalSearchPlaceModels != null || fLocalSearchFacilityModels != null) {
			fSearchResultListContentView.setLocalSearchModels(fLocalSearchPlaceModels, fLocalSearchFacilityModels, fSearchFromPath, getQuery());
		}
		fSearchResultListContentView.setEventListener(this);

		fSearchResultListTopView.setQuery(getQuery());
		fSearchResultListTopView.setEventListener(this);
	}

	/**
	 * The query is resolved in order: place query, then facility query, then category title, and
	 * only when place models exist, otherwise null. Example: place query "" and facility query
	 * "cafe" give "cafe".
	 */
	private String getQuery() {
		if (fLocalSearchPlaceModels != null) {
			if (!TextUtils.isEmpty(fLocalSearchPlaceModels.getQuery())) {
				return fLocalSearchPlaceModels.getQuery();
			} else if (!TextUtils.isEmpty(fLocalSearchFacilityModels.getQuery())) {
				return fLocalSearchFacilityModels.getQuery();
			} else if (fCategoryModel != null) {
				return fCategoryModel.getCategoryDisplayTitle();
			}
		}

		return null;
	}

	@Override
	protected MainTopView getMainTopView() {
		return fSearchResultListTopView;
	}

	@Override
	public void onTapSearchResultCell(SearchResultListContentView contentView, final LocalSearchModels.Message.Result.LocalSearchModel model) {
		// Taps caught by isMultipleEvent are dropped, so a burst of taps does not start several
		// requests.
		if (isMultipleEvent()) {
			return;
		}

		// A model counts as a facility only when both lists exist and it equals an entry of the
		// facility list; in every other case it is treated as a place.
		String fromType = "place";

		if ((fLocalSearchPlaceModels != null) && (fLocalSearchFacilityModels != null)) {
			for (int i = 0; i < fLocalSearchFacilityModels.size(); i++) {
				final LocalSearchModels.Message.Result.LocalSearchModel lmodel = fLocalSearchFacilityModels.getModel(i);
				if (lmodel.equals(model)) {
					fromType = "facility";
					break;
				}
			}
		}

		if (fromType.equals("place")) {
			if (fSearchFromPath == SEARCH_INPUT_ROOT_MAIN) {
				GA.sendEvent("SearchResult", "spotlist");
			} else {
				GA.sendEvent("MapSearchResult", "spotlist");
			}

			// 장소 터치시 Intent 이동함.
			new AsyncTask<Void, Void, Object>() {
				@Override
				protected void onPreExecute() {
					fTransparentProgressDialog.setAsyncTask(this);
					fTransparentProgressDialog.show();
				};

				@Override
				protected Object doInBackground(Void... params) {
					// 터치한 장소가 포함된 지역의 리스트를 SERVER 에 요청한다.
					RequestInfo ri = new RequestInfo();
					ri.query = getQuery();
					ri.searchType = "localInside.basic";
					ri.locationModel = fReceiveLocationModel;
					ri.zoneId = model.zoneId;

					return ri.execute();
				}

				protected void onPostExecute(final Object result) {
					fTransparentProgressDialog.dismiss();

					if (result instanceof LocalSearchModels) {
						final LocalSearchModels models = (LocalSearchModels) result;
						final Intent intent = new Intent();
						intent.setClass(SearchResultListActivity.this, SearchResultMapActivity.class);
						intent.putExtra("complexId", model.complexId);
						// A negative floor order is clamped, so -1 is sent as 0.
						intent.putExtra("zOrder", (model.zOrder < 0) ? 0 : model.zOrder);
						intent.putExtra("query", getQuery());
						intent.putExtra("searchCode", (String) null);
						// The place list is attached only when the zone search found something;
						// otherwise the map gets just the tapped model.
						if (models.size() > 0) {
							intent.putExtra("searchResultPlaceModels", models.getParcelable());
						}
						intent.putExtra("localSearchModel", model.getParcelable());

						final MapLoadingController controller = new MapLoadingController(SearchResultListActivity.this, intent);
						controller.startActivity();
					} else if (result instanceof ErrorModel) {
						showMessageInCaseOfException(getResources().getString(R.string.popup_network), fSearchResultListTopView);
					}
				};
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			if (fSearchFromPath == SEARCH_INPUT_ROOT_MAIN) {
				GA.sendEvent("SearchResult", "clxlist");
			} else {
				GA.sendEvent("MapSearchResult", "clxlist");
			}
			// Facilities need no request here: the default map is opened directly with the model's
			// localNum as the search code.
			final Intent intent = new Intent(this, DefaultMapActivity.class);
			intent.putExtra("searchCode", model.localNum);

			final MapLoadingController controller = new MapLoadingController(SearchResultListActivity.this, intent);
			controller.startActivity();
		}
	}

	@Override
	public void onTapCellRightButton(SearchResultListContentView contentView, LocalSearchModels.Message.Result.LocalSearchModel model) {
		if (isMultipleEvent()) {
			return;
		}

		// The route event is logged only for the map origin.
		if (fSearchFromPath != SEARCH_INPUT_ROOT_MAIN) {
			GA.sendEvent("MapSearchResult", "route");
		}

		final Intent intent = new Intent();
		intent.setClass(this, RouteSearchEditActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing route editor already on the stack is brought
		// forward and gets the intent in onNewIntent, and the screens above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("localSearchModel", model.getParcelable());
		intent.putExtra("isStart", false);
		intent.putExtra("receiveLocationModel", fReceiveLocationModel);

		// zoneId intent 추가.
		intent.putExtra("zoneId", model.zoneId);

		startActivity(intent);

	}

	@Override
	public void onBackPressed() {

		// SPOT LIST > BACK 버튼 ( back to MAP)

		final String complexId = fReceiveLocationModel.fComplexId;
		if (complexId == null || fSelfCall) {
			finish();
		} else {
			final Intent intent = new Intent();

			intent.setClass(this, DefaultMapActivity.class);
			intent.putExtra("complexId", complexId);
			intent.putExtra("backToMain", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			final MapLoadingController controller = new MapLoadingController(SearchResultListActivity.this, intent);
			controller.startActivity();
		}

	}

	@Override
	public void onDrawerOpened() {
	}

	@Override
	public void onDrawerClosed() {
	}

	@Override
	public void onTapMoreButton(SearchResultListContentView contentView, final LocalSearchModels models, final String searchFromPath, final LineMapConstant.SearchResultType searchResultType) {
		// From the main origin the result type picks a facility or place search, and other types
		// do nothing; from the map origin a localInside search always runs.
		if (fSearchFromPath.equals(SEARCH_INPUT_ROOT_MAIN)) {
			if (searchResultType.equals(LineMapConstant.SearchResultType.MAIN_FACILITY)) {
				GA.sendEvent("SearchResult", "clxmore");
				new AsyncTask<Void, Void, Object>() {
					@Override
					protected void onPreExecute() {
						fTransparentProgressDialog.setAsyncTask(this);
						fTransparentProgressDialog.show();
					};

					@Override
					protected Object doInBackground(Void... params) {
						// Search 를 하기 위한 Request 정보를 생성한다.
						RequestInfo ri = new RequestInfo();
						ri.query = models.getQuery();
						ri.searchType = "complex.basic";
						ri.locationModel = fCurrentLocationModel;
						// The zone of the receive location keeps the facility search inside that
						// zone.
						ri.zoneId = (fReceiveLocationModel.fZoneId); // list>all

						return ri.execute();
					}

					protected void onPostExecute(final Object result) {
						fTransparentProgressDialog.dismiss();
						if (result instanceof LocalSearchModels) {
							final LocalSearchModels model = (LocalSearchModels) result;
							// fIntent itself is repointed at the type list, so the extras it was
							// launched with are sent again as well.
							fIntent.setClass(SearchResultListActivity.this, SearchResultTypeListActivity.class);
							fIntent.putExtra("searchResultFacilityModels", model.getParcelable());
							fIntent.putExtra("editType", 3);
							fIntent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAIN_FACILITY);
							fIntent.putExtra("locationModel", fCurrentLocationModel);
							fIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(fIntent);
						} else {
							showMessageInCaseOfException(getResources().getString(R.string.popup_network), fSearchResultListTopView);
						}
					};

					@Override
					protected void onCancelled() {
						super.onCancelled();
					};
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (searchResultType.equals(LineMapConstant.SearchResultType.MAIN_PLACE)) {
				GA.sendEvent("SearchResult", "spotmore");
				new AsyncTask<Void, Void, Object>() {
					@Override
					protected void onPreExecute() {
						fTransparentProgressDialog.setAsyncTask(this);
						fTransparentProgressDialog.show();
					};

					@Override
					protected Object doInBackground(Void... params) {
						// Search 를 하기 위한 Request 정보를 생성한다.
						RequestInfo ri = new RequestInfo();
						ri.query = models.getQuery();
						ri.searchType = "local.basic";
						ri.locationModel = fCurrentLocationModel;

						return ri.execute();
					}

					protected void onPostExecute(final Object result) {
						fTransparentProgressDialog.dismiss();
						if (result instanceof LocalSearchModels) {
							final LocalSearchModels model = (LocalSearchModels) result;
							fIntent.setClass(SearchResultListActivity.this, SearchResultTypeListActivity.class);
							fIntent.putExtra("searchResultPlaceModels", model.getParcelable());
							fIntent.putExtra("editType", 3);
							fIntent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAIN_PLACE);
							fIntent.putExtra("locationModel", fCurrentLocationModel);
							fIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(fIntent);
						} else {
							showMessageInCaseOfException(getResources().getString(R.string.popup_network), fSearchResultListTopView);
						}
					};

					@Override
					protected void onCancelled() {
						super.onCancelled();
					};
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			// The map origin sends editType 0 and passes the caller's result type through
			// unchanged.
			new AsyncTask<Void, Void, Object>() {
				@Override
				protected void onPreExecute() {
					fTransparentProgressDialog.setAsyncTask(this);
					fTransparentProgressDialog.show();
				};

				@Override
				protected Object doInBackground(Void... params) {
					// Search 를 하기 위한 Request 정보를 생성한다.
					RequestInfo ri = new RequestInfo();
					ri.query = models.getQuery();
					ri.searchType = "localInside.basic";
					ri.locationModel = fCurrentLocationModel;
					ri.zoneId = (fReceiveLocationModel.fZoneId); // list>all

					return ri.execute();
				}

				protected void onPostExecute(final Object result) {
					fTransparentProgressDialog.dismiss();
					if (result instanceof LocalSearchModels) {
						final LocalSearchModels resultList = (LocalSearchModels) result;
						fIntent.setClass(SearchResultListActivity.this, SearchResultTypeListActivity.class);
						fIntent.putExtra("searchResultPlaceModels", resultList.getParcelable());
						fIntent.putExtra("editType", 0);
						fIntent.putExtra("searchResultType", searchResultType);
						fIntent.putExtra("locationModel", fCurrentLocationModel);
						fIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(fIntent);
					} else {
						showMessageInCaseOfException(getResources().getString(R.string.popup_network), fSearchResultListTopView);
					}
				}

				protected void onCancelled() {
					super.onCancelled();
				};

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	// 장소 전체보기 선택시.
	// 장소와 전시회모두 가져와서 SEARCH 해야한다.
	@Override
	public void onTapShowAllButton(SearchResultListContentView contentView, final LocalSearchModels models) {
		// The show-all button chains two requests, places first and facilities second, and the
		// facility step decides which screen opens.
		GA.sendEvent("MapSearchResult", "tmore");

		final String query = models.getQuery();

		requestPlaceSearch(query);
	}

	/**
	 * 일반 장소 리스트를 SERVER 에 요청한다. 검색을 하기위해 Thread 호출하고, 쿼리후 결과를 리턴받아 여기에 저장함 <br/>
	 * 
	 * 1) request Server 2) intent 에 추가 3) 장소 처리 결과를 갖고온다.
	 * 
	 * @param query 검색어
	 */
	protected void requestPlaceSearch(final String query) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				fTransparentProgressDialog.setAsyncTask(this);
				fTransparentProgressDialog.show();
			};

			@Override
			protected Object doInBackground(Void... params) {
				// Search 를 하기 위한 Request 정보를 생성한다.
				RequestInfo ri = new RequestInfo();
				ri.query = query;
				ri.searchType = "local.basic";
				ri.locationModel = fCurrentLocationModel;
				return ri.execute();
			}

			protected void onPostExecute(final Object result) {
				fTransparentProgressDialog.dismiss();

				if (result instanceof LocalSearchModels) {
					// 검색된 장소 리스트를 intent 에 저장.
					final LocalSearchModels lmodels = (LocalSearchModels) result;
					// The places are stored in fIntent before the facility request, so one intent
					// ends up carrying both lists.
					fIntent.putExtra("searchResultPlaceModels", lmodels.getParcelable());

					// +전시회 처리
					requestFacilitySearch(query, lmodels);

				} else {
					showMessageInCaseOfException(getResources().getString(R.string.popup_network), fSearchResultListTopView);
				}
			}

			protected void onCancelled() {
				super.onCancelled();
			};
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 
	 * 전시회 리스트를 SERVER 에 요청한다. 검색을 하기위해 Thread 호출하고, Query 후 결과를 리턴받아 여기에 저장함 <br/>
	 * 
	 * 1) request Server 2) intent 에 추가 3) 전시회 처리 결과를 갖고온다. 4) 일반 장소인지 전시회 인지 분류함.
	 */

	protected void requestFacilitySearch(final String query, final LocalSearchModels lmodels) {
		// 일반 장소가 아니라 전시회의 경우에대해 다시 요청하는 기능.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				// The dialog is shown again because requestPlaceSearch dismissed it just before
				// this call.
				fTransparentProgressDialog.setAsyncTask(this);
				fTransparentProgressDialog.show();
			};

			@Override
			protected Object doInBackground(Void... params) {
				// Search 를 하기 위한 Request 정보를 생성한다.
				RequestInfo ri = new RequestInfo();
				ri.query = query;
				ri.searchType = "complex.basic";
				ri.locationModel = fCurrentLocationModel;

				return ri.execute();
			}

			protected void onPostExecute(final Object result) {
				fTransparentProgressDialog.dismiss();

				if (result instanceof LocalSearchModels) {

					// 검색된 시설  리스트를 intent 에 저장.
					final LocalSearchModels models = (LocalSearchModels) result;

					// 일반 장소와 전시회의 결과가 둘다 모두 있는 경우
					if ((lmodels != null && lmodels.getModels().size() > 0) && (models != null && models.getModels().size() > 0)) {
						fIntent.setClass(SearchResultListActivity.this, SearchResultListActivity.class);
						// Marks the relaunch, so that back on the new instance finishes instead of
						// returning to the map.
						fIntent.putExtra("selfCall", true);// 호출한적이 있으면 true 로 설정
					} else {
						fIntent.setClass(SearchResultListActivity.this, SearchResultTypeListActivity.class);
						if ((lmodels != null && lmodels.getModels().size() > 0) || (models == null || models.getModels().size() <= 0)) {
							fIntent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAIN_PLACE);
						} else {
							fIntent.putExtra("searchResultType", LineMapConstant.SearchResultType.MAIN_FACILITY);
						}
						fIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
					fIntent.putExtra("locationModel", fCurrentLocationModel);
					fIntent.putExtra("receiveLocationModel", fReceiveLocationModel);
					fIntent.putExtra("searchResultFacilityModels", models.getParcelable());
					fIntent.putExtra("editType", 3);
					// This flag makes onSearchTap and onClear later send editType 0 to the edit
					// screen.
					fIntent.putExtra("fromIndoorToIntegrateSearch", true);// indoor 에서 왔음을 표시
					startActivity(fIntent);
				} else {
					showMessageInCaseOfException(getResources().getString(R.string.popup_network), fSearchResultListTopView);
				}
			}

			protected void onCancelled() {
				super.onCancelled();
			};
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onSearchTap() {
		// Returns to the edit screen with the current query, and finishes so that this list leaves
		// the stack.
		fIntent.setClass(this, SearchEditActivity.class);
		fIntent.putExtra("query", getQuery());
		if (fIntent.getBooleanExtra("fromIndoorToIntegrateSearch", false)) {
			fIntent.putExtra("editType", 0);
		}
		fIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(fIntent);
		finish();
	}

	@Override
	public void onClear() {
		if (fSearchFromPath == SEARCH_INPUT_ROOT_MAIN) {
			GA.sendEvent("SearchResult", "delete");
		} else {
			GA.sendEvent("MapSearchResult", "delete");
		}

		fIntent.setClass(this, SearchEditActivity.class);
		// Like onSearchTap, but with the query cleared and only CLEAR_TOP set.
		fIntent.putExtra("query", (String) null);
		if (fIntent.getBooleanExtra("fromIndoorToIntegrateSearch", false)) {
			fIntent.putExtra("editType", 0);
		}
		fIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(fIntent);
		finish();
	}

	@Override
	public void onBackList() {
		finish();
	}

	@Override
	public void onTapBackBtn() {
		// This calls the base back handling directly, so the top-bar back button skips the map
		// routing in onBackPressed.
		super.onBackPressed();
	}
}
