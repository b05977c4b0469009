/*
 * Shows the content under a search box inside a scroll view: a category grid, then a list of
 * recent searches with a button to delete them. Callers set the listener and then feed data
 * through setRecentSearchModels and setCategoryList. Each call to setRecentSearchModels rebuilds
 * the recent list from scratch. Taps on recent rows, the delete button and category items, along
 * with touch and scroll events, all go to one SearchEditContentViewEventListener. That listener
 * must be set before any touch or tap reaches the view, because those paths call it directly. The
 * edit type is only stored and handed back; nothing else here reads it.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.RecentSearchModels;
import com.naver.sally.view.cell.SearchResultListContentViewCell;

import jp.linecorp.LINEMAPS.dev.R;

public class SearchEditContentView extends DetailScrollView implements View.OnClickListener, CategoryGridView.CategoryGridViewEventListener {
    /**
     * Caps the rows that get built, not the visibility checks. With 35 saved searches, only the
     * first 20 become rows, but the sections are shown based on the full count of 35.
     */
    public static final int VISIBLE_RECENT_COUNT = 20; // always 20 visible
    public static final String TAG = SearchEditContentView.class.getSimpleName();
    private CategoryGridView fCategoryView;
    private SearchEditContentViewEventListener fEventListener;
    private View fRecentDisplayLayout;
    private LinearLayout fRecentSearchListLayout;
    private View fDeleteButton;
    private int fEditType = 3;

    public SearchEditContentView(Context context) {
        super(context);
        initContentView();
    }

    public SearchEditContentView(Context context, AttributeSet attr) {
        super(context, attr);
        initContentView();
    }

    public void setEventListener(SearchEditContentViewEventListener listener) {
        fEventListener = listener;
    }

    /**
     * Run by both constructors, so every field below is set before any setter can be called. It
     * inflates the layout into this view and routes grid taps and delete clicks back to this
     * class.
     */
    private void initContentView() {
        inflate(getContext(), R.layout.search_edit_content_view, this);
        fCategoryView = (CategoryGridView) findViewById(R.id.CategoryGridView_search_edit_content_view);
        fCategoryView.setEventListener(this);
        fRecentDisplayLayout = findViewById(R.id.Layout_search_edit_content_view_RecentList_display);
        fRecentSearchListLayout = (LinearLayout) findViewById(R.id.Layout_search_edit_content_view_RecentList);
        fDeleteButton = findViewById(R.id.Button_search_edit_content_view_DeleteList);
        fDeleteButton.setOnClickListener(this);
    }

    /**
     * With a non-null list, the list, its display wrapper and the delete button are shown only
     * when the list has at least one entry. A null list hides all three. The inside flag is passed
     * to each place cell as 1 when true and 0 when false.
     */
    public void setRecentSearchModels(RecentSearchModels models, boolean inside) {
        // Clearing old rows first makes repeated calls replace the list rather than append to it.
        fRecentSearchListLayout.removeAllViews();
        fDeleteButton.setVisibility(View.GONE);

        if (models != null) {
            int count = models.size();
            fDeleteButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            fRecentSearchListLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            fRecentDisplayLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            // Both bounds apply: 5 entries give 5 rows, 30 entries give 20.
            for (int i = 0; i < count && i < VISIBLE_RECENT_COUNT; i++) {
                // Declared final so that each row's listener captures and reports its own entry.
                final RecentSearchModels.RecentSearchModel model = models.getModel(i);
                // Entries whose content is a local search place get a full result cell; any other
                // content is shown as plain text from its toString.
                if (model.content instanceof LocalSearchModels.Message.Result.LocalSearchModel) {
                    LocalSearchModels.Message.Result.LocalSearchModel lsm = (LocalSearchModels.Message.Result.LocalSearchModel) model.content;
                    SearchResultListContentViewCell cell = new SearchResultListContentViewCell(getContext());
                    cell.setUseMargin(false);
                    cell.setUseLeftIcon(true);
                    cell.setLocalSearchModel(lsm, 0, inside ? 1 : 0, -1, false, Integer.MAX_VALUE);
                    cell.setEventListener(new SearchResultListContentViewCell.SearchResultListContentViewCellEventListener() {
                        @Override
                        public void onTapCell(SearchResultListContentViewCell cell) {
                            fEventListener.onTapRecentCell(SearchEditContentView.this, model);
                        }

                    });
                    fRecentSearchListLayout.addView(cell);
                } else {
                    // Inflated with no parent, so the row is added to the list explicitly a few
                    // lines below.
                    View view = inflate(getContext(), R.layout.search_edit_content_view_recent_search_cell, null);
                    TextView tv = (TextView) view.findViewById(R.id.query);
                    tv.setText(model.content.toString());
                    fRecentSearchListLayout.addView(view);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fEventListener.onTapRecentCell(SearchEditContentView.this, model);
                        }
                    });
                }
            }
        } else {
            fRecentDisplayLayout.setVisibility(View.GONE);
            fRecentSearchListLayout.setVisibility(View.GONE);
            fDeleteButton.setVisibility(View.GONE);
        }
    }

    public void setSearchEditType(int editType) {
        fEditType = editType;
    }

    public int getSearchEditType() {
        return fEditType;
    }

    public void setCategoryList(CategoryModelList result) {
        fCategoryView.setCategoryModelList(result);
    }

    /**
     * Reports every touch event, including down, move and up, to the listener as onScroll before
     * normal dispatch. The listener therefore hears of touches even when a child view consumes
     * them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        fEventListener.onScroll(this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // Only the delete button's id is matched; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.Button_search_edit_content_view_DeleteList:
                fEventListener.onTapDeleteButton(this);
                break;
        }
    }

    /**
     * Forwards the grid's tap unchanged, so the listener sees the grid as the source, not this
     * view.
     */
    @Override
    public void onTapCategoryItem(CategoryGridView view, CategoryModelList.CategoryModel model) {
        fEventListener.onTapCategoryItem(view, model);
    }

    /**
     * Reports offsets after the superclass has handled the change. Unlike the other callbacks this
     * one checks for null, so scrolling before a listener is set is simply not reported.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (fEventListener != null) {
            fEventListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface SearchEditContentViewEventListener {
        void onScroll(SearchEditContentView view);
        void onTapRecentRightButton(SearchEditContentView view, RecentSearchModels.RecentSearchModel model);
        void onTapRecentCell(SearchEditContentView view, RecentSearchModels.RecentSearchModel model);
        void onTapDeleteButton(SearchEditContentView view);
        void onTapCategoryItem(CategoryGridView view, CategoryModelList.CategoryModel model);
        void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt);
    }

}
