/*
 * Shows a list of place search results as swipeable pages in a ViewPager, with one shared detail
 * area below them that is filled for whichever page is focused. setData copies the list into the
 * static fSearchResults and installs an adapter whose pages come from createView. Each page view
 * carries a DetailHolder tag with its model and position, and the focus lookups scan those tags. A
 * page change posts a deferred re-measure, asks GetLocalInfo for the place's details, refills the
 * shared area once details exist, and reports the move to the listener. loadedDetailIndex keeps
 * the same index from being refilled twice.
 */
package com.naver.sally.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.map.model.BuildingNode;
import com.naver.map.model.Node;
import com.naver.map.model.NodeVisitor;
import com.naver.map.model.ZoneNode;
import com.naver.sally.LineMapApplication;
import com.naver.sally.activity.ImageViewerActivity;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.Metadata;
import com.naver.sally.ga.GA;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.LocalInfoModel;
import com.naver.sally.model.LocalInfoModel.LocalBizhour;
import com.naver.sally.model.LocalInfoModel.LocalBizhour.Desc;
import com.naver.sally.model.LocalInfoModel.LocalDir;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.model.UrlImageModel;
import com.naver.sally.task.RequestBitmapTask;
import com.naver.sally.util.GetLocalInfo;
import com.naver.sally.util.GetLocalInfo.GetLocalInfoEvent;
import com.naver.sally.util.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.linecorp.LINEMAPS.dev.R;

public class InfoDrawerPoiLayer  extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener{
	/**
	 * Static, so every instance shares it. It is null until setData first runs; updateDetailView
	 * returns early while it is null, but most other methods index into it directly.
	 */
	private static List<LocalSearchModels.Message.Result.LocalSearchModel> fSearchResults;
	/**
	 * Rebuilt by each setData call; updatedData calls notifyDataSetChanged on it, so setData must
	 * run first.
	 */
	private PagerAdapter fDetailHorizonViewAdapter;
	private static final int CELL_HEIGHT = UIUtil.pxFromDp(150);
	
	/**
	 * Index whose details currently fill the shared area, or -1 for none. setData resets it so a
	 * new list is refilled even at the same index.
	 */
	private int loadedDetailIndex = -1;

	/**
	 * setExtendView makes one of fNormalContentView and fExitContentView visible and hides the
	 * other, chosen by whether the place is an exit with route codes.
	 */
	private LinearLayout fNormalContentView;  
	private LinearLayout fExitContentView;
	private HorizontalScrollView fHorizontalScrollView;
	/**
	 * Thumbnails alternate with one-pixel dividers, so thumbnail i sits at child index i*2. Its
	 * tag records whose images it already holds, and resetView clears that tag.
	 */
	private LinearLayout fImgView;
	private LinearLayout fPhoneView;
	private LinearLayout fUrlView;
	private TextView fPhoneText;
	private TextView fUrlText;
	private ImageView fPhoneBtn;
	private View fOptionDiv;
	private View fBizhourDiv;
	private View fPhoneDiv;
	private View fBizhourView;
	private View fBizhourListView;
	private View fShadowView;
	private View fShadowBorderView;
	/**
	 * Every child page must carry a DetailHolder tag, because the focus lookups cast each child's
	 * tag without checking.
	 */
	private MainViewPager fDetailHorizonView;
	/**
	 * Thumbnail URLs in display order, rebuilt by setImgViewList and read by imgClickListner to
	 * find the clicked index.
	 */
	private ArrayList<UrlImageModel> fImgModels;
	private InfoDrawerDetailContainerEventListener fEventListener;
	private LocalDetailOptionView fDetailOptionView;
	/**
	 * Page selected before the current one, used to derive the move direction; it starts at 0.
	 */
	private int fLastPosition;
	public void setInfoDrawerDetailContainerEvent(InfoDrawerDetailContainerEventListener listener){
		fEventListener = listener;
	}
	/**
	 * movePage is 0 for a jump through gotoPage, 1 when the new page index is higher than the last
	 * one and -1 otherwise.
	 */
	public interface InfoDrawerDetailContainerEventListener{
		public void onPageChange(LocalSearchModels.Message.Result.LocalSearchModel localSearchModel, int movePage);
		public void onPageClick(int position);
		public void onStartClick(LocalSearchModel localSearchModel);
		public void onGoalClick(LocalSearchModel localSearchModel);
		public void onShareClick(LocalSearchModel localSearchModel);
		public void onShowMessageInCaseOfException(String message);
		public void detailViewUpdated();
		public void onSetRouteClick(InfoDrawerPoiLayer infoDrawerPoiLayer, LocalSearchModels.Message.Result.LocalSearchModel localSearchModel);
	}
	
	/**
	 * Inflates and binds the child views at once, because later methods dereference the cached
	 * fields without null checks.
	 */
	public InfoDrawerPoiLayer(Context context) {
		super(context);
		initContentView();
	}
	
	public InfoDrawerPoiLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InfoDrawerPoiLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContentView();
	}
	
	/**
	 * Inflates the container layout into this view and caches its children. It registers this
	 * object as the pager's page listener, so swipes reach onPageSelected. It must run before
	 * setData or any update method.
	 */
	public void initContentView() {
		RelativeLayout.LayoutParams rlp =  new  RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		setLayoutParams(rlp);
		View.inflate(getContext(), R.layout.infodrawer_detail_container, this);
		
		fDetailHorizonView =  (MainViewPager) findViewById(R.id.HorizontalSlidingView_infodrawer_detail_viewPager);
		fDetailHorizonView.setOnPageChangeListener(this);
		
		fNormalContentView = (LinearLayout) findViewById(R.id.LinearyLayout_SearchResultDetailView_normal);
		fExitContentView = (LinearLayout) findViewById(R.id.LinearLayout_SearchResultDetailView_exit);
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
		// The link label is set once here; setUrl later looks up the same view as a Button to
		// attach its click handler.
		fUrlText.setText(getResources().getString(R.string.poi_visit_homepage));
		fOptionDiv =  findViewById(R.id.View_SearchResultDetailView_option_div);
		fBizhourDiv = findViewById(R.id.View_SearchResultDetailView_bizhour_div);
		fPhoneDiv = findViewById(R.id.View_SearchResultDetailView_phone_div);
		fShadowBorderView = findViewById(R.id.View_SearchResultDetailView_shadow_border);
		fShadowView = findViewById(R.id.View_SearchResultDetailView_shadow);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * Empties the shared area's per-place content before a refill. Section visibility is left
	 * alone, because the setters called from setExtendView decide it. The plain shadow is shown
	 * and the border hidden until setExtendView swaps them back.
	 */
	public void resetView() {
		fImgView.removeAllViews();
		// the image strip is emptied, so it must not count as already filled
		fImgView.setTag(null);
		fExitContentView.removeAllViews();
		( (ViewGroup)fBizhourListView).removeAllViews();
		fPhoneText.setText("");
		fShadowBorderView.setVisibility(View.GONE);
		fShadowView.setVisibility(View.VISIBLE);
	}

	/**
	 * A null list becomes an empty list, giving the pager zero pages. A non-null list is copied,
	 * so later changes the caller makes do not change the pages. The adapter reads the captured
	 * local list, while createView reads the static field.
	 */
	public void setData(List<LocalSearchModels.Message.Result.LocalSearchModel> list) {
		List<LocalSearchModels.Message.Result.LocalSearchModel> searchResults ;
		if (list == null)
			searchResults = Collections.emptyList();
		else 
			searchResults = new ArrayList<LocalSearchModels.Message.Result.LocalSearchModel>(list);
		fSearchResults = searchResults;
		// Cleared so that the first updateDetailView for any index after new data refills the
		// area.
		loadedDetailIndex = -1;
		fDetailHorizonViewAdapter = new PagerAdapter(){
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		    @Override
		    public Object instantiateItem(ViewGroup container, final int position) {
				final LocalSearchModel localSearchModel = searchResults.get(position);
				View view = createView(position);
		    	view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(fEventListener!=null){
							fEventListener.onPageClick(position);
						}
					}
				});
		    	view.setLayoutParams(new ViewPager.LayoutParams());
				// New pages go in at child index 0, so child order does not follow page position;
				// this is why every lookup scans tags instead of indexing children.
				fDetailHorizonView.addView(view, 0);
		        return view;
		    }
		    
		    @Override
		    public void destroyItem(ViewGroup container, int position, Object object) {
		        ((ViewPager) container).removeView((View) object);
		    }
		    
		    @Override
		    public CharSequence getPageTitle(int position) {
		        return searchResults.get(position).title;
		    }
		    
			@Override
			public int getCount() {
				return searchResults.size();
			}
		};
		fDetailHorizonView.setAdapter(fDetailHorizonViewAdapter);
	}

	/**
	 * Prefers the focused page's holder. If that page has not been created yet, it falls back to
	 * the list item at the pager's current index.
	 */
	public LocalSearchModels.Message.Result.LocalSearchModel getCurrentSearchModel(){
		DetailHolder holder = getCurrentDetailHolder();
		return holder != null ? holder.model : fSearchResults.get(fDetailHorizonView.getCurrentItem());
	}
	
	/**
	 * True when any of the five detail lists is non-empty. For example, details holding one phone
	 * and nothing else give true, while all null or empty lists give false and setExtendView then
	 * stops early.
	 */
	private boolean hasDetailInfo(LocalInfoModel info)
	{
		if ((info.local_options != null && info.local_options.size() > 0) || (info.local_phones != null && info.local_phones.size() > 0) ||
				(info.local_urls != null && info.local_urls.size() > 0) || (info.local_images != null && info.local_images.size() > 0) ||
				(info.local_bizhours != null && info.local_bizhours.size() > 0))
			return true;
		else
			return false;
	}
	
	/**
	 * A place counts as loaded as soon as detailInfo is non-null; an empty model still counts as
	 * loaded.
	 */
	private boolean isDetailInfoLoaded(LocalSearchModels.Message.Result.LocalSearchModel localSearchModel) {
		return localSearchModel.detailInfo != null;
	}
	
	/**
	 * Returns without recording the index while details are missing, so dateLoadComplete can retry
	 * later. Otherwise it clears the shared area, rebuilds the focused page through updateView,
	 * which refills the area via setExtendView, and only then records the index. If the focused
	 * page view is not instantiated yet, it returns after the reset and leaves the index
	 * unrecorded, so a later call can still fill the area.
	 */
	public void updateDetailView(int index) {
		if (loadedDetailIndex == index || fSearchResults == null)
			return;
		LocalSearchModel model = fSearchResults.get(index);
		if(!isDetailInfoLoaded(model)) {
			return;
		}
		resetView();
		DetailHolder currentDetailHolder = getCurrentDetailHolder();
		View currentView = getCurrentView();
		if(currentView == null) {
			return;
		}
		if (currentDetailHolder != null) {
			updateView(currentView, model);
		}
		loadedDetailIndex = index;
		invalidate();
	}
	
	/**
	 * Requests details only when none are loaded and no request is marked in progress, or when the
	 * last attempt was flagged as an error. Completion goes to dateLoadComplete, and errors pass
	 * their display message to the listener.
	 */
	public void updateDetailData(int index) {
		final LocalSearchModels.Message.Result.LocalSearchModel localSearchModel = fSearchResults.get(index);
 		if (!localSearchModel.isLoading || localSearchModel.error) {
			if (!isDetailInfoLoaded(localSearchModel)){
				GetLocalInfo.getData(localSearchModel, localSearchModel.localNum, new GetLocalInfoEvent() {
					@Override
					public void onError(ErrorModel errorModel) {
						fEventListener.onShowMessageInCaseOfException(errorModel.displayMessage);
					}	
					@Override
					public void onComplete(LocalSearchModel localSearchModel) {
						dateLoadComplete(localSearchModel);
					}
				});
			}
		}
	}
	
	/**
	 * Refreshes only if the finished item is the very object held by the focused page. If the user
	 * has swiped away meanwhile, nothing happens here, and the data is used when that page is
	 * selected again.
	 */
	public void dateLoadComplete(LocalSearchModel item){
		DetailHolder currentDetailHolder = getCurrentDetailHolder();
		if (currentDetailHolder != null && currentDetailHolder.model == item)  {
			updateDetailView(currentDetailHolder.position);
		}
	}
	
	public void dispatchMovePoiEvent(int index, final int movePage){
		if(fEventListener!=null){
			fEventListener.onPageChange(fSearchResults.get(index), movePage);
		}
	}
	
	/**
	 * When the index differs from the current item, the pager also calls onPageSelected, which
	 * runs the same steps. loadedDetailIndex stops the second refill from repeating, but the
	 * listener can hear of the move through both paths.
	 */
	public void gotoPage(int index) {
		fDetailHorizonView.setCurrentItem(index);
		postLayout();
		updateDetailData(index);
		updateDetailView(index);
		dispatchMovePoiEvent(index, 0);
	}

	/**
	 * If the search result flags detail info but the details are not fetched yet, this already
	 * returns true, so the page gets the long height before data arrives. After loading it checks
	 * the five lists. If the flag is false, it returns false whatever was loaded.
	 */
	private boolean hasDetailInfo(LocalSearchModels.Message.Result.LocalSearchModel lsm) {
		boolean hasDetailInfo = false;
		
		if (lsm.hasDetailInfo){
			if (lsm.detailInfo == null) {
				hasDetailInfo = true;
			} else {
				// option
				LocalInfoModel info = lsm.detailInfo;
				
				if (info.local_options != null && info.local_options.size() > 0){
					hasDetailInfo = true;
				}
				
				// phone
				else if (info.local_phones != null && info.local_phones.size() > 0){
					hasDetailInfo = true;
				}
				
				// url
				else if (info.local_urls != null && info.local_urls.size() > 0){
					hasDetailInfo = true;
				}
				
				// image
				else if (info.local_images != null && info.local_images.size() > 0){
					hasDetailInfo = true;
				}
				
				// bizhours
				else if (info.local_bizhours != null && info.local_bizhours.size() > 0) {
					hasDetailInfo = true;
				}
			}
		}
		
		return hasDetailInfo;
	}

	/**
	 * An exit place with a route code, such as "1|2", is long even without details. The
	 * non-short-circuit | also evaluates hasDetailInfo in that case, which has no side effects.
	 */
	private boolean isLongHeight(LocalSearchModels.Message.Result.LocalSearchModel model){
		boolean exitData = model.isExit && !TextUtils.isEmpty(model.subwayRouteCode);
		return exitData | hasDetailInfo(model);
	}
	/**
	 * The state most recently applied by changeDrawerState; updateView reads it to choose the
	 * button layout. Every postLayout run sets it back to false.
	 */
	private boolean lastOpenState = false;
	public void updateCurrnetDrawerState() {
		changeDrawerState(lastOpenState);
	}
	/**
	 * Finds the focused page by its tag and stores the new state only when that page exists. A
	 * call made before pages are created leaves lastOpenState as it was.
	 */
	public void changeDrawerState(boolean isOpen) {
		int focused = fDetailHorizonView.getCurrentItem();
		View focusedView = null;
		final int size = fDetailHorizonView.getChildCount();
		for (int i = 0 ; i < size ; ++i){
			DetailHolder tag = (DetailHolder) fDetailHorizonView.getChildAt(i).getTag();
			if (tag.position == focused){
				focusedView = fDetailHorizonView.getChildAt(i);
				break;
			}
		}
		if (focusedView != null){
			lastOpenState = isOpen;
			updateView(focusedView, fSearchResults.get(focused));
		}
	}
	
	/**
	 * Rebuilds one page header and sizes the pager to it. It stops when this view has no parent,
	 * because the width comes from the parent. The steps are: set the title and floor line, store
	 * fSlidingHeight, switch the button rows by lastOpenState, measure again, set the pager
	 * height, then fill the shared area. setExtendView always gets false for the zone-name flag.
	 */
	private void updateView(View currentView,
			LocalSearchModel localSearchModel) {
		
		if (currentView == null){
			return;
		}
		View parent = (View) getParent();
		if(parent==null){
			return;
		}
		TextView gseTitle = (TextView) currentView.findViewById(R.id.TextView_SearchResultMapBottomViewCell_title);
		// For example, title "A" with exit direction "B" becomes "A - B"; with no direction the
		// plain title is used.
		if (localSearchModel.isExit && !TextUtils.isEmpty(localSearchModel.getExitDirection())){
			gseTitle.setText(localSearchModel.title + " - " + localSearchModel.getExitDirection());
		}else{
			gseTitle.setText(localSearchModel.title);
		}

		// The floor line is built only when both floor and zoneId are set, because
		// createAndSetFloorView looks the zone up by its id.
		if (localSearchModel.floor != null && localSearchModel.zoneId != null){
			createAndSetFloorView(currentView, localSearchModel);
		}
		View topContainer = currentView.findViewById(R.id.detail_page_view_cell_container);
		ViewGroup routeButton = (ViewGroup) topContainer.findViewById(R.id.RelativeLayout_SearchResultMapBottomViewCell_RouteButton_containter);
		ViewGroup descSubButton = (ViewGroup)topContainer.findViewById(R.id.TextView_SearchResultListContentViewCell_MapDescSub);
		ViewGroup routeButton_Layout = (ViewGroup) topContainer.findViewById(R.id.LinearyLayou_RouteButtons);
		View shadowView = topContainer.findViewById(R.id.topMargin);
		shadowView.setVisibility(View.VISIBLE);
			
		int measuredWidth = parent.getWidth();
		boolean isLongHeight = isLongHeight(localSearchModel); 
		int h ;

		
		// Short cards are measured at the parent's exact width and unbounded height, with the
		// button row shown and the single route button hidden, and that natural height is stored
		// as fSlidingHeight. Long cards store a fixed UIUtil.pxFromDp(442) instead.
		if (!isLongHeight && currentView != null) {
			routeButton_Layout.setVisibility(View.VISIBLE);
			routeButton.setVisibility(View.GONE);
			
			topContainer.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int measureHeight = topContainer.getMeasuredHeight();
			Log.d("SALLY", "height:" + measureHeight);
			h =measureHeight;
			localSearchModel.fSlidingHeight = h;
		}else if(isLongHeight){
			localSearchModel.fSlidingHeight = UIUtil.pxFromDp(442);
		}
		// Open state hides the compact route button and shows the start/goal/share row. Exit cards
		// with route codes also hide the sub-line, whose icons then appear as exit rows in the
		// shared area. Closed state shows the route button and sub-line and hides the row.
		if(lastOpenState){
			routeButton.setVisibility(View.GONE);
			boolean exitData = localSearchModel.isExit && !TextUtils.isEmpty(localSearchModel.subwayRouteCode);
			if (exitData){
				descSubButton.setVisibility(View.GONE);
			}else{
				descSubButton.setVisibility(View.VISIBLE);
			}
			routeButton_Layout.setVisibility(View.VISIBLE);
			routeButton_Layout.bringToFront();
		}else{
			routeButton.setVisibility(View.VISIBLE);
			descSubButton.setVisibility(View.VISIBLE);
			routeButton_Layout.setVisibility(View.GONE);
			
		}

		// An empty sub-line is hidden in either state so it adds no height to the measurement
		// below.
		if(descSubButton.getChildCount()==0){
			descSubButton.setVisibility(View.GONE);
		}
		// This second measure reflects the final visibility, and its height becomes the pager
		// height. The cast requires the pager's parent to be a LinearLayout.
		topContainer.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		Log.d("SALLY", "change:" + topContainer.getMeasuredHeight());
		LinearLayout.LayoutParams vpParams = (LinearLayout.LayoutParams) fDetailHorizonView.getLayoutParams();
		vpParams.height = topContainer.getMeasuredHeight();

		if(!lastOpenState){
			shadowView.setVisibility(View.GONE);
		}
		Log.d("SALLY", lastOpenState?"open":"close");
		requestLayout();
		// Both branches of the ternary pass detailInfo unchanged. With null details and no exit
		// data, setExtendView stops right after swapping the shadows.
		setExtendView(currentView, localSearchModel, localSearchModel.detailInfo!=null?localSearchModel.detailInfo:null, false);
	}

	/**
	 * Scans only the pages the pager has currently instantiated, matching each holder's position
	 * to getCurrentItem. It returns null when the focused page has not been created.
	 */
	public DetailHolder getCurrentDetailHolder(){
		DetailHolder currentDetailHolder = null; 
		int focused = fDetailHorizonView.getCurrentItem();
		final int size = fDetailHorizonView.getChildCount();
		for (int i = 0 ; i < size ; ++i){
			DetailHolder tag = (DetailHolder) fDetailHorizonView.getChildAt(i).getTag();
			if (tag.position == focused){
				currentDetailHolder = tag;
				break;
			}
		}
		return currentDetailHolder;
	}
	public View getCurrentView(){
		int focused = fDetailHorizonView.getCurrentItem();
		final int size = fDetailHorizonView.getChildCount();
		for (int i = 0 ; i < size ; ++i){
			DetailHolder tag = (DetailHolder) fDetailHorizonView.getChildAt(i).getTag();
			if (tag.position == focused){
				return fDetailHorizonView.getChildAt(i);
			}
		}
		return null;
	}
	/**
	 * Returns the first page whose model's localNum is the same String object, since == compares
	 * references, or null when none matches.
	 */
	public ViewGroup getViewBylocalNum(String localNum){
		final int size = fDetailHorizonView.getChildCount();
		for (int i = 0 ; i < size ; ++i){
			DetailHolder tag = (DetailHolder) fDetailHorizonView.getChildAt(i).getTag();
			if (tag.model.localNum == localNum){
				return  (ViewGroup) fDetailHorizonView.getChildAt(i);
			}
		}
		return null;
	}
	
	/**
	 * Created lazily by postLayout, so it binds to the Looper of the thread that first calls
	 * postLayout.
	 */
	private Handler mHandler;
	private Runnable mLayoutRunnable;
	/**
	 * Removing any pending run before posting collapses a burst of page changes into one
	 * changeDrawerState(false). That run happens after the current message, when the pager has
	 * placed the new page. It always resets the drawer to the closed layout.
	 */
	private void postLayout(){
		if(mHandler==null){
			mHandler = new Handler();
		}
		if(mLayoutRunnable==null){
			mLayoutRunnable = new Runnable() {
				@Override
				public void run() {
					changeDrawerState(false);
				}
			};
		}
		mHandler.removeCallbacks(mLayoutRunnable);
		mHandler.post(mLayoutRunnable);
	}
	
	/**
	 * Jumps to position only after setData has set fSearchResults, then notifies the adapter,
	 * which setData must also have created.
	 */
	public void updatedData(List<LocalSearchModels.Message.Result.LocalSearchModel> searchResult2, int position) {
		if (fSearchResults != null) {
			gotoPage(position);
		}
		fDetailHorizonViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the floor line: the floor, with "F" appended when missing, then optional building and
	 * zone names, each after a "-" drawn as an image span. The first separator uses the dot, and
	 * later ones use the step icon. The sub-line below gets exit icons, facility icons or the
	 * category, and is hidden when it ends up empty.
	 */
	private void createAndSetFloorView(View currentView, LocalSearchModel localSearchModel) {
		TextView floorCommonLayout = (TextView)currentView.findViewById(R.id.TextView_SearchResultListContentViewCell_MapDesc);
		FlowLayout floorSubCommonLayout = (FlowLayout)currentView.findViewById(R.id.TextView_SearchResultListContentViewCell_MapDescSub);
		Drawable dotDrawable = getResources().getDrawable(R.drawable.indoormap_search_result_dot);
		dotDrawable.setBounds(0, 0, dotDrawable.getIntrinsicWidth(), dotDrawable.getIntrinsicHeight());
		Drawable iconDrawable = getResources().getDrawable(R.drawable.indoormap_search_result_icon_step);
		iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
		// For example, "B1" becomes "B1F", while "3F" stays as it is, because it already contains
		// "F".
		String floorString = new StringBuilder().append(localSearchModel.floor)
				.append(localSearchModel.floor.contains("F") ? "" : "F")
				.toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(floorString);
		// The colour span covers only the floor text. SPAN_EXCLUSIVE_EXCLUSIVE keeps the text
		// appended later from taking it on.
		ssb.setSpan(
				new ForegroundColorSpan(0xff4188f0), 0, floorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Metadata meta = ChunkDataManager.getInstance().getMetadata();
		// The zone is assumed to exist in the metadata; its parent supplies the building that is
		// named.
		ZoneNode zoneNode = meta.getZoneNode(localSearchModel.zoneId);
		BuildingNode buildingNode = zoneNode.getParent();
		Node complexNode = meta.getComplexNode(localSearchModel.complexId);
		Node searchTargetNode = meta.getSearchTargetNode(zoneNode);
		boolean isBuildingShow = isShowBuildingName(complexNode, buildingNode);
		boolean isZoneShow = isShowZoneName(complexNode, zoneNode);
		int w = UIUtil.pxFromDp(6);
		if (searchTargetNode != null) {
			boolean isFirstItem = true;
			if (isBuildingShow) {
				ssb.append("-");
				// The "-" character is only a placeholder, drawn as a 6dp square image span that
				// covers the one character just appended.
				ssb.setSpan(new CenteredImageSpan((isFirstItem) ? dotDrawable : iconDrawable, w,w), ssb.length()-1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(buildingNode.getName().toString());
				isFirstItem = false;
			}

			// A shown building with at most one child suppresses the zone name. For example, a
			// building holding a single zone is named once, not as building plus zone.
			if (isZoneShow && (isBuildingShow && buildingNode.getChildren().size() <= 1)) {
				isZoneShow = false;
			} else if (isZoneShow) {
				ssb.append("-");
				Drawable begin = (isFirstItem) ? dotDrawable : iconDrawable;
				ssb.setSpan(new CenteredImageSpan(begin, w,w), ssb.length()-1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(zoneNode.getName().toString());
			}
		}
		if (localSearchModel.isExit){
			fillExitInfo(localSearchModel, floorSubCommonLayout);
		}else if(localSearchModel.isWCForDetailInfo()){
			fillWcInfo(localSearchModel, floorSubCommonLayout);
		}else{
			floorSubCommonLayout.removeAllViews();
			if (localSearchModel.getLastCategory() != null) {
				// When a building or zone name was appended, the category becomes its own
				// single-line TextView in the sub-line. Otherwise it is appended inline after a
				// dot separator.
				if ((isZoneShow || isBuildingShow)) {
					TextView tv = new TextView(getContext());
					tv.setSingleLine(true);
					tv.setEllipsize(TruncateAt.END);
					tv.setMaxLines(1);
					tv.setTextColor(0xff6d6f79);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtil.pxFromDp(13));
					tv.setText(localSearchModel.getLastCategory());
					floorSubCommonLayout.addView(tv);
				}else{
					ssb.append("-");
					ssb.setSpan(new CenteredImageSpan(dotDrawable, w,w), ssb.length()-1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.append(localSearchModel.getLastCategory());
				}
			}
		}
		floorCommonLayout.setText(ssb);
		if(floorSubCommonLayout.getChildCount() == 0){
			floorSubCommonLayout.setVisibility(View.GONE);
		}else{
			floorSubCommonLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds one 22dp icon per local direction entry whose drawable "indoormap_facility_icon_<code>"
	 * resolves to an id above 0. Unknown codes are skipped, and the row is hidden when no icon was
	 * added.
	 */
	private void fillWcInfo(LocalSearchModel localSearchModel, FlowLayout fl) {
		fl.removeAllViews();
		int w = UIUtil.pxFromDp(22);
    	int h = w;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		for (LocalDir localDir : localSearchModel.localDirs) {
			int imgInt = UIUtil.getIdentifier(getResources(), String.format("indoormap_facility_icon_%s", localDir.category_code),"drawable");

		   if(imgInt > 0){
			   ImageView iv = new ImageView(getContext());
			   iv.setLayoutParams(lp);
			   iv.setImageResource(imgInt);
			   fl.addView(iv);
		   }
		}
		if(fl.getChildCount() > 0){
			fl.setVisibility(View.VISIBLE);
		}else{
			fl.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits subwayRouteCode on '|', so "2|7" asks for drawables transport_2 and transport_7.
	 * Empty segments and unresolved names add nothing, and the row is hidden when no icon results.
	 */
	private void fillExitInfo(LocalSearchModel localSearchModel, FlowLayout fl) {
		fl.removeAllViews();
		if (TextUtils.isEmpty(localSearchModel.subwayRouteCode)){
			fl.setVisibility(View.GONE);
		}else{
			String[] arrCode = localSearchModel.subwayRouteCode.split("\\|");
			if(arrCode!=null){
				int w = UIUtil.pxFromDp(22);
		    	int h = w;

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
				for (int i = 0; i < arrCode.length; i++) {
					if(arrCode[0] != null && !arrCode[i].isEmpty() ){
						int imgInt = UIUtil.getIdentifier(getResources(), String.format("transport_%s", arrCode[i]),"drawable");
					   if(imgInt > 0){
						   ImageView iv = new ImageView(getContext());
						   iv.setLayoutParams(lp);
						   iv.setImageResource(imgInt);
						   fl.addView(iv);
					   }
					}
				}

				if(fl.getChildCount() > 0){
					fl.setVisibility(View.VISIBLE);
				}else{
					fl.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Counts the BuildingNodes the visitor is given that are search targets. The name shows only
	 * when the complex is not the building itself and more than one such building was counted, so
	 * a complex with two searchable buildings returns true.
	 */
	private boolean isShowBuildingName(Node parentNode, BuildingNode buildingNode) {
		final AtomicInteger count = new AtomicInteger();
		boolean isShow = false;
			if (parentNode != buildingNode) {
				parentNode.accept(new NodeVisitor() {
					@Override
					public void accept(BuildingNode node) {
						if (node.isSearchTarget())
							count.incrementAndGet();
					}
				});
				isShow = count.get() > 1;
			}
		return isShow;
	}
	
	/**
	 * Counts every ZoneNode the visitor is given, with no search-target filter. The name shows
	 * when the complex is not the zone itself and the count exceeds one.
	 */
	private boolean isShowZoneName(Node parentNode, Node zoneNode) {
		final AtomicInteger count = new AtomicInteger();
		boolean isShow = false;
			if (parentNode != zoneNode) {
			    parentNode.accept(new NodeVisitor() {
				    @Override
				    public void accept(ZoneNode node) {

					    count.incrementAndGet();
				    }
			    });
				isShow = count.get() > 1;
		}
		return isShow;
	}

	/**
	 * Swaps the shadows first, so the border shows even when no content follows. Exit places with
	 * route codes get the exit rows. Other places get the five detail sections filled in turn.
	 * When details are absent or empty it returns early and leaves the content views' visibility
	 * as it was.
	 */
	private void setExtendView(View currentView,LocalSearchModels.Message.Result.LocalSearchModel localSearchModel, LocalInfoModel localDetailModel, boolean isShowZoneName) {
		fShadowBorderView.setVisibility(View.VISIBLE);
		fShadowView.setVisibility(View.GONE);
		StringBuilder preText = new StringBuilder();
		if(localSearchModel.floor != null && localSearchModel.floor.endsWith("F")){
			preText.append(localSearchModel.floor);
		}else if(localSearchModel.floor != null){
			preText.append(localSearchModel.floor+"F");
		}

		if(isShowZoneName && localSearchModel.getZoneName()!=null){
			preText.append(" " + localSearchModel.getZoneName());
		}
		
		// 출구 텍스트추가
		if (localSearchModel.isExit && !TextUtils.isEmpty(localSearchModel.subwayRouteCode)) {
			fExitContentView.setVisibility(View.VISIBLE);
			fNormalContentView.setVisibility(View.GONE);
			setMainExitIcon(currentView, fExitContentView, localSearchModel);
		} else {
			if (localDetailModel == null || !hasDetailInfo(localDetailModel)) {
				return;
			}
			setDetailOption(localDetailModel);
			setUrl(localDetailModel);
			setTime(localDetailModel);
			setPhone(localDetailModel);
			setImgViewList(localDetailModel);
			fNormalContentView.setVisibility(View.VISIBLE);
			fExitContentView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Adds one row per route code: an icon plus the title at the same index. A code without a
	 * matching title segment gets an empty title. Any empty code segment
	 * hides the whole exit view.
	 */
	private void setMainExitIcon(View currentView, View view, LocalSearchModel localSearchModel) {
		// subwayTitle must be non-null because split is called on it. For example, codes "1|3"
		// with titles "North|South" give two rows: transport_1 with "North" and transport_3 with
		// "South".
		String[] arrCode = localSearchModel.subwayRouteCode.split("\\|");
        String[] arrTitle = localSearchModel.subwayTitle.split("\\|");
		((LinearLayout) view).removeAllViews();
		getViewBylocalNum(localSearchModel.localNum);
		
    	int w = UIUtil.pxFromDp(22);
    	int h = w;

        LinearLayout mLayout;

        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(w, h);
        
        for (int index = 0; index < arrCode.length; index++) {
        	
            if (arrCode.length > index && !TextUtils.isEmpty(arrCode[index])) {

                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                layoutParam.setMargins(0, 0, 0, UIUtil.pxFromDp(3));

                mLayout = new LinearLayout(getContext());
                mLayout.setOrientation(LinearLayout.HORIZONTAL);
                mLayout.setGravity(Gravity.CENTER_VERTICAL);
                mLayout.setLayoutParams(layoutParam);

                ImageView faciImg = new ImageView(getContext());
                faciImg.setLayoutParams(imageParam);

                int imgInt = UIUtil.getIdentifier(getResources(), String.format("transport_%s", arrCode[index]),"drawable");
               
                if(imgInt != -1){
                	faciImg.setBackgroundResource(imgInt);
                }

                TextView text = new TextView(getContext());
                text.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setLines(1);
                text.setText(index < arrTitle.length ? arrTitle[index] : "");
                text.setPadding(UIUtil.pxFromDp(4), 0, 0, 0);
               

                mLayout.addView(faciImg);
                mLayout.addView(text);

                ((LinearLayout) view).addView(mLayout);
            } else {
                view.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * A null view is ignored, so setters can be called before every view exists.
	 */
	private void setVisibleOrGone(boolean b, View view) {
		if (view != null) {
			if (b) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The options list goes to LocalDetailOptionView, and its divider is shown or hidden together
	 * with it.
	 */
	private void setDetailOption(final LocalInfoModel model) {
		// 편의시설 정보
		if (model.local_options == null || model.local_options.size() == 0) {
			setVisibleOrGone(false, fDetailOptionView);
			setVisibleOrGone(false, fOptionDiv);
		} else {
			fDetailOptionView.setLocalDetailOption(model.local_options);
			setVisibleOrGone(true, fDetailOptionView);
			setVisibleOrGone(true, fOptionDiv);
		}
	}

	private void setUrl(final LocalInfoModel model) {
		// 사이트 정보
		if (model.local_urls == null || model.local_urls.size() <= 0) {
			setVisibleOrGone(false, fUrlView);
		} else {
			Button btn = (Button) findViewById(R.id.Button_SearchResultDetailView_Link);
			btn.setOnClickListener(new OnClickListener() {
				@Override 
				public void onClick(View v) {
					GA.sendEvent("MapPOI_detail", "website");
					String url = model.local_urls.get(0).url;
					
					if(!url.startsWith("http")) 
						url = "http://" + url.trim();
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
					getContext().startActivity(intent);
				}
			});
			setVisibleOrGone(true, fUrlView);
		}
	}
	
	/**
	 * The view's layout params must be LinearLayout params; this sets a 10.5dp top margin and no
	 * other margins.
	 */
	public void setLastDataLayout(View view) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		lp.setMargins(0, UIUtil.pxFromDp(10.5F), 0, 0);
		view.setLayoutParams(lp);
	}
	
	/**
	 * Thumbnail i is found at child index i*2 because each thumbnail after the first follows a
	 * divider: 0 gives 0, 1 gives 2, and 2 gives 4. The URL tag set here is what imgClickListner
	 * compares against fImgModels.
	 */
	private void requestImage(int i , String url) {
		View child = fImgView.getChildAt(i * 2);
		if(child instanceof ImageView) {
			ImageView tempImgView = (ImageView)child;
			tempImgView.setTag(url);
			tempImgView.setOnClickListener(imgClickListner);
			RequestBitmapTask requestBitmapTask = new RequestBitmapTask();
			requestBitmapTask.execute(tempImgView);
			tempImgView.invalidate();
		}
		
	}

	/**
	 * Shows only the first phone number. The text and the button share one listener that opens the
	 * dialer with ACTION_DIAL, which needs the context to be an Activity.
	 */
	private void setPhone(final LocalInfoModel model) {
		if (model.local_phones == null || model.local_phones.size() <= 0) {
			setVisibleOrGone(false, fPhoneView);
			setVisibleOrGone(false, fPhoneBtn);
			setVisibleOrGone(false, fPhoneDiv);
		} else {
			fPhoneText.setText(model.local_phones.get(0).phone);
			fPhoneBtn = (ImageView) findViewById(R.id.ImageButton_SearchResultDetailView_Phone_btn);
			OnClickListener phoneClickListner = new OnClickListener() {
				@Override
				public void onClick(View v) {
					GA.sendEvent("MapPOI_detail", "call");
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + model.local_phones.get(0).phone));
					((Activity) getContext()).startActivity(intent);
				}
			};
			fPhoneBtn.setOnClickListener(phoneClickListner);
			fPhoneText.setOnClickListener(phoneClickListner);			
			setVisibleOrGone(true, fPhoneView);
			setVisibleOrGone(true, fPhoneBtn);
			setVisibleOrGone(true, fPhoneDiv);
		}
	}

	/**
	 * When there are no images, only the scroll view is hidden; resetView is what empties the
	 * strip. Each thumbnail is 90dp high and two pixels wider than that, and its request starts
	 * while the loop builds the strip.
	 */
	private void setImgViewList(final LocalInfoModel model) {
		//이미 이미지를 세팅한 경우 중복세팅 방지
		if(fImgView.getTag() != null && fImgView.getTag().equals(model.local_num)) {
			return;
		}
		
		if (model.local_images == null || (model.local_images.size() <= 0)) {
			setVisibleOrGone(false, fHorizontalScrollView);
		} else {

			int len = model.local_images.size();
			fImgView.removeAllViews();
			fImgView.setTag(Integer.valueOf(model.local_num));
			fImgModels = new  ArrayList<UrlImageModel>();

			for (int i = 0; i < len; i++) {
				if(i!=0){
					View divider = new View(getContext());
					int divWidth = UIUtil.pxFromDp(1);
					ViewGroup.LayoutParams imgLp = new ViewGroup.LayoutParams(divWidth, MATCH_PARENT);
					divider.setLayoutParams(imgLp);
					divider.setBackgroundResource(R.drawable.indoormap_storeinfo_frame_picture);
					fImgView.addView(divider);
				}
				ImageView imgView = new ImageView(getContext());
				
				int imgViewSize = UIUtil.pxFromDp(90);
				LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(imgViewSize+2, imgViewSize);
				imgView.setLayoutParams(imgLp);
				imgView.setBackgroundResource(R.drawable.indoormap_storeinfo_thumb_default);	
				UrlImageModel imgUrlModel =  new UrlImageModel(model.local_images.get(i).path);
				fImgView.addView(imgView);
				fImgModels.add(imgUrlModel);
				requestImage(i, model.local_images.get(i).path);
			}
			setVisibleOrGone(true, fHorizontalScrollView);
		}
	}
	
	/**
	 * Finds the clicked thumbnail by matching its URL tag against fImgModels, defaulting to 0 when
	 * none matches. It strips the fixed "?type=f90_90" text from every URL and opens
	 * ImageViewerActivity with the whole list and that index. The context must be an Activity.
	 */
	View.OnClickListener imgClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			GA.sendEvent("MapPOI_detail", "picture");
			int selectedImg = 0;
			ArrayList<UrlImageModel> models = new ArrayList<UrlImageModel>();
			for (int i = 0;  i < fImgModels.size() ; ++i) {
				if(fImgModels.get(i).fUrlString.equals(v.getTag().toString()))
					selectedImg = i;
				UrlImageModel urlImageModel = new  UrlImageModel(fImgModels.get(i).fUrlString.replace("?type=f90_90", ""));
				models.add(urlImageModel);
			}
			Intent intent = new Intent(getContext(), ImageViewerActivity.class);
			intent.putExtra("urlImageModel", models);
			intent.putExtra("urlImageIndex", selectedImg);
			((Activity)getContext()).startActivity(intent);
		}
	};

	/**
	 * Builds one text row per business-hour entry. A day-off entry reads as the closed label, a
	 * space and the day. Others read "day start ~ end", so start "10:00" and end "20:00" give
	 * "<day> 10:00 ~ 20:00". Each description whose language equals the system language is
	 * appended in parentheses. The closed label or the day text is passed with the colour to
	 * UIUtil.SetTextViewChangePartialColor.
	 */
	private void setTime(final LocalInfoModel model) {
		((ViewGroup) fBizhourListView).removeAllViews();

		if ( model.local_bizhours == null || model.local_bizhours.size() <= 0) {
			setVisibleOrGone(false, fBizhourView);
			setVisibleOrGone(false, fBizhourDiv);
		} else {
			for (LocalBizhour each :  model.local_bizhours) {
				TextView view = new TextView(getContext());
				view.setTextColor(0xff212834);
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
				lp.setMargins(0, UIUtil.pxFromDp(10.5F), 0, 0);
				view.setLayoutParams(lp);
				StringBuilder subText = new StringBuilder();
				if ( !TextUtils.isEmpty(each.day_off) ) {
					subText.append(getResources().getString(R.string.poi_closed));
					subText.append(" ");
					subText.append(UIUtil.getXLTFromDay(getContext(), UIUtil.getJapanDisplayTitle(each.day)));
					
					UIUtil.SetTextViewChangePartialColor(view, subText.toString(), getResources().getString(R.string.poi_closed), 0xff4188f0);
				} else {
					subText.append(UIUtil.getXLTFromDay(getContext(), UIUtil.getJapanDisplayTitle(each.day)));
					subText.append(" ");
					subText.append(each.start_time);
					subText.append(" ~ ");
					subText.append(each.end_time);
					
					if ( each.descs != null && each.descs.size() > 0  ) {
						for (Desc item : each.descs) {
							// Every matching description is appended, so two descriptions in the
							// system language produce two bracketed notes. lang must be non-null
							// for equals to be called.
							if ( item.lang.equals(LineMapApplication.systemLanguage) ) {
								subText.append(" (");
								subText.append(UIUtil.getJapanDisplayTitle(item.desc));
								subText.append(")");
							}
						}
					}
					UIUtil.SetTextViewChangePartialColor(view, subText.toString(),  UIUtil.getXLTFromDay(getContext(), each.day), 0xff4188f0);
				}
				((ViewGroup) fBizhourListView).addView(view);
			}
			setVisibleOrGone(true, fBizhourView);
			setVisibleOrGone(true, fBizhourDiv);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
	
	/**
	 * Runs the same steps as gotoPage, but the direction comes from the last selected page. Moving
	 * from 0 to 1 reports 1, moving from 3 to 2 reports -1, and an equal index reports -1.
	 */
	@Override
	public void onPageSelected(int position) {
		postLayout();
		updateDetailData(position);
		updateDetailView(position);
		dispatchMovePoiEvent(position, fLastPosition < position ? 1:-1);
		fLastPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {}
	
	/**
	 * Turns finger dragging of the pages on or off through the custom pager.
	 */
	public void moveHorizental(boolean b) {
		fDetailHorizonView.setDraggingEnabled(b);
	}
	
	/**
	 * Buttons on every page share this handler, and it takes the model from the focused page's
	 * holder. createView tags the route container with its own DetailHolder, so a click there
	 * takes the tag branch and reports that page's model as the route target.
	 */
	@Override
	public void onClick(View v) {
		DetailHolder holder = getCurrentDetailHolder();
		if (fEventListener != null) {
			if(v == holder.fStartButton){
				GA.sendEvent("MapPOI_detail", "start");
				fEventListener.onStartClick(holder.model);
			}else if(v == holder.fGoalButton){
				GA.sendEvent("MapPOI_detail", "goal");
				fEventListener.onGoalClick(holder.model);
			}else if (v == holder.fShareButton) {
				GA.sendEvent("MapPOI_detail", "share");
				fEventListener.onShareClick(holder.model);
			}
			
			Object tag = v.getTag();
			if(tag instanceof DetailHolder){
				DetailHolder ch = (DetailHolder)tag;
				GA.sendEvent("MapPOI", "route");
				fEventListener.onSetRouteClick(this, ch.model);
			}
		}
	}
	
	/**
	 * Inflates a page and tags both its root and its route container with a DetailHolder. It wires
	 * the route, start, goal and share buttons to this object. updateView runs at once and also
	 * fills the shared area with this page's data, so pages built beside the focused one would
	 * leave their own details there without the step below.
	 */
	public View createView(final int position) {
		LocalSearchModel model = fSearchResults.get(position);
		View convertView;
		convertView = View.inflate(getContext(), R.layout.infodrawer_detail_page_view_cell, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		convertView.setLayoutParams(layoutParams);
		DetailHolder holder = new DetailHolder();
		convertView.setTag(holder);
		LinearLayout routeButton = (LinearLayout) convertView.findViewById(R.id.RelativeLayout_SearchResultMapBottomViewCell_RouteButton_containter);
		routeButton.setTag(holder);
		routeButton.setOnClickListener(InfoDrawerPoiLayer.this);
		holder.fStartButton = (Button) convertView.findViewById(R.id.Button_SearchResultDetailView_ToStart);
		holder.fStartButton.setOnClickListener(InfoDrawerPoiLayer.this);
		holder.fGoalButton = (Button) convertView.findViewById(R.id.Button_SearchResultDetailView_ToEnd);
		holder.fGoalButton.setOnClickListener(InfoDrawerPoiLayer.this);
		holder.fShareButton = (Button) convertView.findViewById(R.id.Button_SearchResultDetailView_Share);
		holder.fShareButton.setOnClickListener(InfoDrawerPoiLayer.this);
		holder.model = model;
		holder.position = position;
		updateView(convertView, model);
		if (position != fDetailHorizonView.getCurrentItem()) {
			// the shared extended area belongs to the focused page, so refill it from that page
			resetView();
			updateCurrnetDrawerState();
		}
		return convertView;
	}
	
	/**
	 * A per-page record; position is compared with getCurrentItem to find the focused page, and
	 * model supplies what the listener callbacks report.
	 */
	public class DetailHolder {
		public Button fStartButton;
		public Button fGoalButton;
		public Button fShareButton;
		public ArrayList<UrlImageModel> fImgModels;
		public LocalSearchModels.Message.Result.LocalSearchModel model;
		public int position;
	}

	/**
	 * Reports whether the custom pager says a drag is in progress.
	 */
	public boolean isScrolling() {
		return fDetailHorizonView.isDragging();
	}

}
