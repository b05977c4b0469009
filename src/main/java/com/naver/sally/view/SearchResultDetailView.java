/*
 * Shows the details of a selected search result in a sliding drawer: title, floor and category,
 * and then either transit exit rows or sections for options, website, business hours, phone and
 * photo thumbnails. setModel stores the model and decides the floor/category line break, then
 * fills the content in a one-shot global layout callback on the floor text and ends by choosing a
 * height through setViewHeight. onMeasure applies that height either as a fraction of the screen
 * height without the status bar or as raw pixels. open, close and forceClose drive the drawer's
 * animation and visibility, and the drawer and button callbacks are forwarded to the registered
 * listener. Scroll changes swap two shadow views, except for the first scroll callback after each
 * setModel.
 */
package com.naver.sally.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.naver.sally.LineMapApplication;
import com.naver.sally.activity.ImageViewerActivity;
import com.naver.sally.db.RecentSearchDBManager;
import com.naver.sally.ga.GA;
import com.naver.sally.model.LocalInfoModel;
import com.naver.sally.model.LocalInfoModel.LocalBizhour;
import com.naver.sally.model.LocalInfoModel.LocalBizhour.Desc;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.model.RecentSearchModels.RecentSearchModel;
import com.naver.sally.model.UrlImageModel;
import com.naver.sally.task.RequestBitmapTask;
import com.naver.sally.util.UIUtil;

import java.util.ArrayList;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * Acts as its own listener for drawer open and close, button clicks and content scrolling, so all
 * of these events go through the methods of this class.
 */
public class SearchResultDetailView extends LinearLayout implements SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener, View.OnClickListener, DetailScrollView.OnScrollChangedListener {
	public static final String TAG = SearchResultDetailView.class.getSimpleName();

	/**
	 * Callbacks raised by the panel; the start, goal and share callbacks receive the model last
	 * passed to setModel, and onClosedView is held back while forceClose runs.
	 */
	public interface SearchResultDetailViewEventListener {
		public void onClosedView(SearchResultDetailView pView);
		public void onOpenedView(SearchResultDetailView pView);
		public void onStartClick(LocalSearchModel pModel);
		public void onGoalClick(LocalSearchModel pModel);
		public void onShareClick(LocalSearchModel pModel);
	}

	/**
	 * Set by setModel; the next onScrollChanged only clears it and leaves the shadow views as
	 * setModel left them.
	 */
	private boolean fInit;
	private SlidingDrawer fSlidingDrawer;
	private SearchResultDetailViewEventListener fEventListener;
	/**
	 * Thumbnail URLs in the same order as the thumbnails; rebuilt by setImgViewList only when the
	 * info model has images, and read by imgClickListner.
	 */
	private ArrayList<UrlImageModel> fImgModels;
	private Button fStartButton;
	private Button fGoalButton;
	private Button fShareButton;
	private View fBizhourDiv;
	private View fBizhourView;
	private LinearLayout fNormalContentView;
	private LinearLayout fExitContentView;
	private HorizontalScrollView fHorizontalScrollView;
	private LinearLayout fImgView;
	private LocalDetailOptionView fDetailOptionView;
	private View fBizhourListView;
	private LinearLayout fUrlView;
	private LinearLayout fPhoneView;
	private ImageView fPhoneBtn;
	private LocalSearchModel fLocalSearchModel;
	private View fOptionDiv;
	private View fPhoneDiv;
	private TextView fFloorText;
	private TextView fTitleText;
	private TextView fPhoneText;
	private TextView fUrlText;
	private View fSeperator;
	private TextView fCateogryText;
	private DetailScrollView fScrollView;
	private View fShadowBorderView;
	private View fShadowView;

	public SearchResultDetailView(Context context) {
		super(context);

		initContentView();
	}

	public SearchResultDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initContentView();
	}

	/**
	 * The drawer, button and scroll callbacks use fEventListener without a null check, so it must
	 * be set before the panel is opened, closed or clicked.
	 */
	public void setEventListener(SearchResultDetailViewEventListener pEventListener) {
		this.fEventListener = pEventListener;
	}

	public ArrayList<UrlImageModel> getImgModels() {
		return this.fImgModels;
	}

	public LinearLayout getImgView() {
		return this.fImgView;
	}

	/**
	 * Until setViewHeight is first called this stays 0 and is not a percent, so onMeasure asks for
	 * a height of 0 pixels.
	 */
	private double fViewHeightValue;
	private boolean fViewHeightValueIsPercent;
	/**
	 * pHeight is a fraction of the screen when pIsPercent is true and pixels otherwise; for
	 * example 0.7 on a 1800 px screen measures to 1260 px. requestLayout makes onMeasure run again
	 * with the new value.
	 */
	public void setViewHeight(double pHeight, boolean pIsPercent) {
		fViewHeightValueIsPercent = pIsPercent;
		fViewHeightValue = pHeight;
		this.requestLayout();
	}

	/**
	 * Inflates the layout into this view, caches its children, and registers this object with the
	 * drawer and the scroll view; both constructors call it, so every field bound here is set
	 * before any public method runs.
	 */
	private void initContentView() {
		inflate(getContext(), R.layout.search_result_detail_view, this);

		fSlidingDrawer = (SlidingDrawer)findViewById(R.id.SlidingDrawer_search_result_detail_view);
		fSlidingDrawer.setOnDrawerCloseListener(this);
		fSlidingDrawer.setOnDrawerOpenListener(this);
		fSlidingDrawer.setBackgroundColor(Color.TRANSPARENT);
		// The drawer stays invisible until open() shows it, and both close paths hide it again.
		fSlidingDrawer.setVisibility(View.INVISIBLE);
		
		fTitleText = (TextView)findViewById(R.id.TextView_SearchResultDetailView_Title);
		fFloorText = (TextView)findViewById(R.id.TextView_SearchResultDetailView_floor);

		fStartButton = (Button)findViewById(R.id.Button_SearchResultDetailView_ToStart);
		fStartButton.setOnClickListener(this);

		fGoalButton = (Button)findViewById(R.id.Button_SearchResultDetailView_ToEnd);
		fGoalButton.setOnClickListener(this);

		fShareButton = (Button)findViewById(R.id.Button_SearchResultDetailView_Share);
		fShareButton.setOnClickListener(this);

		fNormalContentView = (LinearLayout)findViewById(R.id.LinearyLayout_SearchResultDetailView_normal);
		fExitContentView = (LinearLayout)findViewById(R.id.LinearLayout_SearchResultDetailView_exit);
		
		fHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.LinearLayout_SearchResultDetailView_Picture);
		fImgView = (LinearLayout) findViewById(R.id.LinearLayout_SearchResultDetailView_imgView);

		fDetailOptionView = (LocalDetailOptionView) findViewById(R.id.LinearLayout_SearchResultDetailView_Option);

		fBizhourView = findViewById(R.id.LinearLayout_SearchResultDetailView_bizhour_view);
		fBizhourListView = findViewById(R.id.Layout_SearchResultDetailView_timelist);

		fPhoneView = (LinearLayout) findViewById(R.id.LinearLayout_SearchResultDetailView_phone_view);
		fPhoneBtn = (ImageView) findViewById(R.id.ImageButton_SearchResultDetailView_Phone_btn);
		fUrlView = (LinearLayout) findViewById(R.id.LinearLayout_SearchResultDetailView_url_view);

		fPhoneText = (TextView) findViewById(R.id.TextView_SearchResultDetailView_PhoneNumber);
		fUrlText = (TextView) findViewById(R.id.Button_SearchResultDetailView_Link);

		fOptionDiv = findViewById(R.id.View_SearchResultDetailView_option_div);
		fBizhourDiv = findViewById(R.id.View_SearchResultDetailView_bizhour_div);
		fPhoneDiv = findViewById(R.id.View_SearchResultDetailView_phone_div);
		
		fSeperator = findViewById(R.id.View_SearchResultDetailView_category_seperator);
		fCateogryText = (TextView) findViewById(R.id.TextView_SearchResultDetailView_common_category);
		
		fShadowBorderView = findViewById(R.id.View_SearchResultDetailView_shadow_border);
		fShadowView = findViewById(R.id.View_SearchResultDetailView_shadow);
		fScrollView = (DetailScrollView)findViewById(R.id.ScrollView_SearchResultDetailView_Content);
		fScrollView.setOnScrollChangedListener(this);
	}

	public SlidingDrawer getSlidingDrawer() {
		return this.fSlidingDrawer;
	}

	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		// Only the size of the height spec is replaced; the parent's measure mode and the width
		// spec are passed through unchanged. The percent value is truncated to int after
		// multiplying.
		super.onMeasure(
				pWidthMeasureSpec, 
				(fViewHeightValueIsPercent) 
					? MeasureSpec.makeMeasureSpec((int)(fViewHeightValue * UIUtil.screenHeightWithoutStatusBarInPixel()), MeasureSpec.getMode(pHeightMeasureSpec)) 
					: MeasureSpec.makeMeasureSpec((int)fViewHeightValue, MeasureSpec.getMode(pHeightMeasureSpec)));
	}

	/**
	 * Does nothing while the drawer is animating. The content is scrolled to the top before the
	 * drawer is shown, so each opening starts at the header.
	 */
	public void open() {
		if (fSlidingDrawer.isMoving() == false) {
			if (fSlidingDrawer.isOpened() == false) {
				fScrollView.scrollTo(0, 0);
				fSlidingDrawer.setVisibility(View.VISIBLE);
				fSlidingDrawer.animateOpen();
			}
			// Sent whenever the drawer is not moving, including when it is already open.
			GA.sendView("MapPOIDetail");
		}
	}

	/**
	 * An open drawer animates closed and is hidden later in onDrawerClosed; a drawer that is
	 * already closed is only hidden here.
	 */
	public void close() {
		if (fSlidingDrawer.isMoving() == false) {

			if (fSlidingDrawer.isOpened() == true) {
				fSlidingDrawer.animateClose();
			}
			else {
				fSlidingDrawer.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Only false while forceClose runs, so a close callback delivered during
	 * fSlidingDrawer.close() hides the drawer without notifying the listener.
	 */
	private boolean fFireEvent = true;
	/**
	 * Closes without waiting for an animation and leaves the drawer hidden; the flag is reset
	 * afterward, so later closes notify the listener again.
	 */
	public void forceClose() {
		fFireEvent = false;
		fSlidingDrawer.close();
		fSlidingDrawer.setVisibility(View.INVISIBLE);
		fFireEvent = true;
	}

	/**
	 * Records the analytics event and hides the drawer on every close, but notifies the listener
	 * only when fFireEvent is true.
	 */
	@Override
	public void onDrawerClosed() {
		GA.sendEvent("MapPOI_detail", "close");
		
		fSlidingDrawer.setVisibility(View.INVISIBLE);
		if (fFireEvent)
			fEventListener.onClosedView(this);
	}

	@Override
	public void onDrawerOpened() {
		fEventListener.onOpenedView(this);
	}

	/**
	 * Decided in setModel and read later by the layout callback and setSimpleDetailView, so it
	 * must be computed before either of them runs.
	 */
	private boolean isNewLine;
	/**
	 * The floor prefix gets an "F" unless it already ends with one: "3" becomes "3F", "B1F" stays
	 * as it is, and with a zone name "East" the result is "3F East". The content work waits for
	 * the floor text's next global layout, and the height is set there.
	 */
	public void setModel(
			final LocalSearchModel pLocalSearchModel, 
			final LocalInfoModel pLocalInfoModel,
			final boolean aIsShowZoneName) {
		fShadowBorderView.setVisibility(View.VISIBLE);
		fShadowView.setVisibility(View.GONE);

		fInit = true;
		fLocalSearchModel = pLocalSearchModel;

		// The exit direction is appended only for exits with a non-empty direction, giving for
		// example "Station - A1" after both parts pass through getJapanDisplayTitle.
		setTitle(
				pLocalSearchModel.title, 
				(pLocalSearchModel.isExit && !TextUtils.isEmpty(pLocalSearchModel.getExitDirection())) 
					? pLocalSearchModel.getExitDirection() : null);
		
		final StringBuilder preText = new StringBuilder();
		if (pLocalSearchModel.floor.endsWith("F")) {
			preText.append(pLocalSearchModel.floor);
		} else {
			preText.append(pLocalSearchModel.floor + "F");
		}
		
		if (aIsShowZoneName && pLocalSearchModel.getZoneName() != null) {
			preText.append(" " + pLocalSearchModel.getZoneName());
		}
		
		final String categoryName = pLocalSearchModel.getLastCategory();
		// Measures the floor prefix followed by the category at the given text sizes; true puts
		// the category on a second line of the floor text, false puts it in the separate category
		// view after the separator.
		isNewLine = UIUtil.isCategoryNewLine(fFloorText, preText.toString() + pLocalSearchModel.getLastCategory(), 16.5f, 14.5f, 15f);

		// The listener removes itself first, so it runs once per setModel call. Below API 16 the
		// older removeGlobalOnLayoutListener is used because removeOnGlobalLayoutListener is not
		// available there.
		fFloorText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				if (UIUtil.getOsVersion() < 16) {
					fFloorText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					fFloorText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				
				if (isNewLine) {
					fFloorText.setText(preText.toString() + "\n" + categoryName);
					fSeperator.setVisibility(View.GONE);
					fCateogryText.setVisibility(View.GONE);
				} else {
					fFloorText.setText(preText.toString());
					fCateogryText.setText(categoryName);
					fSeperator.setVisibility(View.VISIBLE);
					fCateogryText.setVisibility(View.VISIBLE);
				}

				// The exit layout needs both the exit flag and a non-empty route code; an exit
				// without a route code falls through to the normal branch.
				if (pLocalSearchModel.isExit && !TextUtils.isEmpty(pLocalSearchModel.subwayRouteCode)) {
					// set exit model
					fExitContentView.setVisibility(View.VISIBLE);
					fNormalContentView.setVisibility(View.GONE);
					setMainExitIcon(fExitContentView, pLocalSearchModel);
					// Exit and full-detail panels take 70% of the screen height; only these two
					// branches add the place to recent searches.
					setViewHeight(0.7, true);
					addToRecentSearch(pLocalSearchModel);
				} else {
					if (pLocalInfoModel != null && hasDetailInfo(pLocalInfoModel)) {
						setDetailOption(pLocalInfoModel);
						setUrl(pLocalInfoModel);
						setTime(pLocalInfoModel);
						setPhone(pLocalInfoModel);
						setImgViewList(pLocalInfoModel);

						fNormalContentView.setVisibility(View.VISIBLE);
						fExitContentView.setVisibility(View.GONE);
						setViewHeight(0.7, true);
						addToRecentSearch(pLocalSearchModel);
					} else {
						// Used when there is no info model or it has no detail lists; the height
						// then comes from the header alone.
						setSimpleDetailView();
					}
				}
			}
		});
	}

	/**
	 * Only models whose hasDetailInfo flag is true are stored, together with their complexId.
	 */
	private void addToRecentSearch(LocalSearchModel pLocalSearchModel) {
		if (pLocalSearchModel.hasDetailInfo == true) {
			RecentSearchDBManager recentSearchDBManager = RecentSearchDBManager.getInstance();
			recentSearchDBManager.insertRecentSearchModel(
					new RecentSearchModel(
							pLocalSearchModel,
							pLocalSearchModel.complexId)
			);
		}
	}
	
	/**
	 * Builds a height in dp from the header lines and converts it to pixels. For example, two
	 * title lines give 2*19+1*4 = 42, a category on a new line gives 2*16+4 = 36, and the total is
	 * 42+36+139 = 217 dp. It runs inside the layout callback, after the title text has been laid
	 * out and its line count is known.
	 */
	private void setSimpleDetailView() {
		final float titleSize = fTitleText.getLineCount() * 19 + (fTitleText.getLineCount() - 1) * 4;
		final float categorySize = (isNewLine ? 2 : 1) * 16 + (isNewLine ? 1 : 0) * 4;
		final float headHeight = titleSize + categorySize + 139;
		setViewHeight(UIUtil.pxFromDp(headHeight), false);
	}

	/**
	 * True when any of the five detail lists is non-null and non-empty.
	 */
	private boolean hasDetailInfo(LocalInfoModel pLoalInfoModel) {
		if ((pLoalInfoModel.local_options != null && pLoalInfoModel.local_options.size() > 0) ||
				(pLoalInfoModel.local_phones != null && pLoalInfoModel.local_phones.size() > 0) ||
				(pLoalInfoModel.local_urls != null && pLoalInfoModel.local_urls.size() > 0) ||
				(pLoalInfoModel.local_images != null && pLoalInfoModel.local_images.size() > 0) ||
				(pLoalInfoModel.local_bizhours != null && pLoalInfoModel.local_bizhours.size() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the container and adds one row per route code, each with an icon and a single-line
	 * title. An empty code sets the whole container to GONE, while any rows added before it stay
	 * in the container.
	 */
	private void setMainExitIcon(View pView, LocalSearchModel pLoalInfoModel) {
		// Route codes and titles are parallel lists split on "|", for example "A|B" gives two
		// rows. A code without a matching entry in the title list gets an empty title.
		String[] arrCode = pLoalInfoModel.subwayRouteCode.split("\\|");
		String[] arrTitle = pLoalInfoModel.subwayTitle.split("\\|");

		((LinearLayout)pView).removeAllViews();

		for (int i = 0; i < arrCode.length; ++i) {
			if (arrCode.length > i && TextUtils.isEmpty(arrCode[i]) == false) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, UIUtil.pxFromDp(5));

				LinearLayout ll = new LinearLayout(getContext());
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setGravity(Gravity.CENTER_VERTICAL);
				ll.setLayoutParams(lp);

				ImageView iv = new ImageView(getContext());
				iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// Looks up a drawable named "transport_" plus the code; when the lookup returns -1
				// the icon is left without a background.
				int imgInt = UIUtil.getIdentifier(getResources(), String.format("transport_%s", arrCode[i]), "drawable");

				if (imgInt != -1) {
					iv.setBackgroundResource(imgInt);
				}
				
				final TextView tv = new TextView(getContext());
				tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setLines(1);
				tv.setText(i < arrTitle.length ? arrTitle[i] : "");
				tv.setPadding(UIUtil.pxFromDp(8.5f), 0, 0, 0);

				ll.addView(iv);
				ll.addView(tv);

				((LinearLayout)pView).addView(ll);
			} else {
				pView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the display title, followed by " - " and the exit title only when pExitTitle is
	 * non-null.
	 */
	private void setTitle(String pTitle, String pExitTitle) {
		fTitleText.setText(new StringBuilder()
		.append(UIUtil.getJapanDisplayTitle(pTitle))
		.append((pExitTitle == null) ? "" : " - " + UIUtil.getJapanDisplayTitle(pExitTitle))
		.toString());
	}

	/**
	 * 옵션정보 표시
	 * @param pLocalInfoModel
	 */
	private void setDetailOption(final LocalInfoModel pLocalInfoModel) {
		// The option view and its divider are hidden together when there are no options, so no
		// divider is left without a section.
		if (pLocalInfoModel.local_options == null || pLocalInfoModel.local_options.size() == 0) {
			setVisibleOrGone(false,fDetailOptionView);
			setVisibleOrGone(false,fOptionDiv);
			
			return;
		}

		fDetailOptionView.setLocalDetailOption(pLocalInfoModel.local_options);

		setVisibleOrGone(true,fDetailOptionView);
		setVisibleOrGone(true,fOptionDiv);
	}

	/**
	 * 첫번째 URL만 취급한다.
	 * @param pLocalInfoModel
	 */
	private void setUrl(final LocalInfoModel pLocalInfoModel) {
		// With no URLs the section is hidden and no click listener is attached. The label is a
		// fixed string resource and does not show the address.
		if (pLocalInfoModel.local_urls == null || pLocalInfoModel.local_urls.size() <= 0) {
			setVisibleOrGone(false,fUrlView);
			return; 
		}

		// Url Text Setting
		fUrlText.setText(getResources().getString(R.string.poi_visit_homepage));

		// Looks up the same view id as fUrlText, so the visible label is the view that handles the
		// tap.
		Button btn = (Button)findViewById(R.id.Button_SearchResultDetailView_Link);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GA.sendEvent("MapPOI_detail", "website");
				
				String url = pLocalInfoModel.local_urls.get(0).url;
				if (!url.startsWith("http")) {
					url = "http://" + url.trim();
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
				getContext().startActivity(intent);            			
			}
		});
		
		setVisibleOrGone(true,fUrlView);
	}

	/**
	 * 영업시간
	 * @param pLocalInfoModel
	 */
	private void setTime(final LocalInfoModel pLocalInfoModel) {		
		((ViewGroup)fBizhourListView).removeAllViews();

		if (pLocalInfoModel.local_bizhours != null && pLocalInfoModel.local_bizhours.size() > 0) {
			for (LocalBizhour each : pLocalInfoModel.local_bizhours) {

				TextView view = new TextView(getContext());
				view.setTextColor(0xff212834);
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, UIUtil.pxFromDp(10.5f), 0, 0);
				view.setLayoutParams(lp);

				StringBuilder subText = new StringBuilder();

				// A non-empty day_off value shows the closed label and then the day, with the
				// closed word colored; other entries show "day start ~ end" with the day colored.
				if (!TextUtils.isEmpty(each.day_off)) {
					subText.append(getResources().getString(R.string.poi_closed)).append(" ").append(UIUtil.getXLTFromDay(getContext(), UIUtil.getJapanDisplayTitle(each.day)));
					UIUtil.SetTextViewChangePartialColor(view, subText.toString(), getResources().getString(R.string.poi_closed), 0xff4188f0);
				} else {
					subText.append(UIUtil.getXLTFromDay(getContext(), UIUtil.getJapanDisplayTitle(each.day))).append(" ").append(each.start_time).append(" ~ ").append(each.end_time);

					if (each.descs != null && each.descs.size() > 0) {
						for (Desc item : each.descs) {
							// Adds only descriptions whose language equals the system language,
							// each in parentheses; several matches are all appended in list order.
							if (item.lang.equals(LineMapApplication.systemLanguage)) {
								subText.append(" (").append(UIUtil.getJapanDisplayTitle(item.desc)).append(")");
							}
						}
					}

					UIUtil.SetTextViewChangePartialColor(view, subText.toString(), UIUtil.getXLTFromDay(getContext(), each.day), 0xff4188f0);
				}

				((ViewGroup)fBizhourListView).addView(view);
			}
			setVisibleOrGone(true, fBizhourView);
			setVisibleOrGone(true, fBizhourDiv);
		} else {
			setVisibleOrGone(false, fBizhourView);
			setVisibleOrGone(false, fBizhourDiv);
		}
	}

	/**
	 * Sets a 10.5 dp top margin and sets the other margins to 0. The view's layout params must be
	 * LinearLayout.LayoutParams, or the cast throws.
	 */
	public void setLastDataLayout(View pView) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)pView.getLayoutParams();
		lp.setMargins(0, UIUtil.pxFromDp(10.5f), 0, 0);
		pView.setLayoutParams(lp);
	}

	/**
	 * Shows only the first phone number; the button and the number text share one listener.
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call, and the
	 * context must be an Activity for the cast.
	 */
	private void setPhone(final LocalInfoModel model) {
		if (model.local_phones != null && model.local_phones.size() > 0) {

			fPhoneText.setText(model.local_phones.get(0).phone);

			fPhoneBtn = (ImageView)findViewById(R.id.ImageButton_SearchResultDetailView_Phone_btn);

			OnClickListener phoneClickListner = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GA.sendEvent("MapPOI_detail", "call");
					
					Intent intent = new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + model.local_phones.get(0).phone));
					((Activity)getContext()).startActivity(intent);
				}
			};

			fPhoneBtn.setOnClickListener(phoneClickListner);
			fPhoneText.setOnClickListener(phoneClickListner);

			setVisibleOrGone(true, fPhoneView);
			setVisibleOrGone(true, fPhoneBtn);
			setVisibleOrGone(true, fPhoneDiv);
		} else {
			setVisibleOrGone(false, fPhoneView);
			setVisibleOrGone(false, fPhoneBtn);
			setVisibleOrGone(false, fPhoneDiv);
		}
	}

	/**
	 * Adds a 1 dp divider before every thumbnail except the first, so thumbnail i sits at child
	 * index 2i. Each thumbnail is 90 dp high and 90 dp plus 2 px wide and shows a default image
	 * until it is loaded. With no images the strip is hidden and fImgModels keeps its earlier
	 * contents.
	 */
	private void setImgViewList(final LocalInfoModel model) {
		if (model.local_images != null && model.local_images.size() > 0) {
			UrlImageModel imgUrlModel;
			int size = model.local_images.size();

			fImgView.removeAllViews();
			fImgModels = new ArrayList<UrlImageModel>();

			for (int i = 0; i < size; ++i) {
				if (i != 0) {
					View child = new View(getContext());
										
					int width = UIUtil.pxFromDp(1);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
					child.setLayoutParams(params);
					child.setBackgroundResource(R.drawable.indoormap_storeinfo_frame_picture);
					fImgView.addView(child);					
				}
				
				ImageView child = new ImageView(getContext());
				
				int width = UIUtil.pxFromDp(90);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width+2, width);
				child.setLayoutParams(params);
				child.setBackgroundResource(R.drawable.indoormap_storeinfo_thumb_default);
				imgUrlModel = new UrlImageModel(model.local_images.get(i).path);
				fImgView.addView(child);
				
				fImgModels.add(imgUrlModel);
				// Called after the thumbnail is added, because requestImage looks it up by child
				// index.
				requestImage(i,model.local_images.get(i).path);
			}

			setVisibleOrGone(true, fHorizontalScrollView);
		} else {			
			setVisibleOrGone(false, fHorizontalScrollView);
		}
	}

	private void requestImage(int pos, String url) {
		// thumbnails are separated by divider views, so every image sits at an even index
		View child = fImgView.getChildAt(pos * 2);
		if (child instanceof ImageView) {			
			ImageView tempImgView = (ImageView)child;			

			// The URL tag is what imgClickListner compares against fImgModels to find which
			// thumbnail was tapped.
			tempImgView.setTag(url);
			tempImgView.setOnClickListener(imgClickListner);
			RequestBitmapTask requestBitmapTask = new RequestBitmapTask();
			requestBitmapTask.execute(tempImgView);
			tempImgView.invalidate();
		}
	}

	/**
	 * Finds the tapped index by matching the view's tag against each stored URL. With duplicate
	 * URLs the last match wins, and with no match the index stays 0. Each URL loses "?type=f90_90"
	 * before it goes to the viewer, so "a.jpg?type=f90_90" becomes "a.jpg".
	 */
	View.OnClickListener imgClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			GA.sendEvent("MapPOI_detail", "picture");
			int index = 0;
			ArrayList<UrlImageModel> tempList = new ArrayList<UrlImageModel>();

			for (int i = 0; i < fImgModels.size(); ++i) {
				if (fImgModels.get(i).fUrlString.equals(v.getTag().toString())) {
					index = i;
				}
				UrlImageModel model = new UrlImageModel(fImgModels.get(i).fUrlString.replace("?type=f90_90", ""));
				tempList.add(model);
			}

			Intent intent = new Intent(getContext(), ImageViewerActivity.class);

			intent.putExtra("urlImageModel", tempList);
			intent.putExtra("urlImageIndex", index);
			((Activity)getContext()).startActivity(intent);
		}
	};

	/**
	 * A null view is ignored, and false always means GONE and never INVISIBLE.
	 */
	private void setVisibleOrGone(boolean pisVisible, View pView) {
		if (pView != null) {
			if (pisVisible) {
				pView.setVisibility(View.VISIBLE);
			} else {
				pView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Matches the clicked view by identity against the three buttons and sends the analytics event
	 * before the listener call; any other view is ignored.
	 */
	@Override
	public void onClick(View pView) {
		if (pView == fStartButton) {
			GA.sendEvent("MapPOI_detail", "start");
			
			fEventListener.onStartClick(fLocalSearchModel);
		} else if (pView == fGoalButton) {
			GA.sendEvent("MapPOI_detail", "goal");
			
			fEventListener.onGoalClick(fLocalSearchModel);
		} else if (pView == fShareButton) {
			GA.sendEvent("MapPOI_detail", "share");
			
			fEventListener.onShareClick(fLocalSearchModel);
		}
	}

	/**
	 * True only when the drawer reports open and is also visible, so a drawer hidden by forceClose
	 * or close counts as closed.
	 */
	public boolean isOpened() {
		return fSlidingDrawer.isOpened()&&fSlidingDrawer.getVisibility()==View.VISIBLE;
	}

	/**
	 * At scroll position 0 the border is shown and the shadow is hidden, and otherwise the two are
	 * swapped. setModel hides the shadow with GONE, while this method uses INVISIBLE.
	 */
	@Override
	public void onScrollChanged(ScrollView pWho, int pX, int pY, int pOldX, int pOldY) {
		if (fInit == false) {			
			if (pWho.getScrollY() == 0) {
				fShadowBorderView.setVisibility(View.VISIBLE);
				fShadowView.setVisibility(View.INVISIBLE);
			} else {
				fShadowBorderView.setVisibility(View.INVISIBLE);
				fShadowView.setVisibility(View.VISIBLE);
			}
		} else {
			fInit = false;
		}
	}

	/**
	 * Touch events from the scroll view are not handled here.
	 */
	@Override
	public void onScrollTouchEvent(MotionEvent ev, ScrollView who) {
	}
}
