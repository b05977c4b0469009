/*
 * Shows one floor of an indoor complex: a floor label and name taken from the floor info passed in
 * the intent, a detail view that reports traffic-exit and pictogram taps back here, and a paged
 * list of places on that floor fetched in the background. onCreate loads the first page, and
 * onScrollChanged loads later pages when the bottom is reached. The scroll and touch callbacks
 * also fade a scroll-to-top button in and out and swap two shadow views. fOffset and fItemCount
 * are written when a page arrives and read by the scroll listener. A tap on a listed place, a
 * traffic exit or a pictogram builds a search-result intent and opens the map through
 * MapLoadingController. The exit and pictogram taps first fetch data on an AsyncTask while the
 * shared transparent progress dialog is shown.
 */
package com.naver.sally.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.data.Metadata;
import com.naver.sally.dialog.ExceptionMessageDialog;
import com.naver.sally.ga.GA;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.FloorGuideDetailModel;
import com.naver.sally.model.FloorGuidesModel;
import com.naver.sally.model.LocalInfoModel;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.LocationModel;
import com.naver.sally.task.RequestInfo;
import com.naver.sally.task.RequestLocalInfoTask;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.view.DetailScrollView;
import com.naver.sally.view.FloorGuideDetailView;
import com.naver.sally.view.SearchResultListContentExceptionView;
import com.naver.sally.view.cell.SearchResultListContentViewCell;

import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

public class FloorGuideDetailActivity extends BaseActivity implements View.OnClickListener, FloorGuideDetailView.FloorGuideDetailViewListener, DetailScrollView.OnScrollChangedListener {

	/**
	 * Start index of the next page to request, beginning at 1 and growing by 15 per page (1, 16,
	 * 31, ...).
	 */
	private int fOffset = 1;
	private LocationModel fReceiveLocationModel;
	private String fComplexId;
	private String fZoneId;
	/**
	 * Item count reported by the latest page; onScrollChanged requests another page only when it
	 * equals the page size of 15.
	 */
	private int fItemCount;
	private DetailScrollView fScrollView;
	private ImageView fTopButton;
	private SearchResultListContentExceptionView fExceptionView;
	private View fShadowBorderView;
	private View fShadowView;
	private Animation fShowingAnimation;
	private Animation fHidingAnimation;
	/**
	 * True until the first scroll callback, which creates both fade animations; until then
	 * fShowingAnimation and fHidingAnimation are null.
	 */
	private boolean fIsInit = true;
	/**
	 * Set to true each time a map screen is launched from this activity.
	 */
	private boolean fBackToMain = false;
	private boolean fTopButtonEnabled = true;
	/**
	 * True from hideTopButton until the fade-out ends; it keeps a hide from being restarted and an
	 * auto-hide from being scheduled while one is running.
	 */
	private boolean fHideAnimating = false;
	/**
	 * Posted on the top button to hide it 4000 ms after a touch ends; any other touch or
	 * showTopButton removes it.
	 */
	private Runnable fHidingRunnable;
	private LinearLayout fSearchListView;
	private FloorGuidesModel.FloorGuide.FloorInfo fFloorInfoModel;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When checkChunkData reports false, the activity finishes before any layout is set, so
		// none of the view fields are assigned.
		if (checkChunkData() == false) {
			finish();
		} else {
			setContentView(R.layout.floor_guide_detail_activity);

			fTopButton = (ImageView) findViewById(R.id.ImageView_FloorGuideDetailActivity_top_button);
			fTopButton.setOnClickListener(this);
			fHidingRunnable = new Runnable() {
				@Override
				public void run() {
					hideTopButton();
				}
			};

			fExceptionView = (SearchResultListContentExceptionView) findViewById(R.id.SearchResultListContentExceptionView_FloorGuideDetailActivity);
			fShadowBorderView = findViewById(R.id.View_FloorGuideDetailActivity_shadow_border);
			fShadowView = findViewById(R.id.View_FloorGuideDetailActivity_shadow);
			fComplexId = getIntent().getStringExtra("complexId");
			fZoneId = getIntent().getStringExtra("zoneId");
			fFloorInfoModel = getIntent().getParcelableExtra("floorInfoModel");

			// Without floor info there is nothing to show or search, so the activity finishes.
			if (fFloorInfoModel == null) {
				finish();
			} else {
				fReceiveLocationModel = getIntent().getParcelableExtra("receiveLocationModel");
				fScrollView = (DetailScrollView) findViewById(R.id.DetailTopButtonScrollView_FloorGuideDetailActivity_contents);
				fScrollView.setOnScrollChangedListener(this);

				FloorGuideDetailView floorCategoryTypeListView = (FloorGuideDetailView) findViewById(R.id.FloorCategoryDetailView_FloorGuideDetailActivity_detail_view);
				floorCategoryTypeListView.setEventListener(this);
				floorCategoryTypeListView.setModel(fComplexId, fZoneId, fFloorInfoModel);

				TextView view = (TextView) findViewById(R.id.TextView_FloorGuideDetailActivity_floor);
				// The floor label is the floor value with "F" appended; for example, 3 becomes
				// "3F".
				view.setText(fFloorInfoModel.floor + "F");
				List<FloorGuidesModel.FloorGuide.FloorInfo.FloorDesc> floorDescs = fFloorInfoModel.floor_descs;
				// Only the first floor description is used. When its display_name is empty, the
				// name of fZoneId from the chunk metadata is shown instead. With no descriptions,
				// the name view is left untouched.
				if (floorDescs.size() > 0) {
					FloorGuidesModel.FloorGuide.FloorInfo.FloorDesc floorDesc = floorDescs.get(0);
					TextView floorNameView = (TextView) findViewById(R.id.TextView_FloorGuideDetailActivity_floor_name);

					// display name
					if (!TextUtils.isEmpty(floorDesc.display_name)) {
						floorNameView.setText(floorDescs.get(0).display_name);
					} else {
						// zone info
						ChunkDataManager chunkDataManager = ChunkDataManager.getInstance();
						Metadata meta = chunkDataManager.getMetadata();
						String regionName = meta.getName(fZoneId).toString();
						floorNameView.setText(regionName);
					}
				}

				fSearchListView = (LinearLayout) findViewById(R.id.LinerLayout_FloorGuideDetailActivity_search);
				// The first page uses start 1 and 15 rows.
				request(fSearchListView, fOffset, 15);
			}
		}
	}

	@Override
	public final void onStart() {
		super.onStart();

		GA.sendView(this);
	}

	// 실내 상세에서 키워드 콤플렉스 하는 부분
	private void request(final LinearLayout ll, final int start, final int rowsPerPage) {
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected void onPreExecute() {
				// Binds this task to the shared progress dialog before showing it.
				fTransparentProgressDialog.setAsyncTask(this);
				fTransparentProgressDialog.show();
			}

			@Override
			protected Object doInBackground(Void... params) {
				RequestInfo requestInfo = new RequestInfo();
				requestInfo.searchType = "localInside.null";
				requestInfo.stType = "local";
				requestInfo.locationModel = fReceiveLocationModel;
				// The floor's z_order and the zone id, with useZone set, define the search scope.
				// start and rowsPerPage select the page.
				requestInfo.zOrder = fFloorInfoModel.z_order;
				requestInfo.start = start;
				requestInfo.rowsPerPage = rowsPerPage;
				requestInfo.zoneId = fZoneId;
				requestInfo.useZone = true;
				return requestInfo.execute();
			}

			@Override
			protected void onPostExecute(Object result) {
				fTransparentProgressDialog.dismiss();

				if (result instanceof LocalSearchModels) {
					LocalSearchModels localSearchModels = (LocalSearchModels) result;
					// Stored so the scroll listener can tell whether this page was full.
					fItemCount = localSearchModels.message.result.itemCount;
					List<LocalSearchModels.Message.Result.LocalSearchModel> items = localSearchModels.message.result.itemList;

					// The list container is made visible once any item arrives, and nothing here
					// hides it again.
					if (fItemCount > 0) {
						findViewById(R.id.LinerLayout_FloorGuideDetailActivity_search).setVisibility(View.VISIBLE);
					}

					// The loop runs to the reported itemCount, so itemList must hold at least that
					// many entries.
					for (int i = 0; i < fItemCount; i++) {
						final LocalSearchModels.Message.Result.LocalSearchModel item = items.get(i);
						SearchResultListContentViewCell cell = new SearchResultListContentViewCell(FloorGuideDetailActivity.this);
						cell.setShowDistance(false);
						cell.setUseMargin(false);

						cell.getLayoutParams();

						cell.setLocalSearchModel(item, 0, 1, -1, true, Integer.MAX_VALUE);
						cell.setEventListener(new SearchResultListContentViewCell.SearchResultListContentViewCellEventListener() {
							@Override
							public void onTapCell(SearchResultListContentViewCell cell) {
								// A tap opens the map for this single place.
								onMoveMapByPOI(item);
							}
						});

						ll.addView(cell);
					}
				} else if (result instanceof ErrorModel) {
					fScrollView.setVisibility(View.GONE);
					fExceptionView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.ImageView_FloorGuideDetailActivity_top_button: {
				// Scrolls to the top after a 100 ms delay, posted on the scroll view.
				fScrollView.postDelayed(new Runnable() {
					@Override
					public void run() {
						fScrollView.fullScroll(ScrollView.FOCUS_UP);
					}
				}, 100);
			}
				break;
		}
	}

	/**
	 * Wraps the single place in a new LocalSearchModels and opens the map with the zone id, with
	 * isList and useMarker both false.
	 */
	public void onMoveMapByPOI(LocalSearchModels.Message.Result.LocalSearchModel localSearchModel) {
		GA.sendEvent("Floorguide", "poilist");

		Intent intent = new Intent(FloorGuideDetailActivity.this, SearchResultMapActivity.class);

		intent.putExtra("zoneId", fZoneId);

		LocalSearchModels localSearchModels = new LocalSearchModels();
		localSearchModels.addModel(localSearchModel);

		intent.putExtra("isList", false);
		intent.putExtra("searchResultPlaceModels", localSearchModels.getParcelable());
		intent.putExtra("useMarker", false);

		new MapLoadingController(this, intent).startActivity();

		fBackToMain = true;
	}

	@Override
	public void onMoveMapByTrafficExit(final String complexId, final String zoneId, final FloorGuideDetailModel.TrafficExitInfo trafficExitInfo) {

		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				fTransparentProgressDialog.setAsyncTask(this);
				fTransparentProgressDialog.show();
			}

			@Override
			protected Object doInBackground(Void... params) {
				return RequestLocalInfoTask.execute(String.valueOf(trafficExitInfo.local_num));
			}

			@Override
			protected void onPostExecute(Object result) {
				fTransparentProgressDialog.dismiss();

				if (result instanceof LocalInfoModel) { // 타입이 맞는 경우
					LocalInfoModel localInfoModel = (LocalInfoModel) result;

					LocalSearchModels.Message.Result.LocalSearchModel localSearchModel = new LocalSearchModels.Message.Result.LocalSearchModel();
					localSearchModel.addLocalInfoModelAttribute(localInfoModel);

					LocalSearchModels localSearchModels = new LocalSearchModels();
					localSearchModels.addModel(localSearchModel);

					Intent intent = new Intent(FloorGuideDetailActivity.this, SearchResultMapActivity.class);
					intent.putExtra("complexId", fComplexId);
					intent.putExtra("query", localSearchModel.title);
					intent.putExtra("localSearchModel", localSearchModel.getParcelable());
					intent.putExtra("isList", false);
					intent.putExtra("searchResultPlaceModels", localSearchModels.getParcelable());
					new MapLoadingController(FloorGuideDetailActivity.this, intent).startActivity();

					fBackToMain = true;
				} else {
					ExceptionMessageDialog exceptionMessageDialog = new ExceptionMessageDialog(FloorGuideDetailActivity.this, findViewById(R.id.View_FloorGuideDetailActivity_shadow_border));
					exceptionMessageDialog.initMargin();
					exceptionMessageDialog.show(getResources().getString(R.string.popup_network));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void showTransparentProgressDialog(AsyncTask asyncTask) {
		fTransparentProgressDialog.show();
		fTransparentProgressDialog.setAsyncTask(asyncTask);
	}

	@Override
	public void dissmissTransparentProgressDialog() {
		fTransparentProgressDialog.dismiss();
	}

	@Override
	public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
		if (fIsInit == true) {
			// init animation;
			initAnimation();
			fIsInit = false;
		}
		View view = who.getChildAt(who.getChildCount() - 1);
		int diff = (view.getBottom() - (who.getHeight() + who.getScrollY()));

		if (diff == 0) {
			// A page shorter than 15 is taken as the last one, so no further request is made.
			if (fItemCount == 15) {
				fOffset += 15;
				request(fSearchListView, fOffset, 15);
				// This also hides the button at once, without animation, until the next scroll
				// shows it.
				setEnabledTopButton(true);
			}
		}

		// When enabled, the button fades out at the top (unless a fade-out is already running) and
		// fades in once scrolled while invisible.
		if (fTopButtonEnabled == true) {
			if (who.getScrollY() <= 0) {
				if (fTopButton.getVisibility() == View.VISIBLE) {
					if (fHideAnimating == false) {
						hideTopButton();
					}
				}
			} else if (fTopButton.getVisibility() == View.INVISIBLE) {
				showTopButton();
			}
		}

		// At the very top the border view shows; otherwise the shadow view shows.
		if (who.getScrollY() == 0) {
			fShadowBorderView.setVisibility(View.VISIBLE);
			fShadowView.setVisibility(View.GONE);
		} else {
			fShadowBorderView.setVisibility(View.GONE);
			fShadowView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both fades keep their start state and do not hold their end state. The fade-out starts at
	 * once, so the button begins hidden. Its listener makes the button INVISIBLE and clears
	 * fHideAnimating when each fade-out ends.
	 */
	private void initAnimation() {
		fShowingAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fShowingAnimation.setFillEnabled(true);
		fShowingAnimation.setFillBefore(true);
		fShowingAnimation.setFillAfter(false);

		fHidingAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fHidingAnimation.setFillEnabled(true);
		fHidingAnimation.setFillBefore(true);
		fHidingAnimation.setFillAfter(false);

		fTopButton.startAnimation(fHidingAnimation);

		fHidingAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fTopButton.setVisibility(View.INVISIBLE);
				fHideAnimating = false;
			}
		});
	}

	@Override
	public void onScrollTouchEvent(MotionEvent event, ScrollView who) {
	}

	/**
	 * When false, onScrollChanged stops showing or hiding the button. Either way, the button
	 * becomes INVISIBLE immediately.
	 */
	public void setEnabledTopButton(boolean enabled) {
		fTopButtonEnabled = enabled;
		fTopButton.setVisibility(View.INVISIBLE);
	}

	public void fullScroll(int direction) {
		fScrollView.fullScroll(direction);
	}

	/**
	 * Cancels a pending auto-hide and any running fade before making the button visible and fading
	 * it in. This needs initAnimation to have run.
	 */
	public void showTopButton() {
		fTopButton.clearAnimation();
		fTopButton.removeCallbacks(fHidingRunnable);
		fTopButton.setVisibility(View.VISIBLE);
		fTopButton.startAnimation(fShowingAnimation);
	}

	/**
	 * The button becomes INVISIBLE only in the fade-out end listener set by initAnimation, so that
	 * listener must be installed first.
	 */
	public void hideTopButton() {
		fHideAnimating = true;
		fTopButton.removeCallbacks(fHidingRunnable);
		fTopButton.clearAnimation();
		fTopButton.startAnimation(fHidingAnimation);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if ((ev.getAction() == MotionEvent.ACTION_UP) || (ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			if (fTopButton.getVisibility() == View.VISIBLE) {
				if (fHideAnimating == false) {
					fTopButton.postDelayed(fHidingRunnable, 4000);
				}
			}
		} else {
			fTopButton.removeCallbacks(fHidingRunnable);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onMoveMapByPictogram(final FloorGuideDetailModel.AmenityInfo amenityInfo) {
		GA.sendEvent("Floorguide", "convenience");

		// z_order를 달아서 보내야 한다.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				showTransparentProgressDialog(this);
			}

			@Override
			protected Object doInBackground(Void... params) {
				CategoryModelList.CategoryModel cm = new CategoryModelList.CategoryModel();
				cm.dir_num = String.valueOf(amenityInfo.dir_num);

				RequestInfo ri = new RequestInfo();
				ri.categoryModel = cm;
				ri.searchType = "localInside.null";
				ri.stType = "amenity";
				ri.locationModel = fReceiveLocationModel;
				ri.zOrder = amenityInfo.z_order;
				ri.zoneId = fReceiveLocationModel != null ? fReceiveLocationModel.fZoneId : null;

				return ri.execute();
			}

			@Override
			protected void onPostExecute(Object result) {
				dissmissTransparentProgressDialog();

				if (result instanceof LocalSearchModels) {
					LocalSearchModels models = (LocalSearchModels) result;
					if (models.size() > 0) {
						Intent intent = new Intent(FloorGuideDetailActivity.this, SearchResultMapActivity.class);

						LocalSearchModels.Message.Result.LocalSearchModel firstModel = models.getFirstModel();
						intent.putExtra("complexId", firstModel.complexId);
						intent.putExtra("zOrder", firstModel.zOrder);

						intent.putExtra("localSearchModel", firstModel.getParcelable());
						intent.putExtra("isList", false);
						intent.putExtra("searchResultPlaceModels", models.getParcelable());
						// amenityInfo.titles must hold at least one entry.
						intent.putExtra("query", amenityInfo.titles.get(0).title);
						new MapLoadingController(FloorGuideDetailActivity.this, intent).startActivity();

						fBackToMain = true;
					}
				} else if (result instanceof ErrorModel) {
					ExceptionMessageDialog exceptionMessageDialog = new ExceptionMessageDialog(FloorGuideDetailActivity.this, findViewById(R.id.View_FloorGuideDetailActivity_shadow_border));
					exceptionMessageDialog.initMargin();
					exceptionMessageDialog.show(getResources().getString(R.string.popup_network));
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
