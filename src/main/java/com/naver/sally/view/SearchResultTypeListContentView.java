/*
 * Displays a paged list of search results under a header showing either the query and total, or a
 * complex filter name with a count labelled by result type. initList writes the header and
 * installs a PagingAdapter. The adapter builds result cells for loaded models, loading cells for
 * other items, and asks the listener to load pages. setCellType and setSearchEditType must come
 * before initList, since the header and every cell read fCellType and fSearchEditType; a null
 * fCellType makes equals in updateView throw. A footer cell can be shown or hidden separately
 * while more results load.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.naver.sally.LineMapConstant.SearchResultType;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.util.UIUtil;
import com.naver.sally.util.list.Page;
import com.naver.sally.util.list.PagingAdapter;
import com.naver.sally.view.cell.MoreLoadingFooterCell;
import com.naver.sally.view.cell.SearchResultListContentViewCell;

import jp.linecorp.LINEMAPS.dev.R;

public class SearchResultTypeListContentView extends TopButtonListView implements SearchResultListContentViewCell.SearchResultListContentViewCellEventListener {
	public static final String TAG = SearchResultListContentView.class.getSimpleName();
	final int MAX_ELLIPSIS_LIMIT = 16;
	final int ELLIPSIS_LIMIT = MAX_ELLIPSIS_LIMIT;

	private View fHeaderTextView;
	private SearchResultType fCellType;

	private TextView fResultTextCountKewordView;
	private TextView fResultTextCountNumberView;

	private SearchResultTypeListContentViewEventListener fEventListener;
	private PagingAdapter fPagingAdapter;

	/**
	 * Starts at 3, so until setSearchEditType(0) is called the header takes the filter branch and
	 * numbering depends on the cell type.
	 */
	private int fSearchEditType = 3;

	private TextView fFilterText;

	private MoreLoadingFooterCell fMoreLoadingFooterCell;

	public void setEventListener(SearchResultTypeListContentViewEventListener listener) {
		fEventListener = listener;
	}

	public SearchResultTypeListContentView(Context aContext) {
		super(aContext);
		initView();
	}

	public SearchResultTypeListContentView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		initView();
	}

	public interface SearchResultTypeListContentViewEventListener {
		public boolean hasNetworkError();
		public void onTapSearchResultCell(SearchResultTypeListContentView aSearchResultListContentView, LocalSearchModel aLocalSearchModel);
		public void onTapCellRightButton(SearchResultTypeListContentView aSearchResultListContentView, LocalSearchModel aLocalSearchModel);
		public void onLoadPage(Page page);
	}

	private void initView() {
		// Background and cache color hint share one value so the list keeps the same color while
		// scrolling; a transparent selector and zero divider leave separation to the cells.
		fListView.setBackgroundColor(0xFFF7F7F9);
		fListView.setCacheColorHint(0xFFF7F7F9);
		fListView.setSelector(android.R.color.transparent);
		fListView.setDividerHeight(0);
		fListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		fListView.setFadingEdgeLength(0);

		fHeaderTextView = inflate(getContext(), R.layout.search_result_list_result_text_view, null);
		fResultTextCountKewordView = (TextView)fHeaderTextView.findViewById(R.id.TextView_result_count_keyword);
		fResultTextCountNumberView = (TextView)fHeaderTextView.findViewById(R.id.TextView_result_count_number);

		fFilterText = (TextView)fHeaderTextView.findViewById(R.id.filterText);

		fListView.removeHeaderView(fHeaderTextView);
		// As a list header the view scrolls with the results and occupies list position 0.
		fListView.addHeaderView(fHeaderTextView);
	}

	public void initList(int aTotalSize, String aQuery, int aPerPageSize, Page aFirstPage, String idxKey) {
		setHeaderText(aQuery, aTotalSize, idxKey);		
		// Copied to a final local so the anonymous adapter can read it in every callback.
		final int total = aTotalSize;
		this.fPagingAdapter = new PagingAdapter(this.fListView, total, aPerPageSize, aFirstPage) {
			@Override
			protected View createView(ViewGroup parent, int index, Object item) {				
				SearchResultListContentViewCell tSearchResultListContentViewCell = new SearchResultListContentViewCell(SearchResultTypeListContentView.this.getContext());
				// Each new cell reports taps to onTapCell here; updateView then fills it the same
				// way as a recycled one.
				tSearchResultListContentViewCell.setEventListener(SearchResultTypeListContentView.this);				

				return updateView(tSearchResultListContentViewCell, index, item);
			}

			@Override
			protected View updateView(View convertView, int index, Object item) {
				SearchResultListContentViewCell tSearchResultListContentViewCell = (SearchResultListContentViewCell) convertView;
				boolean numbering = false;
				if (item instanceof LocalSearchModel) {
					LocalSearchModel tLocalSearchModel = (LocalSearchModel) item;
					int celltype;
					// Facility lists use cell type 2 for every item; other lists let
					// SearchResultListContentView.getCellType choose from the model.
					if (fCellType.equals(SearchResultType.MAIN_FACILITY)) {
						celltype = 2;
					} else {
						celltype = SearchResultListContentView.getCellType(tLocalSearchModel);
					}

					// Numbering is on for every list when fSearchEditType is 0, otherwise only for
					// MAP_PLACE lists.
					if (fSearchEditType == 0) {
						numbering = true;
					} else {
						numbering = fCellType.equals(SearchResultType.MAP_PLACE) ? true : false;
					}

					tSearchResultListContentViewCell.setLocalSearchModel(tLocalSearchModel, celltype, numbering?1:0, index, true, total);

				}  else {				
					// Items that are not LocalSearchModel get a loading cell; its third argument
					// is true only at the last index, e.g. index 29 when total is 30.
					tSearchResultListContentViewCell.setLoading(index, total, (((total -1) == index)?true:false || numbering), true);
				}
				return tSearchResultListContentViewCell;

			}

			@Override
			protected void loadPage(Page page) {
				// Without a listener, page loads do nothing and the network-error check returns
				// false.
				if (fEventListener != null) {
					fEventListener.onLoadPage(page);
				}
			}

			@Override
			public boolean hasNetworkError() {
				return (fEventListener != null) ? fEventListener.hasNetworkError() : false;
			}
		};		

		fListView.setAdapter(fPagingAdapter);
	}

	public void setCellType(SearchResultType aCellType) {
		fCellType = aCellType;
	}

	private void setHeaderText (String aQuery, int aTotalCount, String idxKey) {

		// Edit type 0 with a query shows the query and a generic count; otherwise the filter name
		// and a count label chosen by fCellType.
		if (fSearchEditType == 0 && aQuery != null) {
			if (aQuery != null) {
				fResultTextCountKewordView.setVisibility(View.VISIBLE);
				fResultTextCountKewordView.setText(aQuery + " ");
			}

			StringBuffer searchResultCount = new StringBuffer();
			searchResultCount.append(getResources().getString(R.string.result_result)).append(" ");
			searchResultCount.append(getResources().getQuantityString(R.plurals.result_result_plural, aTotalCount, String.format("%,d", aTotalCount)));

			fResultTextCountNumberView.setText(searchResultCount.toString());
		} else {

			if (idxKey != null) {

				// idxKey is looked up as a local number in the ChunkDataManager metadata and that
				// node's name becomes the filter text; a null idxKey shows the all-complex string.
				String name = ChunkDataManager.getInstance().getMetadata().getNodeByLocalNum(idxKey).getName().toString();
				fFilterText.setText(name);

			} else {
				fFilterText.setText(getResources().getString(R.string.searchresult_allcomplex));
			}

			StringBuffer searchResultCount = new StringBuffer();
			if (fCellType == SearchResultType.MAIN_FACILITY) {
				searchResultCount.append(getResources().getString(R.string.result_clxresult)).append(" ");
			} else if (fCellType == SearchResultType.MAIN_PLACE) {
				searchResultCount.append(getResources().getString(R.string.result_poiresult)).append(" ");
			} else {
				searchResultCount.append(getResources().getString(R.string.result_result)).append(" ");
			}

			searchResultCount.append(getResources().getQuantityString(R.plurals.result_result_plural, aTotalCount, String.format("%,d", aTotalCount)));

			fResultTextCountNumberView.setText(searchResultCount.toString());
		}
	}

	public void setSearchEditType(int searchEditType) {
		fSearchEditType = searchEditType;
	}

	@Override
	public void onTapCell(SearchResultListContentViewCell aSearchResultListContentViewCell) {
		// Forwards the model held by the tapped cell.
		fEventListener.onTapSearchResultCell(this, aSearchResultListContentViewCell.getLocalSearchModel());
	}

	public void setSelectionFromTop(int index, int y) {
		// The index is a ListView position, in which the header view counts as position 0.
		fListView.setSelectionFromTop(index, y);
	}

	public void showMoreLoadingFooterCell() {
		// Built once at 60dp height and reused; the parent check keeps repeated calls from adding
		// the footer twice.
		if (fMoreLoadingFooterCell == null) {
			fMoreLoadingFooterCell = new MoreLoadingFooterCell(getContext());
			fMoreLoadingFooterCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UIUtil.pxFromDp(60f)));
		}
		if (fMoreLoadingFooterCell.getParent() == null) {
			fListView.addFooterView(fMoreLoadingFooterCell);
		}
	}

	public void hideMoreLoadingFooterCell() {
		// Removal keeps the instance, so the next show call re-adds the same footer.
		if (fMoreLoadingFooterCell != null) {
			fListView.removeFooterView(fMoreLoadingFooterCell);
		}
	}
}
