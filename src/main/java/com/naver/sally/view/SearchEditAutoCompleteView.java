/*
 * Autocomplete suggestion list shown under a search field. setAutoCompleteModel swaps in
 * suggestions and makes the list visible only when the model and its item list are both non-null.
 * setWriteText supplies the typed text handed to each cell for coloring. Each row stores its query
 * TextView as the row tag and the suggestion string as that TextView's tag; onClick follows those
 * tags to recover the tapped query. Every touch is reported as onScroll before normal dispatch, so
 * the event listener must be set before the list is touched.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.sally.model.AutoCompleteModel;
import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class SearchEditAutoCompleteView extends ListView implements View.OnClickListener {

	public static final String TAG = SearchEditAutoCompleteView.class.getSimpleName();

	private SearchEditAutoCompleteViewEventListener eventListener;
	private Adapter fAdatper;
	private AutoCompleteModel fAutoCompleteModel;
	private String fWriteText;
	private View fHeaderView;

	public interface SearchEditAutoCompleteViewEventListener {
		public void onTapCell(SearchEditAutoCompleteView searchAutoCompleteView, String query);
		public void onScroll(SearchEditAutoCompleteView searchAutoCompleteView);
	}

	public void setEventListener(SearchEditAutoCompleteViewEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setWriteText(String query) {
		fWriteText = query;
	}

	public SearchEditAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initContentView();
	}

	public SearchEditAutoCompleteView(Context context) {
		super(context);

		initContentView();
	}

	private void initContentView() {
		
		// A fully transparent cache color hint avoids a solid fill behind rows while scrolling.
		setCacheColorHint(0x000000);
		setDividerHeight(0);
		setDivider(null);

		// The header is added before setAdapter, which older ListView versions require.
		fHeaderView = inflate(getContext(), R.layout.search_edit_auto_complete_header, null);
		removeHeaderView(fHeaderView);
		addHeaderView(fHeaderView);
		
		fAdatper = new Adapter();
		setAdapter(fAdatper);
	}

	public void setAutoCompleteModel(AutoCompleteModel autoCompleteModel) {

		this.fAutoCompleteModel = autoCompleteModel;
		
		// An empty but non-null item list still shows the list, with only the header.
		if(fAutoCompleteModel !=null&&fAutoCompleteModel.getItems() !=null){
			setVisibility(View.VISIBLE);
		}
		else{
			setVisibility(View.GONE);
		}

		fAdatper.notifyDataSetChanged();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Fires for every touch event, including plain taps, not only scrolls. The event still
		// reaches the list afterwards.
		eventListener.onScroll(this);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {

		// Reads the row tag (the query TextView), then that view's tag, which getView resets to
		// the suggestion string on every bind.
		eventListener.onTapCell(this, (String)((View)v.getTag()).getTag());
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Header rows are not counted, so position 0 in getView is the first suggestion.
			return (fAutoCompleteModel == null || fAutoCompleteModel.getItems() == null) ? 0 : fAutoCompleteModel.getItems().size();
		}

		@Override
		public String getItem(int position) {

			return fAutoCompleteModel.getItems().get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView query;
			View layout;
			View bottomBox;

			View view = convertView;

			if (view == null) {

				view = inflate(getContext(), R.layout.search_edit_auto_complete_cell, null);

				query = (TextView)view.findViewById(R.id.TextView_SearchEditAutoCompleteCell_query);

				// The query TextView is cached as the row tag so recycled rows skip that lookup.
				// layout and bottomBox are still looked up on every bind.
				view.setTag(query);
				view.setOnClickListener(SearchEditAutoCompleteView.this);
			}

			query = (TextView)view.getTag();
			layout = view.findViewById(R.id.Layout_SearchEditAutoCompleteCell);
			bottomBox = view.findViewById(R.id.View_SearchEditAutoCompleteCell_bottomBox);

			String autoCompleteQuery = getItem(position);
			query.setText(autoCompleteQuery);
			// Sets the plain text first, then passes the suggestion, fWriteText and the highlight
			// color to UIUtil.SetTextViewChangePartialColor.
			UIUtil.SetTextViewChangePartialColor(query, autoCompleteQuery, fWriteText, 0xff4188f0);

			query.setTag(autoCompleteQuery);

			// search list가 하나씩만 있는지 여러개가 있는지에 따른 backkground 처리, 최하단에 들어갈 로고박스아래여백 그림 설정
			if (position == 0) {

				// A single row is both first and last and gets the all-round background; otherwise
				// the first row gets the top background.
				if (position == getCount() - 1) {
					layout.setBackgroundResource(R.drawable.indoormap_search_list_bg_all);
				}
				else {
					layout.setBackgroundResource(R.drawable.indoormap_search_list_bg_top);
				}
				bottomBox.setVisibility(View.GONE);
			}
			else if (position == getCount() - 1) {

				// The bottom box shows only on the last of two or more rows, since a single row
				// takes the first branch. E.g. with 3 rows: top, middle, then bottom with the box.
				bottomBox.setVisibility(View.VISIBLE);
				layout.setBackgroundResource(R.drawable.indoormap_search_list_bg_bottom);
			}
			else {

				bottomBox.setVisibility(View.GONE);
				layout.setBackgroundResource(R.drawable.indoormap_search_list_bg_middle);
			}

			return view;
		}
	}
}
