/*
 * Grid of eight category cells inflated from a layout, with a separate second-line view.
 * setCategoryModelList hides every cell, then fills and shows cells in order for the first eight
 * list entries. It shows the second line only when there are five or more entries. Taps from any
 * cell come back through onTapCell and are forwarded, with the cell's model, to the registered
 * listener. The listener defaults to a no-op, so forwarding never needs a null check.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.naver.sally.model.CategoryModelList;
import com.naver.sally.view.cell.CategoryGridViewCell;

import jp.linecorp.LINEMAPS.dev.R;

public class CategoryGridView extends LinearLayout implements CategoryGridViewCell.CategoryGridViewCellEventListener {

	public static final String TAG = CategoryGridView.class.getSimpleName();

	/**
	 * Shared no-op listener that stands in whenever no listener is set.
	 */
	private static final CategoryGridViewEventListener nullListener = new CategoryGridViewEventListener() {
		@Override
		public void onTapCategoryItem(CategoryGridView categoryGridView,
				CategoryModelList.CategoryModel categoryCodeModel) {
		}
	};

	/**
	 * Never null, because setEventListener swaps null for nullListener.
	 */
	private CategoryGridViewEventListener fEventListener = nullListener;

	/**
	 * Shown or hidden by setCategoryModelList according to the entry count.
	 */
	private View fSecondLine;

	/**
	 * Cells in display order: cell n shows list entry n-1.
	 */
	private CategoryGridViewCell fCategoryGridViewCell01;
	private CategoryGridViewCell fCategoryGridViewCell02;
	private CategoryGridViewCell fCategoryGridViewCell03;
	private CategoryGridViewCell fCategoryGridViewCell04;
	private CategoryGridViewCell fCategoryGridViewCell05;
	private CategoryGridViewCell fCategoryGridViewCell06;
	private CategoryGridViewCell fCategoryGridViewCell07;
	private CategoryGridViewCell fCategoryGridViewCell08;

	public CategoryGridView(Context context) {
		super(context);

		initContentView(context);
	}

	public CategoryGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initContentView(context);
	}

	public void setEventListener(CategoryGridViewEventListener eventListener) {
		fEventListener = (eventListener != null) ? eventListener : nullListener;
	}

	private void initContentView(Context context) {
		// Inflation must come before the findViewById calls below. It uses getContext(), not the
		// context parameter.
		inflate(getContext(), R.layout.category_grid_view, this);

		fSecondLine = findViewById(R.id.CategoryGridViewCell_category_grid_view_second_line);

		fCategoryGridViewCell01 = (CategoryGridViewCell) findViewById(R.id.CategoryGridViewCell_category_grid_view_01);
		fCategoryGridViewCell02 = (CategoryGridViewCell) findViewById(R.id.CategoryGridViewCell_category_grid_view_02);
		fCategoryGridViewCell03 = (CategoryGridViewCell) findViewById(R.id.CategoryGridViewCell_category_grid_view_03);
		fCategoryGridViewCell04 = (CategoryGridViewCell) findViewById(R.id.CategoryGridViewCell_category_grid_view_04);

		fCategoryGridViewCell05 = (CategoryGridViewCell) findViewById(R.id.CategoryGridViewCell_category_grid_view_05);
		fCategoryGridViewCell06 = (CategoryGridViewCell) findViewById(R.id.CategoryGridViewCell_category_grid_view_06);
		fCategoryGridViewCell07 = (CategoryGridViewCell) findViewById(R.id.CategoryGridViewCell_category_grid_view_07);
		fCategoryGridViewCell08 = (CategoryGridViewCell) findViewById(R.id.CategoryGridViewCell_category_grid_view_08);

		// All eight cells report taps to this view, which relays them through onTapCell.
		fCategoryGridViewCell01.setEventListener(this);
		fCategoryGridViewCell02.setEventListener(this);
		fCategoryGridViewCell03.setEventListener(this);
		fCategoryGridViewCell04.setEventListener(this);

		fCategoryGridViewCell05.setEventListener(this);
		fCategoryGridViewCell06.setEventListener(this);
		fCategoryGridViewCell07.setEventListener(this);
		fCategoryGridViewCell08.setEventListener(this);
	}

	public void setCategoryModelList(final CategoryModelList categoryModelList) {
		// Hiding every cell first keeps a shorter list from leaving stale cells on screen.
		// INVISIBLE keeps the cells' space, so the grid does not shift.
		hideAllIcons();

		// A null list leaves every cell hidden and does not change the second line's visibility.
		if (categoryModelList == null) {
			return;
		}

		// Example: a list of 6 entries fills and shows cells 1 to 6, leaves cells 7 and 8
		// invisible, and shows the second line. Entries past the eighth are ignored.
		if (categoryModelList.size() > 0) {
			fCategoryGridViewCell01.setCategoryModel(categoryModelList.get(0));
			fCategoryGridViewCell01.setVisibility(View.VISIBLE);
		}
		if (categoryModelList.size() > 1) {
			fCategoryGridViewCell02.setCategoryModel(categoryModelList.get(1));
			fCategoryGridViewCell02.setVisibility(View.VISIBLE);
		}
		if (categoryModelList.size() > 2) {
			fCategoryGridViewCell03.setCategoryModel(categoryModelList.get(2));
			fCategoryGridViewCell03.setVisibility(View.VISIBLE);
		}
		if (categoryModelList.size() > 3) {
			fCategoryGridViewCell04.setCategoryModel(categoryModelList.get(3));
			fCategoryGridViewCell04.setVisibility(View.VISIBLE);
		}
		if (categoryModelList.size() > 4) {
			fCategoryGridViewCell05.setCategoryModel(categoryModelList.get(4));
			fCategoryGridViewCell05.setVisibility(View.VISIBLE);
		}
		if (categoryModelList.size() > 5) {
			fCategoryGridViewCell06.setCategoryModel(categoryModelList.get(5));
			fCategoryGridViewCell06.setVisibility(View.VISIBLE);
		}
		if (categoryModelList.size() > 6) {
			fCategoryGridViewCell07.setCategoryModel(categoryModelList.get(6));
			fCategoryGridViewCell07.setVisibility(View.VISIBLE);
		}
		if (categoryModelList.size() > 7) {
			fCategoryGridViewCell08.setCategoryModel(categoryModelList.get(7));
			fCategoryGridViewCell08.setVisibility(View.VISIBLE);
		}
		// Fewer than five entries removes the second line from layout (GONE), unlike the cells,
		// which stay INVISIBLE.
		if (categoryModelList.size() < 5) {
			fSecondLine.setVisibility(View.GONE);
		} else {
			fSecondLine.setVisibility(View.VISIBLE);
		}

	}

	private void hideAllIcons() {
		fCategoryGridViewCell01.setVisibility(View.INVISIBLE);
		fCategoryGridViewCell02.setVisibility(View.INVISIBLE);
		fCategoryGridViewCell03.setVisibility(View.INVISIBLE);
		fCategoryGridViewCell04.setVisibility(View.INVISIBLE);
		fCategoryGridViewCell05.setVisibility(View.INVISIBLE);
		fCategoryGridViewCell06.setVisibility(View.INVISIBLE);
		fCategoryGridViewCell07.setVisibility(View.INVISIBLE);
		fCategoryGridViewCell08.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onTapCell(CategoryGridViewCell categoryGridViewCell) {
		// Passes the model the tapped cell holds, together with this grid, to the listener.
		fEventListener.onTapCategoryItem(this, categoryGridViewCell.getCategoryModel());
	}

	/**
	 * Receives the model of the category cell that was tapped.
	 */
	public interface CategoryGridViewEventListener {
		void onTapCategoryItem(CategoryGridView categoryGridView, CategoryModelList.CategoryModel categoryCodeModel);
	}
}
