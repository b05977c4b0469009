/*
 * Builds the map-tab search result panel from two result sets. The places section shows up to
 * fifteen cells and an optional "more" row, or a no-result message when there are no places, and
 * up to three facility cells follow. The layout is inflated once at construction. Each
 * setLocalSearchModels call runs the superclass version, clears and hides the sections, then
 * refills them from the inherited fPlaceModels, fFacilityModels and fComplexName. Cell taps return
 * through the cell listener interface, while the button taps go to the inherited fEventListener.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.LineMapConstant;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.util.UIUtil;
import com.naver.sally.view.cell.SearchResultListContentViewCell;

import jp.linecorp.LINEMAPS.dev.R;

public class SearchResultListMapContentView extends SearchResultListContentView implements SearchResultListContentViewCell.SearchResultListContentViewCellEventListener {
	public static final String TAG = SearchResultListMapContentView.class.getSimpleName();

	private TextView fResultTextCountKewordView;
	private TextView fResultTextCountNumberView;

	private LinearLayout fPlaceLayout;
	private LinearLayout fNoPlaceLayout;
	private TextView fNoPlaceResultTextView;
	private LinearLayout fFacilityLayout;

	final int MAX_ELLIPSIS_LIMIT = 16;
	final int ELLIPSIS_LIMIT = MAX_ELLIPSIS_LIMIT;

	/**
	 * Inline caps: more than 15 places adds a "more" row, and facilities beyond 3 are not drawn
	 * here.
	 */
	public static final int MAX_SHOW_PLACE_COUNT = 15;
	public static final int MAX_SHOW_FACILITY_COUNT = 3;

	private Button fShowAllButton;

	private Button fExitDataShowAllButton;


	public SearchResultListMapContentView(Context aContext) {
		super(aContext);
		initContentView();
	}

	public SearchResultListMapContentView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		initContentView();
	}	

	protected void initContentView() {
		inflate(getContext(), R.layout.search_result_list_map_content_view, this);

		fResultTextCountKewordView = (TextView)findViewById(R.id.TextView_result_count_keyword);
		fResultTextCountNumberView = (TextView)findViewById(R.id.TextView_result_count_number);
		fPlaceLayout = (LinearLayout)findViewById(R.id.Layout_search_result_list_map_content_view_Place);
		fNoPlaceLayout = (LinearLayout)findViewById(R.id.Layout_search_result_list_map_content_view_NoPlaceResult);
		fNoPlaceResultTextView = (TextView)findViewById(R.id.TextView_search_result_list_map_content_view_NoPlaceResult);

		fFacilityLayout = (LinearLayout)findViewById(R.id.Layout_search_result_list_map_content_view_Facility);
		fShowAllButton =(Button) findViewById(R.id.Button_search_result_list_map_content_view_ShowAll);
		// Both show-all listeners read fEventListener and fPlaceModels at click time, so they see
		// the current values rather than those at construction.
		fShowAllButton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						fEventListener.onTapShowAllButton(SearchResultListMapContentView.this, fPlaceModels);
					}
				}
				);

		fExitDataShowAllButton = (Button) findViewById(R.id.Button_search_result_list_map_content_view_exitData_ShowAll);	
		fExitDataShowAllButton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						fEventListener.onTapShowAllButton(SearchResultListMapContentView.this, fPlaceModels);
					}
				}
				);	

		initLayout();
	}

	/**
	 * Clearing here lets repeated setLocalSearchModels calls replace cells instead of appending to
	 * the previous ones; the no-result text is rewritten whenever it is shown.
	 */
	private void initLayout() {
		fPlaceLayout.setVisibility(View.GONE);
		fNoPlaceLayout.setVisibility(View.GONE);
		fFacilityLayout.setVisibility(View.GONE);

		fPlaceLayout.removeAllViews();
		fFacilityLayout.removeAllViews();
	}

	@Override
	public void setLocalSearchModels(LocalSearchModels aPlaceModels, LocalSearchModels aFacilityModels, String aFromPath, String aQuery) {
		// Everything below reads the inherited model fields rather than the parameters, except
		// aQuery in the no-result message.
		super.setLocalSearchModels(aPlaceModels, aFacilityModels, aFromPath, aQuery);

		initLayout();

		if (fComplexName != null) {
			fResultTextCountKewordView.setVisibility(View.VISIBLE);
			fResultTextCountKewordView.setText(fComplexName + " ");
		}

		boolean showMoreButton = false;

		StringBuffer searchResultCount = new StringBuffer();
		searchResultCount.append(getResources().getString(R.string.result_result)).append(" ");
		// The count uses the reported total, not the number of loaded models: the plural form is
		// picked by that total and "%,d" groups digits per the default locale, e.g. 1234 becomes
		// 1,234.
		searchResultCount.append(getResources().getQuantityString(R.plurals.result_result_plural, fPlaceModels.getResult().total, String.format("%,d", fPlaceModels.getResult().total)));
		fResultTextCountNumberView.setText(searchResultCount.toString());

		if(fPlaceModels.size() > 0) {
			fPlaceLayout.setVisibility(View.VISIBLE);

			// Total 40 with 20 loaded gives min(15, 20) = 15 cells plus a more row; total 8 with 8
			// loaded gives 8 cells and no row; total 20 with 10 loaded shows the row over 10
			// cells.
			if (fPlaceModels.getResult().total > MAX_SHOW_PLACE_COUNT) {
				showMoreButton = true;
			}

			// The loop bound comes from the reported total, capped at 15 and at the number of
			// models actually loaded.
			int tMaxLoop = Math.min((showMoreButton) ? MAX_SHOW_PLACE_COUNT : fPlaceModels.getResult().total, fPlaceModels.size());
			for (int i = 0; i < tMaxLoop; i++) {
				LocalSearchModel tLocalSearchModel = fPlaceModels.getModel(i);


				SearchResultListContentViewCell tCell = new SearchResultListContentViewCell(getContext());
				// The third argument 1 is the value SearchResultTypeListContentView passes when
				// numbering is on; the last is this section's cell count.
				tCell.setLocalSearchModel(tLocalSearchModel, this.getCellType(tLocalSearchModel), 1, i, false, tMaxLoop);
				tCell.setEventListener(this);
				fPlaceLayout.addView(tCell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			if (showMoreButton) {
				// The more row has a fixed 49dp height and reports the place models with "main"
				// and MAIN_PLACE.
				View tShowMoreCell = inflate(getContext(), R.layout.search_result_list_show_more_button, null);
				tShowMoreCell.setOnClickListener(
						new OnClickListener() {		
							@Override
							public void onClick(View v) {
								fEventListener.onTapMoreButton(SearchResultListMapContentView.this, fPlaceModels, "main", LineMapConstant.SearchResultType.MAIN_PLACE);
							}
						}
						);
				fPlaceLayout.addView(tShowMoreCell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtil.pxFromDp(49.0f)));
			}
		}
		else {
			String tPhrase = getResources().getString(R.string.search_no_result, aQuery);
			UIUtil.SetTextViewChangePartialColorWithMarkCharacter(fNoPlaceResultTextView	,tPhrase, aQuery, 0xFF4188F0);		

			fNoPlaceLayout.setVisibility(View.VISIBLE);
		}

		if(fFacilityModels.size() > 0) {
			fFacilityLayout.setVisibility(View.VISIBLE);

			// Five facilities give three cells, two give two; cell type 2 matches the
			// MAIN_FACILITY case in SearchResultTypeListContentView.
			int tMaxLoop = (fFacilityModels.size() > MAX_SHOW_FACILITY_COUNT) ? MAX_SHOW_FACILITY_COUNT : fFacilityModels.size();
			for (int i = 0; i < tMaxLoop; i++) {
				LocalSearchModel tLocalSearchModel = fFacilityModels.getModel(i);
				SearchResultListContentViewCell tCell = new SearchResultListContentViewCell(getContext());
				tCell.setLocalSearchModel(tLocalSearchModel, 2, 1, i, false, tMaxLoop);
				tCell.setEventListener(this);
				fFacilityLayout.addView(tCell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		// This button becomes visible only when at least one place model exists.
		if(fPlaceModels.size() > 0) {
			fExitDataShowAllButton.setVisibility(View.VISIBLE);
		}
	}

}
