/*
 * Shows a CategoryModelList through an inner adapter that reads the current list on every call, so
 * setCategoryModels only swaps the list and tells the grid to rebuild its cells. Each cell reports
 * its taps back to this view, which passes the cell's category on to its own listener.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.naver.sally.model.CategoryModelList;
import com.naver.sally.util.UIUtil;
import com.naver.sally.view.cell.CategoryGridViewCell;

/**
 * All categories as a grid of icon cells, four to a row. A tap on a cell is passed on with its
 * category.
 */
public class CategoryListContentView extends GridView implements CategoryGridViewCell.CategoryGridViewCellEventListener {

	public interface CategoryListContentViewEventListener {
		void onTapCategoryListContentView(CategoryListContentView view, CategoryModelList.CategoryModel categoryModel);
	}

	private CategoryListContentViewEventListener fEventListener;
	private CategoryModelList fCategoryModels = new CategoryModelList();

	public CategoryListContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(4);
		// Rows are 16 dp apart, converted to pixels for the screen density; the list starts empty,
		// so nothing shows before setCategoryModels is called.
		setVerticalSpacing(UIUtil.pxFromDp(16));
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return fCategoryModels.size();
			}

			@Override
			public Object getItem(int position) {
				return fCategoryModels.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The position doubles as the id, so ids move whenever the list changes.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell already has this view as its listener, so only a new cell gets
				// one; either way it is rebound to the model at its position.
				CategoryGridViewCell cell = (CategoryGridViewCell) convertView;
				if (cell == null) {
					cell = new CategoryGridViewCell(getContext());
					cell.setEventListener(CategoryListContentView.this);
				}
				cell.setCategoryModel(fCategoryModels.get(position));
				return cell;
			}
		});
	}

	public void setEventListener(CategoryListContentViewEventListener listener) {
		fEventListener = listener;
	}

	public void setCategoryModels(CategoryModelList categoryModels) {
		fCategoryModels = categoryModels;
		((BaseAdapter) getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onTapCell(CategoryGridViewCell cell) {
		// Taps that come before a listener is set are dropped.
		if (fEventListener != null) {
			fEventListener.onTapCategoryListContentView(this, cell.getCategoryModel());
		}
	}
}
