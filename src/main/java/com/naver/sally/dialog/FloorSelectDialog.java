/*
 * Anchored floor picker: a scrolling list of floor buttons that slides up from below while an
 * optional dim view fades in behind it. The owner sets the listener, calls setFloors and
 * setSelectedFloor, then calls show(). The list shows the floors in reverse of the given order,
 * disables the selected floor's button and scrolls to it. A tap sends an analytics event and hands
 * the button's Floor to onSelectFloor; onClick neither dismisses nor changes the selection.
 * AnchorDialog sizes the popup between getMinHeight and getMaxHeight.
 */
package com.naver.sally.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.naver.map.model.Floor;
import com.naver.sally.ga.GA;
import com.naver.sally.util.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

public class FloorSelectDialog extends AnchorDialog implements View.OnClickListener {
	public static final String TAG = FloorSelectDialog.class.getSimpleName();

	private ListView fListView;

	private FloorListAdapter fAdapter;
	protected List<Floor> fFloors;
	/**
	 * Fixed row height in pixels, shared by the cell layout params and both height calculations.
	 */
	private final int CELL_HEIGHT = UIUtil.pxFromDp(45);

	private Floor fSelectedFloor;
	
	private static final FloorSelectDialogEventListener nullListener = new FloorSelectDialogEventListener() {
		public void onDismiss(AnchorDialog anchorDialog, boolean causeBackPress) {
		}

		@Override
		public void onSelectFloor(FloorSelectDialog floorSelectDialog, Floor floor) {
		}
	};

	public void setEventListener(FloorSelectDialogEventListener eventListener) {
		// After this call the listener is never null, which keeps onClick's cast and callback
		// valid.
		fEventListener = eventListener == null ? nullListener : eventListener;
	}

	public FloorSelectDialog(Context context, View anchorView, final View dimView) {
		super(context, anchorView);
		initContentView();
		setAnchorAlign(268501008);
		setMargin(UIUtil.pxFromDp(-2.5f), 0, 0, UIUtil.pxFromDp(-2 - 6));
		// The dim view starts hidden; the showing animation reveals it.
		if (dimView != null) {
			dimView.setVisibility(View.GONE);
		}
		// Slides the content from one of its own heights below its place (Y 1.0) up to its place
		// (Y 0.0). The dim view's alpha follows the same progress, so halfway through it is half
		// opaque.
		TranslateAnimation showingAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f) {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				if (dimView != null) {
				    dimView.setAlpha(interpolatedTime);
					dimView.setVisibility(View.VISIBLE);
				}
			}
		};
		showingAnimation.setDuration(250);
		showingAnimation.setFillAfter(true);

		// Reverse slide back down; the dim view fades out and is hidden only once the animation
		// reaches its end.
		TranslateAnimation hidingAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f) {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				if (dimView != null) {
				    dimView.setAlpha(1.0f - interpolatedTime);
					if (interpolatedTime == 1.0f) {
						dimView.setVisibility(View.GONE);
					}
				}
			}
		};
		// Both animations run 250 ms and keep their end state, so the content does not jump back
		// when they finish.
		hidingAnimation.setDuration(250);
		hidingAnimation.setFillAfter(true);

		setShowingAnimation(showingAnimation);
		setHidingAnimation(hidingAnimation);
	}

	private void initContentView() {
		fListView = (ListView) View.inflate(getContext(),
				R.layout.floor_select_dialog_list, null);
		// Half-dp grey dividers separate the rows; overscroll and fading edges are off and the
		// scrollbar stays visible.
		fListView.setDivider(new ColorDrawable(0xffd5d5d7));
		fListView.setDividerHeight(UIUtil.pxFromDp(0.5f));
		fListView.setVerticalScrollBarEnabled(true);
		fListView.setScrollbarFadingEnabled(false);
		fListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		fListView.setBackgroundResource(R.drawable.indoormap_route_bg_floor);
		fListView.setVerticalFadingEdgeEnabled(false);
		int padding = UIUtil.pxFromDp(4);
		fListView.setPadding(padding, padding, UIUtil.pxFromDp(4), padding);

		fAdapter = new FloorListAdapter();
		fListView.setAdapter(fAdapter);
		setContentView(fListView);
	}

	@Override
	protected int getMaxHeight() {
		int result = 0;
		if (fFloors != null) {
			for (int i = 0, numFloors = fFloors.size(); i < numFloors; i++) {
				result += CELL_HEIGHT;
			}
		}
		return Math.min(result, CELL_HEIGHT * 6);
	}

	@Override
	protected int getMinHeight() {
		int result = UIUtil.pxFromDp(5);
		int numFloors = 0;
		if (fFloors != null) {
			numFloors = fFloors.size();
			for (int i = 0; i < numFloors; i++) {
				result += CELL_HEIGHT;
			}
		}
		result = Math.min(result, CELL_HEIGHT * 6);

		if (numFloors > 6) {
			result -= UIUtil.pxFromDp(10f);
		}

		return result;

	}

	public void setFloors(List<Floor> floors) {
		if (floors != null) {
			// Copies before reversing, so the caller's list is left untouched.
			floors = new ArrayList<Floor>(floors);
			Collections.reverse(floors);
		}
		fFloors = floors;
		// Null or empty input closes the popup at once instead of showing an empty list.
		if (fFloors == null || fFloors.size() == 0) {
			dismiss(false);
		} else {
			fAdapter.notifyDataSetChanged();
		}
	}

	public void setSelectedFloor(Floor floor) {
		fSelectedFloor = floor;
		fAdapter.notifyDataSetChanged();
	}

	@Override
	public void show(boolean bottomStatusBar) {
		// With nothing to pick, returns without showing.
		if (fFloors == null || fFloors.size() == 0) {
			return;
		}
		super.show(bottomStatusBar);
		int size = fFloors.size();
		int position = 0;
		// Finds the first floor with the same group z-order as the selected one, so fSelectedFloor
		// must be set first; with no match, position ends at size.
		for (; position < size; position++) {
			if (fFloors.get(position).getGroupZOrder() == fSelectedFloor
					.getGroupZOrder()) {
				break;
			}
		}
		fListView.setSelection(position);
	}

	@Override
	public void onClick(View v) {
		// The tap is forwarded without dismissing or updating the selection; the listener decides
		// both.
		GA.sendEvent("Map", "floorlist");
		// select floor
		((FloorSelectDialogEventListener) fEventListener).onSelectFloor(this, 
				(Floor) v.getTag());
	}

	private class FloorListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return fFloors != null ? fFloors.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Items expose only the floor name and every id is 0; clicks use the Floor stored in
			// each button's tag, not these.
			return fFloors == null ? null : fFloors.get(position).getName();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (fFloors == null) {
				return null;
			}

			// Reuses a recycled Button when given one; a new one gets the fixed row height and
			// this dialog as its click handler once.
			Button button = (Button) convertView;
			if (button == null) {
				button = (Button) View.inflate(getContext(),
						R.layout.floor_select_dialog_cell, null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CELL_HEIGHT);
				button.setLayoutParams(lp);
				button.setOnClickListener(FloorSelectDialog.this);
			}
			Floor floor = fFloors.get(position);
			// The current floor's button is disabled so it can't be picked again; floors are
			// compared by group z-order, not by object identity.
			button.setEnabled(floor.getGroupZOrder() != fSelectedFloor.getGroupZOrder());
			button.setTag(floor);
			button.setText(floor.getName());
			return button;
		}
	}

	/**
	 * Adds floor selection to AnchorDialog's dismiss callback.
	 */
	public interface FloorSelectDialogEventListener extends
			AnchorDialogEventListener {

		void onSelectFloor(FloorSelectDialog floorSelectDialog, Floor floor);
	}
	
    
}
