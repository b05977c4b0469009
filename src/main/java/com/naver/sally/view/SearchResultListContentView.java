/*
 * Abstract base for search result lists split into places and facilities. It holds the two model
 * lists, which are never null after setLocalSearchModels, a complex name, and an event listener
 * that falls back to a do-nothing listener. Subclasses override setLocalSearchModels, call this
 * version first, then build their rows from the cached lists. Cell taps come through onTapCell and
 * go out as onTapSearchResultCell.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.naver.sally.LineMapConstant;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.view.cell.SearchResultListContentViewCell;

public abstract class SearchResultListContentView extends LinearLayout implements SearchResultListContentViewCell.SearchResultListContentViewCellEventListener {
    public static final String TAG = SearchResultListContentView.class.getSimpleName();
    /**
     * Filled by setLocalSearchModels, with an empty LocalSearchModels standing in for null.
     */
    protected LocalSearchModels fPlaceModels; // cache
    protected LocalSearchModels fFacilityModels; // cache
    protected String fComplexName;

    /**
     * fNullListener is static, so it is already set when this instance field initializes, even
     * though it is declared later.
     */
    protected SearchResultListContentViewEventListener fEventListener = fNullListener;
    private static final SearchResultListContentViewEventListener fNullListener = new SearchResultListContentViewEventListener() {
        @Override
        public void onTapSearchResultCell(SearchResultListContentView contentView, LocalSearchModels.Message.Result.LocalSearchModel model) {}
        @Override
        public void onTapMoreButton(SearchResultListContentView contentView, LocalSearchModels model, String searchFromPath, LineMapConstant.SearchResultType searchResultType) {}
        @Override
        public void onTapShowAllButton(SearchResultListContentView contentView, LocalSearchModels model) {}
        @Override
        public void onTapCellRightButton(SearchResultListContentView contentView, LocalSearchModels.Message.Result.LocalSearchModel model) {}
    };

    public SearchResultListContentView(Context context) {
        super(context);
    }

    public SearchResultListContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(SearchResultListContentViewEventListener eventListener) {
        // A null argument resets to the do-nothing listener, so callers of fEventListener never
        // check for null.
        fEventListener = eventListener != null ? eventListener : fNullListener;
    }

    public void setComplexName(String complexName) {
        fComplexName = complexName;
    }

    // 3: exit, 1: restroom, 0: normal
    public static int getCellType(LocalSearchModels.Message.Result.LocalSearchModel model) {
        // Exit is checked first, so a model that is both an exit and a restroom gets type 3.
        return model.isExit ? 3 : model.isWC() ? 1 : 0;
    }

    /**
     * Replaces a null argument with an empty LocalSearchModels, so subclasses can read both fields
     * without null checks on the lists.
     */
    public void setLocalSearchModels(LocalSearchModels placeModels, LocalSearchModels facilityModels,
            String searchFromPath, String query) {
        if (placeModels == null) {
            placeModels = new LocalSearchModels();
        }
        if (facilityModels == null) {
            facilityModels = new LocalSearchModels();
        }
        fPlaceModels = placeModels;
        fFacilityModels = facilityModels;
    }

    @Override
    public void onTapCell(SearchResultListContentViewCell cell) {
        // The model is read back from the tapped cell rather than tracked separately here.
        fEventListener.onTapSearchResultCell(this, cell.getLocalSearchModel());
    }

    public interface SearchResultListContentViewEventListener {
        void onTapSearchResultCell(SearchResultListContentView contentView, LocalSearchModels.Message.Result.LocalSearchModel localSearchModel);
        void onTapMoreButton(SearchResultListContentView contentView, LocalSearchModels resultModel, String searchFromPath, LineMapConstant.SearchResultType searchResultType);
        void onTapShowAllButton(SearchResultListContentView contentView, LocalSearchModels resultModel);
        void onTapCellRightButton(SearchResultListContentView contentView, LocalSearchModels.Message.Result.LocalSearchModel model);
    }
}
