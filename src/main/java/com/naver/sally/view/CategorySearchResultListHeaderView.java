/*
 * Shows the header line above a list of search results: the layout is inflated into this
 * LinearLayout once at construction and its three text views are cached, after which setHeaderText
 * fills them. A caller passes either a keyword, which fills the keyword view, or no keyword, which
 * puts a filter label in fFilterText instead. Both paths end by writing the same localized,
 * pluralized count line.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.data.ChunkDataManager;

import jp.linecorp.LINEMAPS.dev.R;

public class CategorySearchResultListHeaderView extends LinearLayout {
    private TextView fResultTextCountKewordView;
    private TextView fResultTextCountNumberView;
    private TextView fFilterText;
    final int MAX_ELLIPSIS_LIMIT = 16;
    final int ELLIPSIS_LIMIT = 16;
    public CategorySearchResultListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();
    }

    public CategorySearchResultListHeaderView(Context context) {
        super(context);
        initContentView();
    }

    private void initContentView() {
        View.inflate(getContext(), R.layout.search_result_list_result_text_view, this);
        fResultTextCountKewordView = (TextView)findViewById(R.id.TextView_result_count_keyword);
        fResultTextCountNumberView = (TextView)findViewById(R.id.TextView_result_count_number);
        fFilterText = (TextView)findViewById(R.id.filterText);
    }


    /**
     * A non-null keyword takes precedence and filterLocalNum is then ignored. Each branch writes
     * only its own views, so text left in the other branch's view by an earlier call stays as it
     * was.
     */
    public void setHeaderText(int searchResultCnt, String keyword, String filterLocalNum) {
        if (keyword != null) {
            fResultTextCountKewordView.setVisibility(View.VISIBLE);
            fResultTextCountKewordView.setText(keyword + " ");
            StringBuffer searchResultCount = new StringBuffer();
            searchResultCount.append(getResources().getString(R.string.result_result))
                    .append(" ");
            // The count is formatted with grouping separators in the default locale, so 1234
            // becomes "1,234" in an English locale, while the raw count picks the plural form.
            searchResultCount.append(getResources().getQuantityString(
                    R.plurals.result_result_plural, searchResultCnt,
                    String.format("%,d", searchResultCnt)));

            fResultTextCountNumberView.setText(searchResultCount.toString());
        } else {
            if (filterLocalNum != null) {
                // filterLocalNum is resolved through the ChunkDataManager singleton's metadata to
                // a search target node, and that node's name becomes the label.
                String attr_title = ChunkDataManager.getInstance().getMetadata()
                        .getSearchTargetNode(filterLocalNum).getName().toString();
                fFilterText.setText(attr_title);
            } else {
                fFilterText.setText(getResources().getString(R.string.searchresult_allcomplex));
            }

            StringBuffer searchResultCount = new StringBuffer();
            searchResultCount.append(getResources().getString(R.string.result_result))
                    .append(" ");
            searchResultCount.append(getResources().getQuantityString(
                    R.plurals.result_result_plural, searchResultCnt,
                    String.format("%,d", searchResultCnt)));

            fResultTextCountNumberView.setText(searchResultCount.toString());
        }
    }

}
