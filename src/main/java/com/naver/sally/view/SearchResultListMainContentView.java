/*
 * Main search result screen with two sections. Facility results come first, up to three rows, then
 * place results, up to three rows. Each section shows a heading with the total count, and a "more"
 * button when the total exceeds three. Every setLocalSearchModels call stores the lists in the
 * base class, resets the layout through initLayout, then rebuilds both sections. The place heading
 * goes into one of two header views, depending on whether the facility section has rows. Cell taps
 * reach the listener through the base onTapCell. "More" taps send the section's list, "main" and a
 * section type.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.LineMapConstant;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.util.UIUtil;
import com.naver.sally.view.cell.SearchResultListContentViewCell;

import jp.linecorp.LINEMAPS.dev.R;

public class SearchResultListMainContentView extends SearchResultListContentView implements SearchResultListContentViewCell.SearchResultListContentViewCellEventListener {
    public static final String TAG = SearchResultListMainContentView.class.getSimpleName();
    /**
     * Row cap for the place section; the more button appears when the place total is above this
     * value.
     */
    public static final int MAX_SHOW_PLACE_COUNT = 3;
    public static final int MAX_SHOW_FACILITY_COUNT = 3;
    private LinearLayout fPlaceLayout;
    private LinearLayout fFacilityLayout;
    private View fFacilityResult;
    private View fPlaceResult;
    private TextView fFacilityResultTextCountNumberView;
    private View fPlaceResultTextView;

    public SearchResultListMainContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();
    }

    public SearchResultListMainContentView(Context context) {
        super(context);
        initContentView();
    }

    /**
     * Shared by both constructors; it ends with initLayout so every section starts hidden and
     * empty.
     */
    protected void initContentView() {
        inflate(getContext(), R.layout.search_result_list_main_content_view, this);
        fFacilityResult = findViewById(R.id.FacilityResult);
        fPlaceResult = findViewById(R.id.PlaceResult);
        fFacilityResultTextCountNumberView = (TextView) fFacilityResult.findViewById(R.id.TextView_result_count_number);
        fPlaceResultTextView = findViewById(R.id.TextView_search_result_list_main_content_view_PlaceResult);
        fPlaceLayout = (LinearLayout) findViewById(R.id.Layout_search_result_list_main_content_view_Place);
        fFacilityLayout = (LinearLayout) findViewById(R.id.Layout_search_result_list_main_content_view_Facility);
        initLayout();
    }

    /**
     * Hides every section and drops all rows and buttons. A section then reappears only if the
     * current data fills it, so stale rows from an earlier call never remain.
     */
    private void initLayout() {
        fPlaceLayout.setVisibility(View.GONE);
        fFacilityLayout.setVisibility(View.GONE);
        fPlaceResultTextView.setVisibility(View.GONE);
        fFacilityResult.setVisibility(View.GONE);
        fPlaceResult.setVisibility(View.GONE);
        fPlaceLayout.removeAllViews();
        fFacilityLayout.removeAllViews();
    }

    @Override
    public void setLocalSearchModels(LocalSearchModels placeModels, LocalSearchModels facilityModels,
            String searchFromPath, String query) {
        // Called first so that null lists become empty ones and the cached fields read below hold
        // the new data.
        super.setLocalSearchModels(placeModels, facilityModels, searchFromPath, query);
        initLayout();
        String title;
        // facility list
        title = getResources().getString(R.string.result_clxresult) + " "
                + getResources().getQuantityString(R.plurals.result_result_plural, fFacilityModels.getResult().total,
                        String.format("%,d", fFacilityModels.getResult().total));
        // The facility heading text is set even with no facility rows; it just stays hidden in
        // that case. The count is formatted with grouping, so a total of 1234 reads "1,234", and
        // the plural form is chosen by 1234.
        fFacilityResultTextCountNumberView.setText(title);
        if (fFacilityModels.size() > 0) {
            fFacilityLayout.setVisibility(View.VISIBLE);
            fFacilityResult.setVisibility(View.VISIBLE);
            // Based on the total, not on how many models are loaded. A total of 10 gives 3 rows
            // plus the more button; a total of 2 gives one row per loaded model and no button.
            final boolean showMoreButton = (fFacilityModels.getResult().total > MAX_SHOW_FACILITY_COUNT);
            // max show 3
            final int count = showMoreButton ? MAX_SHOW_FACILITY_COUNT : fFacilityModels.size();
            for (int i = 0; i < count; i++) {
                SearchResultListContentViewCell cell = new SearchResultListContentViewCell(getContext());
                LocalSearchModels.Message.Result.LocalSearchModel model = fFacilityModels.getModel(i);
                // Facility cells always use type 2, while place cells below take their type from
                // getCellType. Each cell also gets its index and the number of rows in its
                // section.
                cell.setLocalSearchModel(model, 2, getFromPath(searchFromPath), i, false, count);
                cell.setEventListener(this);
                fFacilityLayout.addView(cell, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            if (showMoreButton) {
                // Inflated with no parent and added with a fixed height of 49 dp, converted to
                // pixels through UIUtil.pxFromDp.
                View moreButton = inflate(getContext(), R.layout.search_result_list_show_more_button, null);
                moreButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the field when clicked, which is the list from the latest
                        // setLocalSearchModels call.
                        fEventListener.onTapMoreButton(SearchResultListMainContentView.this, fFacilityModels,
                                "main", LineMapConstant.SearchResultType.MAIN_FACILITY);
                    }
                });
                fFacilityLayout.addView(moreButton, new LayoutParams(LayoutParams.MATCH_PARENT, UIUtil.pxFromDp(49.0F)));
            }
        }
        // place List
        title = getResources().getString(R.string.result_poiresult) + " "
                + getResources().getQuantityString(R.plurals.result_result_plural, fPlaceModels.getResult().total,
                        fPlaceModels.getResult().total);
        // The place section and its heading appear only when there are place rows.
        if (fPlaceModels.size() > 0) {
            // When facility rows are shown, the place heading uses fPlaceResult; otherwise it uses
            // the standalone fPlaceResultTextView. Both contain a view with id
            // TextView_result_count_number.
            if (fFacilityModels.size() > 0) {
                fPlaceResult.setVisibility(View.VISIBLE);
                TextView tv = (TextView) fPlaceResult.findViewById(R.id.TextView_result_count_number);
                tv.setText(title);
            } else {
                fPlaceResultTextView.setVisibility(View.VISIBLE);
                TextView tv = (TextView) fPlaceResultTextView.findViewById(R.id.TextView_result_count_number);
                tv.setText(title);
            }
            fPlaceLayout.setVisibility(View.VISIBLE);
            // Same rule as the facilities: a place total of 5 gives 3 rows and a more button.
            final boolean showMoreButton = (fPlaceModels.getResult().total > MAX_SHOW_PLACE_COUNT);
            // max show 3
            final int count = showMoreButton ? MAX_SHOW_PLACE_COUNT : fPlaceModels.size();
            for (int i = 0; i < count; i++) {
                SearchResultListContentViewCell cell = new SearchResultListContentViewCell(getContext());
                LocalSearchModels.Message.Result.LocalSearchModel model = fPlaceModels.getModel(i);
                // Unlike facility cells, place cells take their type from the model through
                // getCellType.
                cell.setLocalSearchModel(model, getCellType(model), getFromPath(searchFromPath), i, false, count);
                cell.setEventListener(this);
                fPlaceLayout.addView(cell, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            if (showMoreButton) {
                View moreButton = inflate(getContext(), R.layout.search_result_list_show_more_button, null);
                moreButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fEventListener.onTapMoreButton(SearchResultListMainContentView.this, fPlaceModels,
                                "main", LineMapConstant.SearchResultType.MAIN_PLACE);
                    }
                });
                fPlaceLayout.addView(moreButton, new LayoutParams(LayoutParams.MATCH_PARENT, UIUtil.pxFromDp(49.0F)));
            }
        }
    }

    // 0 when searched from the main screen, 1 otherwise
    private int getFromPath(String searchFromPath) {
        // searchFromPath must be non-null, because equals is called on it.
        return searchFromPath.equals("main") ? 0 : 1;
    }
}
