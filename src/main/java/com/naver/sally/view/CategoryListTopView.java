/*
 * Header bar inflated from a layout, with a title text view that also acts as a button. Clicks on
 * the title are forwarded, with the clicked view's id, to the event listener. Setting a null
 * listener swaps in a no-op, so onClick needs no null check.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.linecorp.LINEMAPS.dev.R;

public class CategoryListTopView extends RelativeLayout implements View.OnClickListener {

	public static final String TAG = CategoryListTopView.class.getSimpleName();

	/**
	 * Per-instance no-op listener used in place of null.
	 */
	private CategoryListTopViewEventListener nullListener = new CategoryListTopViewEventListener() {
		@Override
		public void onTabCategoryListTopViewButton(CategoryListTopView categoryListTopView, int id) {
		}
	};

	private CategoryListTopViewEventListener eventListener = nullListener;

	private TextView titleView;

	public CategoryListTopView(Context context) {
		super(context);

		initContentView();
	}

	public CategoryListTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}

	public void setEventListener(CategoryListTopViewEventListener eventListener) {
		this.eventListener = (eventListener == null) ? nullListener : eventListener;
	}

	private void initContentView() {
		inflate(getContext(), R.layout.category_list_top_view, this);
		// Found once here; setTitle, getTitle and the click wiring all depend on it.
		titleView = (TextView) this.findViewById(R.id.TextView_category_list_top_view_Title);

		titleView.setOnClickListener(this);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public CharSequence getTitle() {
		return titleView.getText();
	}

	@Override
	public void onClick(View v) {
		// Within this class only the title view has this click listener, so the id passed is the
		// title's id.
		eventListener.onTabCategoryListTopViewButton(this, v.getId());
	}

	/**
	 * Receives the header and the id of the clicked view.
	 */
	public static interface CategoryListTopViewEventListener {

		void onTabCategoryListTopViewButton(CategoryListTopView categoryListTopView, int id);

	}

}
