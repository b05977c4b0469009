/*
 * Route search result list built on TopButtonListView's fListView. It has a header showing the
 * result count and one SearchResultListContentViewCell per model. setLocalSearchModels stores the
 * models, attaches the private adapter, updates the header and refreshes the rows; before that
 * call the adapter reports zero rows. Cell taps come back through onTapCell and are forwarded with
 * the cell's model to the event listener, which must be set before the first tap.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.naver.sally.LineMapConstant;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.view.cell.SearchResultListContentViewCell;

/**
 * 경로 검색 결과 리스트에 대한 content view
 * 여러개의 cell들이 들어간다.
 */
public class RouteSearchResultListContentView extends TopButtonListView implements SearchResultListContentViewCell.SearchResultListContentViewCellEventListener {

	public static final String TAG = RouteSearchResultListContentView.class.getSimpleName();

	private RouteSearchResultListHeaderView fHeaderView;
	private RouteSearchResultListContentViewAdapter fRouteSearchResultListContentViewAdapter;
	private LocalSearchModels fLocalSearchModels;
	private RouteSearchResultListContentViewEventListener fEventListener;
	private LineMapConstant.SearchResultType fCellType;

	public RouteSearchResultListContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}

	public RouteSearchResultListContentView(Context context) {
		super(context);
		initContentView();
	}

	public void setEventListener(RouteSearchResultListContentViewEventListener eventListener) {
		fEventListener = eventListener;
	}

	private void initContentView() {
		// The background and the cache color hint match, so scrolling draws no different hint
		// color behind rows. The transparent selector and zero-height dividers leave the row
		// styling to the cells.
		fListView.setBackgroundColor(0xfff7f7f9);
		fListView.setCacheColorHint(0xfff7f7f9);
		fListView.setSelector(android.R.color.transparent);
		fListView.setDividerHeight(0);
		fListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		fListView.setFadingEdgeLength(0); // fading edge disable

		fRouteSearchResultListContentViewAdapter = new RouteSearchResultListContentViewAdapter();

		// The header is added once, before any adapter is set; older ListView versions reject
		// addHeaderView after setAdapter.
		fHeaderView = new RouteSearchResultListHeaderView(getContext());
		// Defaults to MAP_PLACE, so each cell's type comes from its model unless MAIN_FACILITY is
		// set. A change affects cells bound after it.
		fCellType = LineMapConstant.SearchResultType.MAP_PLACE;
		fListView.addHeaderView(fHeaderView);
	}
	public void setCellType(LineMapConstant.SearchResultType cellType) {
		fCellType = cellType;
	}
	public void setLocalSearchModels(LocalSearchModels localSearchModels, String resultText) {
		fLocalSearchModels = localSearchModels;
		// The adapter is re-attached on every call, resetting the list. localSearchModels must not
		// be null, because its result total is read for the header.
		fListView.setAdapter(fRouteSearchResultListContentViewAdapter);
		fHeaderView.setHeaderText(localSearchModels.getResult().total,resultText);
		fRouteSearchResultListContentViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTapCell(SearchResultListContentViewCell cell) {
		fEventListener.onTapSearchResultCell(this, cell.getLocalSearchModel());
	}

	public void setSelectionFromTop(int position, int top) {
		fListView.setSelectionFromTop(position, top);
	}

	public interface RouteSearchResultListContentViewEventListener {
		public void onTapSearchResultCell(RouteSearchResultListContentView content,
				LocalSearchModels.Message.Result.LocalSearchModel localSearchModel);

		public void onTapCellRightButton(RouteSearchResultListContentView content,
				LocalSearchModels.Message.Result.LocalSearchModel localSearchModel);
	}

	private class RouteSearchResultListContentViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Header rows are not counted. ListView shifts positions past the header before
			// calling the adapter, so position 0 here is the first model.
			return fLocalSearchModels != null ? fLocalSearchModels.size() : 0;
		}

		@Override
		public LocalSearchModels.Message.Result.LocalSearchModel getItem(int position) {
			return fLocalSearchModels.getModel(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as cells. A new cell gets this view as its event listener
			// once, at creation.
			SearchResultListContentViewCell cell = (SearchResultListContentViewCell)convertView;
			if(cell == null) {
				cell = new SearchResultListContentViewCell(getContext());
				cell.setEventListener(RouteSearchResultListContentView.this);
			}

			LocalSearchModels.Message.Result.LocalSearchModel model = getItem(position);
			// The shared model is changed on every bind, so its index follows the current row;
			// e.g. position 4 gets index 5.
			model.index = position + 1; // index는 1부터 countup되야함

			int page = 2;
			// Page is fixed at 2 for every cell. MAIN_FACILITY forces cell type 2, and any other
			// type lets SearchResultListContentView.getCellType decide from the model.
			int cellType = fCellType.equals(LineMapConstant.SearchResultType.MAIN_FACILITY) ? 2 : SearchResultListContentView.getCellType(model);
			cell.setLocalSearchModel(model, cellType, page, position, true, fLocalSearchModels.getResult().total);

			return cell;
		}
	}
}
