/*
 * Route-type bar with five tagged option rows and a close control. init inflates the layout, tags
 * each row with its RouteType and stores the rows in fRouteTypeView in a fixed order, which the
 * index-based setters depend on. Each tap calls GA.sendEvent and then the RouteTopViewListener.
 * Selection, enablement and visibility change only through the setters, never from onClick itself.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.ga.GA;
import com.selvomex.gistech.android.cake.navigation.model.type.RouteType;

import jp.linecorp.LINEMAPS.dev.R;

public class RouteMainTopView extends LinearLayout implements
		View.OnClickListener {

	public interface RouteTopViewListener {
		void onClickClose();

		void onClickRouteType(RouteType routeType);
	}

	public RouteTopViewListener fListener;
	public LinearLayout fRecommend1;
	public LinearLayout fRecommend2;
	public LinearLayout fElevator;
	public LinearLayout fEscalator;
	public LinearLayout fStairs;

	private View fCloseView;
	private ImageView fRecommendIcon;
	/**
	 * The order is 0 recommend1, 1 recommend2, 2 elevator, 3 escalator, 4 stairs; each index
	 * argument refers to this array.
	 */
	public LinearLayout[] fRouteTypeView;

	public TextView fRecommend1Text;

	public RouteMainTopView(Context context) {
		super(context);
		init();
	}

	public RouteMainTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.route_main_top_view, this, true);

		fRecommendIcon = (ImageView) findViewById(R.id.ImageView_RouteMainTopView_route_top_recommend1);
		fRecommend1 = (LinearLayout) findViewById(R.id.LinearLayout_RouteMainTopView_route_top_recommend1);
		fRecommend2 = (LinearLayout) findViewById(R.id.LinearLayout_RouteMainTopView_route_top_recommend2);
		fElevator = (LinearLayout) findViewById(R.id.LinearLayout_RouteMainTopView_route_top_elevator);
		fEscalator = (LinearLayout) findViewById(R.id.LinearLayout_RouteMainTopView_route_top_escalator);
		fStairs = (LinearLayout) findViewById(R.id.LinearLayout_RouteMainTopView_route_top_stairs);

		fRecommend1.setOnClickListener(this);
		fRecommend2.setOnClickListener(this);
		fElevator.setOnClickListener(this);
		fEscalator.setOnClickListener(this);
		fStairs.setOnClickListener(this);
		fRouteTypeView = new LinearLayout[] { fRecommend1, fRecommend2,
				fElevator, fEscalator, fStairs };

		// The tags let setSelectByIndex(RouteType) find a type's row by comparing tags instead of
		// using a switch.
		fRecommend1.setTag(RouteType.RECOMMEND1);
		fRecommend2.setTag(RouteType.RECOMMEND2);
		fElevator.setTag(RouteType.ELEVATOR);
		fEscalator.setTag(RouteType.ESCALATOR);
		fStairs.setTag(RouteType.STAIR);

		fCloseView = findViewById(R.id.LinearLayout_RouteMainTopView_route_top_close);
		fCloseView.setOnClickListener(this);
	}

	public void setListener(RouteTopViewListener listener) {
		fListener = listener;
	}

	/**
	 * index must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public void setEnableByIndex(int index, boolean isEnabled) {
		fRouteTypeView[index].setEnabled(isEnabled);
	}

	public void setRecommendIconToSingle() {
		fRecommendIcon.setImageResource(R.drawable.indoormap_route_tab_icon_0);
	}

	/**
	 * Starts at 1, so every row except recommend1 is hidden and recommend1 keeps its current
	 * visibility.
	 */
	public void initRouteType() {
		for (int i = 1; i < fRouteTypeView.length; i++) {
			fRouteTypeView[i].setVisibility(View.GONE);
		}
	}

	public void setVisbleOrGoneByIndex(int index, boolean isVisble) {
		View linearLayout = fRouteTypeView[index];
		if (linearLayout != null) {
			if (isVisble) {
				linearLayout.setVisibility(View.VISIBLE);
			} else {
				linearLayout.setVisibility(View.GONE);
			}
		}
	}

	public void setSelectByIndex(int index, boolean isSelected) {
		fRouteTypeView[index].setSelected(isSelected);
	}

	/**
	 * Selects only the row whose tag equals routeType and clears the others; for example, ELEVATOR
	 * selects index 2. A null or unmatched type clears all five.
	 */
	public void setSelectByIndex(RouteType routeType) {
		for (int i = 0; i < fRouteTypeView.length; i++) {
			LinearLayout linearLayout = fRouteTypeView[i];
			RouteType type = (RouteType) linearLayout.getTag();
			if (type == routeType) {
				linearLayout.setSelected(true);
			} else {
				linearLayout.setSelected(false);
			}
		}
	}

	public void setNotSelect() {
		for (int i = 0; i < fRouteTypeView.length; i++) {
			fRouteTypeView[i].setSelected(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinearLayout_RouteMainTopView_route_top_recommend1:
			GA.sendEvent("Route", "option", "recom1");
			if (fListener != null) {
				fListener.onClickRouteType(RouteType.RECOMMEND1);
			}
			break;

		case R.id.LinearLayout_RouteMainTopView_route_top_recommend2:
			GA.sendEvent("Route", "option", "recom2");
			if (fListener != null) {
				fListener.onClickRouteType(RouteType.RECOMMEND2);
			}
			break;

		case R.id.LinearLayout_RouteMainTopView_route_top_elevator:
			GA.sendEvent("Route", "option", "elevator");
			if (fListener != null) {
				fListener.onClickRouteType(RouteType.ELEVATOR);
			}
			break;

		case R.id.LinearLayout_RouteMainTopView_route_top_escalator:
			GA.sendEvent("Route", "option", "escalator");
			if (fListener != null) {
				fListener.onClickRouteType(RouteType.ESCALATOR);
			}
			break;

		case R.id.LinearLayout_RouteMainTopView_route_top_stairs:
			GA.sendEvent("Route", "option", "stair");
			if (fListener != null) {
				fListener.onClickRouteType(RouteType.STAIR);
			}
			break;

		case R.id.LinearLayout_RouteMainTopView_route_top_close:
			// Close uses a two-argument GA.sendEvent call and then onClickClose.
			GA.sendEvent("Route", "mapdelete");
			if (fListener != null) {
				fListener.onClickClose();
			}
			break;

		default:
			break;
		}
	}
}
