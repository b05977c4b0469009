/*
 * Shows a category title at the top of a category search result list by inflating its layout into
 * this RelativeLayout and caching the title view.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class CategorySearchResultListTopView extends RelativeLayout {
    public static final String TAG = CategorySearchResultListTopView.class.getSimpleName();
    private TextView fCategoryTitle;

    public CategorySearchResultListTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();
    }

    public CategorySearchResultListTopView(Context context) {
        super(context);
        initContentView();
    }

    private void initContentView() {
        View.inflate(getContext(), R.layout.category_search_result_list_top_view, this);
        fCategoryTitle =
                (TextView)findViewById(R.id.TextView_CategorySearchResultListTopView_Title);

    }

    /**
     * Both constructors inflate the layout and look up fCategoryTitle before returning, so this
     * can be called any time after construction.
     */
    public void setTitle(CharSequence title) {
        fCategoryTitle.setText(title);
    }


    public void initCategoryIcon(String code) {
    }
}
