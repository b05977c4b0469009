/*
 * List of category search results with a header showing the result count, backed by an anonymous
 * PagingAdapter. initList sets the header text and builds the adapter. The adapter passes page
 * loads and the network-error query to the event listener, and cells report taps back to this
 * view, which forwards them. Each row is a SearchResultListContentViewCell showing either a
 * loading state or a search model. setCellType must be called before rows with models are drawn,
 * since updateView dereferences fCellType.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.naver.sally.LineMapConstant;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.util.list.Page;
import com.naver.sally.util.list.PagingAdapter;
import com.naver.sally.view.cell.SearchResultListContentViewCell;

public class CategorySearchResultListContentView extends TopButtonListView
		implements SearchResultListContentViewCell.SearchResultListContentViewCellEventListener {

	public static final String TAG = SearchResultListContentView.class.getSimpleName();

	/**
	 * May be null for loading and network-error checks, but onTapCell calls it without a check, so
	 * it must be set before cells can be tapped.
	 */
	private CategorySearchResultListContentViewEventListener fEventListener;
	private CategorySearchResultListHeaderView fHeaderView;

	private LineMapConstant.SearchResultType fCellType;
	/**
	 * Starts at 3 in initView. A value of 0 makes every model row summarized.
	 */
	private int fSearchEditType;

	public interface CategorySearchResultListContentViewEventListener {

		void onTapSearchResultCell(CategorySearchResultListContentView resultListContentView,
				LocalSearchModels.Message.Result.LocalSearchModel localSearchModel);

		void onLoadPage(Page page);

		void onTapCellRightButton(CategorySearchResultListContentView resultListContentView,
				LocalSearchModels.Message.Result.LocalSearchModel localSearchModel);

		boolean hasNetworkError();
	}

	public CategorySearchResultListContentView(Context context) {
		super(context);

		initView();
	}

	public CategorySearchResultListContentView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	private PagingAdapter fPagingAdapter;

	public void setEventListener(CategorySearchResultListContentViewEventListener eventListener) {
		fEventListener = eventListener;
	}

	private void initView() {
		// Background and cache hint share one colour, so scrolling shows no different tint.
		fListView.setBackgroundColor(0xFFF7F7F9);
		fListView.setCacheColorHint(0xFFF7F7F9);
		fListView.setSelector(android.R.color.transparent);
		fListView.setDividerHeight(0);
		fListView.setFadingEdgeLength(0);
		fListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		fHeaderView = new CategorySearchResultListHeaderView(getContext());
		fSearchEditType = 3;
		// The header is added here, before initList sets any adapter on the list.
		fListView.addHeaderView(fHeaderView);
	}

	public void setCellType(LineMapConstant.SearchResultType cellType) {
		fCellType = cellType;
	}

	public void initList(final int size, final String searchComplex, int itemsPerPage,
			Page firstPage, String filterLocalNum) {

		fHeaderView.setHeaderText(size, searchComplex, filterLocalNum);

		// Each call builds a new adapter, so pages cached by the previous one are dropped.
		fPagingAdapter = new PagingAdapter(fListView, size, itemsPerPage, firstPage) {

			@Override
			protected void loadPage(Page page) {
				if (fEventListener != null)
					fEventListener.onLoadPage(page);
			}

			@Override
			protected View createView(ViewGroup parent, int position, Object model) {
				SearchResultListContentViewCell cell = new SearchResultListContentViewCell(
						getContext());
				cell.setEventListener(CategorySearchResultListContentView.this);

				return updateView(cell, position, model);
			}

			@Override
			protected View updateView(View view, int position, Object model) {
				SearchResultListContentViewCell cell = (SearchResultListContentViewCell) view;

				if (model == LOADING_MODEL) {
					// The third argument flags the last row, at position size - 1.
					cell.setLoading(position, size, (size - 1 == position), true);
				}
				else if (model instanceof LocalSearchModels.Message.Result.LocalSearchModel) {
					LocalSearchModels.Message.Result.LocalSearchModel searchModel = (LocalSearchModels.Message.Result.LocalSearchModel) model;

					int cellType;
					// MAIN_FACILITY forces cell type 2; other types derive it from each model.
					if (fCellType.equals(LineMapConstant.SearchResultType.MAIN_FACILITY)) {
						cellType = 2;
					}
					else {
						cellType = SearchResultListContentView.getCellType(searchModel);
					}

					// Example: with the default fSearchEditType of 3, MAP_PLACE gives 1 and
					// MAIN_FACILITY gives 0. An edit type of 0 gives 1 for every type.
					int isSummarize = (fSearchEditType == 0) ? 1
							: fCellType.equals(LineMapConstant.SearchResultType.MAP_PLACE) ? 1 : 0;
					cell.setLocalSearchModel(searchModel, cellType, isSummarize, position, true,
							size);
				}

				// A model that is neither the sentinel nor a search model leaves the reused cell
				// unchanged.
				return cell;
			}

			@Override
			public boolean hasNetworkError() {
				// Reports no network error while no listener is set.
				return (fEventListener != null) ? fEventListener.hasNetworkError() : false;
			}

		};

		fListView.setAdapter(fPagingAdapter);
	}

	public void setSearchEditType(int searchEditType) {
		fSearchEditType = searchEditType;
	}

	public void setSelectionFromTop(int position, int y) {
		fListView.setSelectionFromTop(position, y);
	}

	@Override
	public void onTapCell(SearchResultListContentViewCell cell) {
		// Sends the model held by the tapped cell.
		fEventListener.onTapSearchResultCell(this, cell.getLocalSearchModel());
	}

}
