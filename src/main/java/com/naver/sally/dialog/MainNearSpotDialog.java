/*
 * Shows a dropdown list of towns anchored to a view, with a header offering a nearby search and an
 * all-spots search. It slides in from above while a separate dim view fades in and out in step
 * with it. loadNearSpotAndShow stores the town list that NearSpotAdapter reads, then shows the
 * dialog. Each tap on a header entry or a town row goes to the listener's
 * onSearchFacilitiesByCountryOrGroup, and then the dialog closes. Each row view keeps its TextView
 * as its tag, and that TextView keeps the town id, which onClick reads back; scrolling toggles a
 * shadow image.
 */
package com.naver.sally.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.map.model.TownNode;
import com.naver.sally.ga.GA;
import com.naver.sally.model.NearBySpotResultModel;
import com.naver.sally.util.UIUtil;

import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

public class MainNearSpotDialog extends AnchorDialog implements View.OnClickListener, LineMapProgressDialog.LineMapProgressDialogEventListener, AbsListView.OnScrollListener {
	public static final String TAG = MainNearSpotDialog.class.getSimpleName();
	private final int CELL_HEIGHT = UIUtil.pxFromDp(50);
	
	public interface MainNearSpotDialogEventListener extends AnchorDialogEventListener {
		public void show();
		public void onSearchFacilitiesByCountryOrGroup(String aCountryId, String aDistrictId, String aName);
	}
	
	/**
	 * No-op listener that setEventListener puts in place of null, so after setEventListener(null)
	 * the listener calls in onClick and show do nothing.
	 */
	private static final MainNearSpotDialogEventListener nullListener = new MainNearSpotDialogEventListener() {
		
		@Override
		public void show()
		{
			
		}
		
		@Override
		public void onDismiss(AnchorDialog aAnchorDialog, boolean aCauseBackPress)
		{
			
		}
	
		@Override
		public void onSearchFacilitiesByCountryOrGroup(String aCountryId, String aDistrictId, String aName)
		{
			
		}
	};	
	
	private TextView	fTextViewNearSpot;
	private TextView	fTextViewAllSpot;
	private ImageView	fViewScrollShadow;
		
	/**
	 * Backing list for NearSpotAdapter. It stays null until loadNearSpotAndShow receives a
	 * non-null list, and while it is null the adapter reports zero rows.
	 */
	private List<TownNode> fTownNodes;	
	public NearBySpotResultModel fNearBySpotResultModel;
	
	private View fHeaderView;
	public ListView fListView;
	private NearSpotAdapter fAdatper;
	
	/**
	 * Optional overlay faded by the show and hide animations. It may be null, and every use checks
	 * for that.
	 */
	private View fDimView;
	
	public MainNearSpotDialog(Context aContext, View anchorView, View aDimView)
	{		
		super(aContext, anchorView);
		initContentView();
		
		// alignment flags interpreted by AnchorDialog
		setAnchorAlign(268501248);

		setMargin(0, UIUtil.pxFromDp(-1.0f), 0, 0);
		
		fDimView = aDimView;
		// The dim view starts hidden; the showing animation makes it visible on its first frame.
		if (fDimView != null) {
			fDimView.setVisibility(View.GONE);
		}
		
		// Slides the dialog down from one full own height above its resting place. Each frame also
		// sets the dim view's alpha to the animation progress, so at progress 0.5 the dim view is
		// half opaque.
		TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f)
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				super.applyTransformation(interpolatedTime, t);
				
				if (fDimView != null) {
					fDimView.setAlpha(interpolatedTime);
					fDimView.setVisibility(View.VISIBLE);
				}
			}
		};
		ta.setDuration(250);
		// Fill-after keeps the last frame's transform after the 250 ms run ends, so the dialog
		// does not jump back.
		ta.setFillAfter(true);
		
		// Reverse slide, up by one own height. It fades the dim view from 1 down to 0 and hides it
		// only on the frame where progress is exactly 1.0.
		TranslateAnimation ta2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f)
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				super.applyTransformation(interpolatedTime, t);
				
				if (fDimView != null) {
					fDimView.setAlpha(1.0f - interpolatedTime);
					if (interpolatedTime == 1.0f) {
						fDimView.setVisibility(View.GONE);
					}
				}
			}
		};
		ta2.setDuration(250);
		ta2.setFillAfter(true);
				
		setShowingAnimation(ta);
		setHidingAnimation(ta2);
	}
	
	public void setEventListener(MainNearSpotDialogEventListener aEventListener)
	{
		if (aEventListener == null) {		
			fEventListener = nullListener;
		} else {
			fEventListener = aEventListener;
		}
	}
	
	/**
	 * Sets the layout and looks up the views that the rest of the class uses, which is why the
	 * constructor calls it first.
	 */
	private void initContentView()
	{
		setContentView(R.layout.main_nearby_spot_dialog);
		
		fViewScrollShadow = (ImageView) findViewById(R.id.ImageView_main_nearby_spot_dialog_scroll_shadow);
		fListView = (ListView) findViewById(R.id.ListView_main_nearby_spot_dialog);
		fHeaderView = View.inflate(getContext(), R.layout.main_nearby_spot_dialog_item_header_view, null);
		fListView.setVerticalFadingEdgeEnabled(false);
		fListView.setPadding(0, 0, 0, UIUtil.pxFromDp(5));
		fListView.setVerticalScrollBarEnabled(true);
		fListView.setScrollbarFadingEnabled(false);
		fListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		fTextViewNearSpot = (TextView) fHeaderView.findViewById(R.id.TextView_main_nearby_spot_header_view_near);
		fTextViewNearSpot.setOnClickListener(this);
		
	    fTextViewAllSpot = (TextView) fHeaderView.findViewById(R.id.TextView_main_nearby_spot_header_view_all);	   
	    fTextViewAllSpot.setOnClickListener(this);  
	    
	    // The header is added while no adapter is attached, and only then is the adapter set. As a
	    // result the header takes list position 0 and town rows start at position 1.
	    fListView.setAdapter(null);
	    fListView.addHeaderView(fHeaderView);
	    fAdatper = new NearSpotAdapter();
	    fListView.setAdapter(fAdatper);
	    
	    fListView.setOnScrollListener(this);
	}
	
	@Override
	public void onClick(View aView)
	{
		TextView textView;
		// Each branch passes the listener a country id, a district id and the tapped text. After
		// any click, including one with an id that is not matched, the dialog is dismissed.
		switch (aView.getId()) {
			case R.id.TextView_main_nearby_spot_header_view_near:
				GA.sendEvent("Main", "townnear");
				textView = (TextView)aView;
				((MainNearSpotDialogEventListener) fEventListener).onSearchFacilitiesByCountryOrGroup(null, null, textView.getText().toString());
				break;
			// The all-spots entry sends a fixed country id string and no district id; the nearby
			// entry sends neither id.
			case R.id.TextView_main_nearby_spot_header_view_all:
				GA.sendEvent("Main", "townall");
				textView = (TextView)aView;
				((MainNearSpotDialogEventListener) fEventListener).onSearchFacilitiesByCountryOrGroup("392", null, textView.getText().toString());
				break;
			case R.id.Layout_main_nearby_spot_dialog_item:
				GA.sendEvent("Main", "townnear");
				// the item view's tag holds its TextView, whose tag holds the town id
				textView = (TextView)aView.getTag();
				String townId = (String) textView.getTag();
				((MainNearSpotDialogEventListener) fEventListener).onSearchFacilitiesByCountryOrGroup(null, townId, textView.getText().toString());
				break;
		}
		dismiss();
	}
	
	/**
	 * Progress dialog callback: when that dialog is dismissed by a back press, its async task is
	 * cancelled with interruption allowed.
	 */
	@Override
	public void onDismiss(LineMapProgressDialog dialog, boolean causeBackPress) {
		if (causeBackPress) {
			dialog.getAsyncTask().cancel(true);
		}
	}
		
	/**
	 * Shows the dialog first and only then notifies the listener.
	 */
	@Override
	public void show() {
		super.show();
		((MainNearSpotDialogEventListener) fEventListener).show();
	}
	
	/**
	 * Maximum and minimum heights are both 345 dp, so the dialog's height is fixed at that size in
	 * pixels.
	 */
	@Override
	protected int getMaxHeight() 	
	{
		return UIUtil.pxFromDp(345);				
	}
	
	@Override
	protected int getMinHeight()
	{
		return UIUtil.pxFromDp(345);					
	}
	
	/**
	 * A null list is ignored and the dialog is not shown. Otherwise the list replaces the
	 * adapter's data before show is called.
	 */
	public void loadNearSpotAndShow(List<TownNode> townNodeList)
	{		
		if (townNodeList != null) {
			fTownNodes = townNodeList;
			fAdatper.notifyDataSetChanged();
		} else {
			return;
		}
		
		show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * In the first case the last adapter row is visible and its bottom fits within the list
	 * height, so all content is on screen and the shadow is left as it is. Otherwise the shadow is
	 * hidden at the top and shown once the list has scrolled.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		if (fListView.getLastVisiblePosition() == (fListView.getAdapter().getCount() - 1) &&
				fListView.getChildAt(fListView.getChildCount() - 1).getBottom() <= fListView.getHeight()) {				
		} else if (listIsAtTop())
		{	
			fViewScrollShadow.setVisibility(View.GONE);
		} else {
			fViewScrollShadow.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * True when no rows are laid out, or when the first laid-out child's top edge is at 0.
	 */
	private boolean listIsAtTop()
	{
		return fListView.getChildCount() == 0 || fListView.getChildAt(0).getTop() == 0;
	}
			
	/**
	 * Adapter over fTownNodes. Its positions count from the first town, not from the header.
	 */
	private class NearSpotAdapter extends BaseAdapter {
		
		public int getCount() {		
			return fTownNodes != null ? fTownNodes.size() : 0;
		}
		
		public TownNode getItem(int position) {
			return fTownNodes.get(position);
		}
		
		public long getItemId(int position) {
			return 0;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			View returnView = convertView;
			// Recycled views already carry their tag and click listener, so only newly inflated
			// views are wired up.
			if (returnView == null) {
				returnView = View.inflate(getContext(), R.layout.main_nearby_spot_dialog_item_view, null);
				
				TextView textView = (TextView) returnView.findViewById(R.id.TextView_main_nearby_spot_item);
				returnView.setTag(textView);
				returnView.setOnClickListener(MainNearSpotDialog.this);
			}
			
			final TownNode currentTownNode = getItem(position);	
			TownNode prevTownNode = null;
			if (position > 0) {
				prevTownNode = getItem(position - 1);
			}
			
			final View dividerView = returnView.findViewById(R.id.View_main_nearby_spot_item_divider);
			
			// A divider appears above a row whose parent id differs from the previous row's parent
			// id. For example, parents A, A, B give a divider only on the third row, and row 0
			// never gets one.
			if (prevTownNode != null && !prevTownNode.getParent().getId().equals(currentTownNode.getParent().getId())) {
				dividerView.setVisibility(View.VISIBLE);
			} else {				
				dividerView.setVisibility(View.GONE);
			}

			final TextView textView = (TextView) returnView.getTag();
			textView.setText(currentTownNode.getName().toString());
			// The town id is stored as the TextView's tag, and onClick reads it back as the
			// district id.
			textView.setTag(currentTownNode.getId());
			
			return returnView;
		}
	}
}
