/*
 * Drives the top bar of the route guide: a horizontal row of floor buttons, a list toggle, a close
 * icon, a two-line header, a page counter and a sliding page view for the guide pages.
 * setFloorsData fills the floor row, tagging each cell with its index, which onClick passes to the
 * Listener. selectFloorButton highlights one cell by child position and can scroll to it. Toggle
 * clicks reach the Listener through the same onClick, while the close icon calls the empty onClose
 * hook. setListener must be called before clicks arrive, since onClick uses fListener directly.
 */
package com.naver.sally.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.sally.ga.GA;
import com.naver.sally.rg.RGFloor;
import com.naver.sally.view.cell.RouteFloorCell;

import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

public class SimpleNaviTopView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {
	private HorizontalScrollView fFloorScroller;
	private LinearLayout fFloorLayout;
	private ImageView fListToggleButton;
	private LinearLayout fToggleLayout;
	private SlidingBottomView fContentsSlideView;
	private RelativeLayout fListTopBg;
	private TextView fList1stTextView;
	private TextView fList2ndTextView;
	private GuideCountView fCountView;

	private Listener fListener;

	private ImageView fRouteClose;

	public interface Listener {
		public void onClickFloorButton(int aGoToPosition);
		public void onClickListButton();
	}

	public SimpleNaviTopView(Context aContext) {
		super(aContext);
		initView();
	}

	public SimpleNaviTopView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		initView();
	}

	public void setListener(Listener aListener) {
		fListener = aListener;
	}

	private void initView() {
		LayoutInflater tLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tLayoutInflater.inflate(R.layout.simple_navi_top_view, this, true);
		// Gives the view full width and wrap-content height after inflating the layout into it.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		fFloorScroller = (HorizontalScrollView) findViewById(R.id.HorizontalScrollView_SimpleNaviTopView_route_floor_scroller);
		fFloorLayout = (LinearLayout) findViewById(R.id.LinearLayout_SimpleNaviTopView_route_floor_items);

		fListToggleButton = (ImageView) findViewById(R.id.ImageView_SimpleNaviTopView_list_toggle);
		fToggleLayout = (LinearLayout) findViewById(R.id.LinearLayout_SimpleNaviTopView_list_toggle);
		fToggleLayout.setOnClickListener(this);

		fContentsSlideView = (SlidingBottomView) findViewById(R.id.SlidingBottomView_SimpleNaviTopView_view);
		
		fListTopBg = (RelativeLayout) findViewById(R.id.RelativeLayout_SimpleNaviTopView_list_top);
		fList1stTextView = (TextView) findViewById(R.id.TextView_SimpleNaviTopView_list_top_1st);
		fList2ndTextView = (TextView) findViewById(R.id.TextView_SimpleNaviTopView_list_top_2nd);
		
		fCountView = (GuideCountView) findViewById(R.id.GuideCountView_SimpleNaviTopView_view);
		
		fRouteClose = (ImageView)findViewById(R.id.ImageView_routeClose);
		fRouteClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onClose does nothing in this class; a subclass can override it to react to the
				// close icon.
				onClose();
			}
		});
		
		// Starts in the not-opened state, which shows the indoormap_route_info_open drawable.
		setOpenMenuIcon(false);
	}

	protected void onClose() {
		
	}

	public void setSlidingViewListener(SlidingBottomView.SlidingBottomViewListener aListener) {
		if (fContentsSlideView != null) {
			fContentsSlideView.setOnSlidingBottomViewListener(aListener);
		}
	}

	public void setCountForGuideView(int aCount) {
		fCountView.setCount(aCount);
	}
	
	public void selectIconForGuideView(int aCountIndex) {
		fCountView.selectIcon(aCountIndex);	
	}
	
	public void setFloorsData(List<RGFloor> aRGFloors) {
		int tIndex = 0;
		String tPrevZoneId = null;
		for (RGFloor tRGFloor : aRGFloors) {
			RouteFloorCell tRouteFloorCell = new RouteFloorCell(getContext());
			String tTitle = tRGFloor.getName();
			// The zone name is prefixed only when the zone differs from the previous floor's,
			// never for the first floor: zones A, A, B give name, name, then B's zone name plus
			// its floor name.
			if (tPrevZoneId != null && !tRGFloor.getZoneId().equals(tPrevZoneId)) {
				tTitle = tRGFloor.getZoneName() + " " + tRGFloor.getName();
			}
			// True for every floor but the last, e.g. indexes 0 and 1 of three floors.
			tRouteFloorCell.setData(tTitle, (tIndex < aRGFloors.size() - 1));
			// The tag is the floor's index in aRGFloors, handed to the listener as the go-to
			// position.
			tRouteFloorCell.setTag(tIndex);
			tRouteFloorCell.setOnClickListener(this);
			fFloorLayout.addView(tRouteFloorCell);
			tIndex++;
			tPrevZoneId = tRGFloor.getZoneId();
		}
	}

	public void setListTopData(String a1st, String a2nd) {
		fList1stTextView.setText(a1st);
		// A null second line hides its view rather than showing empty text.
		if (a2nd == null) {
			fList2ndTextView.setVisibility(View.GONE);
		} else {
			fList2ndTextView.setVisibility(View.VISIBLE);
			fList2ndTextView.setText(a2nd);
		}
	}
	
	public void showListTopView(boolean aShow) {
		fListTopBg.setVisibility((aShow) ? View.VISIBLE : View.GONE);
	}

	public void setAdapter(ListAdapter aListAdapter) {
		fContentsSlideView.setAdapter(aListAdapter);
	}

	public void selectTopGuidePage(int aIndex) {
		fContentsSlideView.goToPage(aIndex);
	}
	
	public int getCurrentIndexForGuild() {
		return fContentsSlideView.getCurrentPage();
	}
	
	public void selectFloorButton(int aIndex, boolean aIsMoveScroll) {
		int tCount = fFloorLayout.getChildCount();
		// aIndex is matched against child position, which equals the tag while the row holds only
		// cells added by setFloorsData, in order.
		for (int i = 0; i < tCount; i++) {
			View tView = fFloorLayout.getChildAt(i);
			if (tView instanceof RouteFloorCell) {
				RouteFloorCell tRouteFloorCell = (RouteFloorCell) tView;
				if (aIndex == i) {
					tRouteFloorCell.setTextStyle(Typeface.BOLD);
					tRouteFloorCell.setSelected(true);
					if (aIsMoveScroll) {
						// A horizontal scroller moves only along x, so this brings the cell's left
						// edge to the start of the row.
						fFloorScroller.smoothScrollTo(tView.getLeft(), tView.getTop());
					}
				} else {
					tRouteFloorCell.setTextStyle(Typeface.NORMAL);
					tRouteFloorCell.setSelected(false);
				}
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onClick(View aView) {
		if (aView instanceof RouteFloorCell) {
			// Every floor tap calls GA.sendEvent with these two strings before the tag is checked.
			GA.sendEvent("RouteDetail", "floor");
			Object tTag = aView.getTag();
			if (tTag instanceof Integer) {
				// 選択されたフロアボタンと遷移ポジションを取得
				int tGoToPosition = (Integer) tTag;
				fListener.onClickFloorButton(tGoToPosition);
			}
		} else {
			int tViewId = aView.getId();
			switch (tViewId) {
				// Only the toggle layout is routed here; other ids fall through with no effect.
				case R.id.LinearLayout_SimpleNaviTopView_list_toggle :
					fListener.onClickListButton();
					break;
				default :
					break;
			}
		}
	}
	
	public void setOpenMenuIcon(boolean aIsOpned) {
		if (aIsOpned) {
			fListToggleButton.setBackgroundResource(R.drawable.indoormap_route_info_close);
		} else {
			fListToggleButton.setBackgroundResource(R.drawable.indoormap_route_info_open);
		}
	}
}
