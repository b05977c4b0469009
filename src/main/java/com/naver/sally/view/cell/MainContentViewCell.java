/*
 * Shows one local search result in a list row: its name, category, first business hours and a
 * distance label. Callers bind a result through setFacility, which runs four private setters, each
 * reading one part of the model and either filling its view or hiding it with GONE when the data
 * is missing. The image view is never filled here; getComplexImageView hands it to the caller, who
 * sets the picture. setBottomLine shows or hides the divider for the row's position.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;

import jp.linecorp.LINEMAPS.dev.R;

public class MainContentViewCell extends LinearLayout {
	private TextView fIndoorNameTextView;
	private TextView fDescriptionTextView;
	private TextView fOpenCloseTimeTextView;
	private ImageView fImageViewComplex;
	private TextView fTextViewDistance;
	private View fViewDividerLine;
	private View fViewBottomDividerLine;

	public MainContentViewCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}

	public MainContentViewCell(Context context) {
		super(context);
		initContentView();
	}

	/**
	 * init Main Content View Cell
	 */
	private void initContentView() {
		// Inflates the layout into this LinearLayout, so each findViewById below searches the
		// cell's own children; the lookups must come after this call.
		inflate(getContext(), R.layout.main_content_view_cell, this);
		this.fIndoorNameTextView = (TextView) findViewById(R.id.TextView_main_content_view_cell_IndoorName);
		this.fIndoorNameTextView.setFadingEdgeLength(0);
		this.fIndoorNameTextView.setHorizontalFadingEdgeEnabled(true);
		this.fDescriptionTextView = (TextView) findViewById(R.id.TextView_main_content_view_cell_Description);
		this.fOpenCloseTimeTextView = (TextView) findViewById(R.id.TextView_main_content_view_cell_OpenCloseTime);
		this.fImageViewComplex = (ImageView) findViewById(R.id.ImageView_main_content_view_cell_IndoorImage);

		this.fTextViewDistance = (TextView) findViewById(R.id.TextView_main_content_view_cell_Distance);
		this.fViewDividerLine = findViewById(R.id.View_main_content_view_cell_divider);
	}

	public ImageView getComplexImageView() {
		return this.fImageViewComplex;
	}

	/**
	 * The four setters write to separate views, so their order does not change the result; the
	 * model must be non-null because every setter reads its fields.
	 */
	public void setFacility(LocalSearchModel aLocalSearchModel) {
		setTitle(aLocalSearchModel);
		setCategory(aLocalSearchModel);
		setBizhour(aLocalSearchModel);
		setDistance(aLocalSearchModel);
	}

	private void setDistance(LocalSearchModel aLocalSearchModel) {
	
		String tempDistanceString = "";
		double tempDistance = aLocalSearchModel.distance;
		
		// The value is treated as kilometres: NaN and any value above 500 leave the label empty; 0
		// gives "0m"; 0.25 gives "250m" by truncating the metre count; 12.34 gives "12.3km".
		if (!Double.isNaN(tempDistance)) {
			if( tempDistance == 0 ) {
				tempDistanceString = "0m";
			}
			else if( tempDistance < 1 ) {
				tempDistanceString = String.format("%dm", (int)(tempDistance * 1000));
			}
			else if( tempDistance <= 500 ) {
				tempDistanceString = String.format("%.1fkm", tempDistance);
			}
		}

		// The text is set on every path, so a reused row never keeps the previous result's
		// distance.
		this.fTextViewDistance.setText(tempDistanceString);
	}

	private void setBizhour(LocalSearchModel aLocalSearchModel) {
		// The row is hidden when there is no hours info or the list is empty; otherwise only the
		// first entry is shown.
		if (aLocalSearchModel.bizhourInfo == null || aLocalSearchModel.bizhourInfo.bizhourList == null || aLocalSearchModel.bizhourInfo.bizhourList.size() <= 0) {
			this.fOpenCloseTimeTextView.setVisibility(View.GONE);
		} else {
			LocalSearchModel.BizHourInfo.BizHour hour = aLocalSearchModel.bizhourInfo.bizhourList.get(0);
			this.fOpenCloseTimeTextView.setVisibility(View.VISIBLE);
			String tempBizHourString = getContext().getString(R.string.poi_hours);
			// Builds "<poi_hours text> <openTime> - <closeTime>"; for example, open "10:00" and
			// close "22:00" make the label end in "10:00 - 22:00".
			this.fOpenCloseTimeTextView.setText(String.format(tempBizHourString + " %s - %s", hour.openTime, hour.closeTime));
		}
	}

	private void setCategory(LocalSearchModel aLocalSearchModel) {
		if (aLocalSearchModel.categoryTitle == null) {
			this.fDescriptionTextView.setVisibility(View.GONE);
		} else {
			// The category holds '^'-separated parts; only exactly two are accepted, and the
			// second is shown, so "Food^Cafe" shows "Cafe", while "Food" or "A^B^C" hide the view.
			// split drops trailing empty strings, so "Food^" also yields one part and hides it.
			String[] tempcategoryTitle = aLocalSearchModel.categoryTitle.split("\\^");
			if (tempcategoryTitle == null || (tempcategoryTitle != null && tempcategoryTitle.length != 2)) {
				this.fDescriptionTextView.setVisibility(View.GONE);
			} else {
				this.fDescriptionTextView.setVisibility(View.VISIBLE);
				this.fDescriptionTextView.setText(tempcategoryTitle[1]);
			}
		}
	}

	private void setTitle(LocalSearchModel aLocalSearchModel) {
		// Only null hides the name; an empty string still leaves the view visible.
		if (aLocalSearchModel.title != null) {
			this.fIndoorNameTextView.setVisibility(View.VISIBLE);
			this.fIndoorNameTextView.setText(aLocalSearchModel.title);
		} else {
			this.fIndoorNameTextView.setVisibility(View.GONE);
		}
	}

	public void setBottomLine(boolean isBottom) {
		// True marks the last row and hides the divider; false shows it.
		if (isBottom) {
			this.fViewDividerLine.setVisibility(View.GONE);
		} else {
			this.fViewDividerLine.setVisibility(View.VISIBLE);
		}
	}
}
