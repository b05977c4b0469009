/*
 * Lets the user narrow search results to one area and returns that area's local number under
 * "searchCode" with result code 1, or null for the all-areas row. onCreate builds one group view
 * per SearchFilterGroup from the intent through setModels and createView, and indexes each item
 * row by local number in fViewIndex. selectItem then marks the row matching the incoming code and
 * stores it as the result, and a posted runnable scrolls that row into view. Tapping an area row
 * or the all-areas row calls selectItem and closes with a slide-out animation.
 */
package com.naver.sally.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.Metadata;
import com.naver.sally.ga.GA;
import com.naver.sally.model.SearchFilterGroup;
import com.naver.sally.model.SearchFilterItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.linecorp.LINEMAPS.dev.R;

public class SearchFilterActivity extends Activity implements View.OnClickListener {

	private View fScrollView;
	private List<SearchFilterGroup> fGroups;
	/**
	 * Maps a local number to its clickable row; createView fills it and selectItem reads it. A
	 * repeated local number keeps the last row.
	 */
	private final Map<String, View> fViewIndex = new HashMap<String, View>();
	private LinearLayout fContainer;
	private View fTotalItem;
	private TextView fTotalCount;
	private TextView fTotalItemCount;
	private View fTotalCheck;
	/**
	 * The marked row: fTotalItem for all areas, or null when the code matches no row.
	 */
	private View fLastItemView;
	private SearchFilterGroup fTotalModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_filter);

		fTotalItem = findViewById(R.id.item);
		fTotalCount = (TextView)findViewById(R.id.total_count);
		fTotalItemCount = (TextView)findViewById(R.id.total_item_count);
		fTotalCheck = findViewById(R.id.check);
		fTotalItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null code marks the all-areas row and returns null as the filter.
				selectItem(null);
				onBackPressed();
			}
		});

		fScrollView = findViewById(R.id.scrollView);
		fContainer = (LinearLayout)findViewById(R.id.container);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Intent intent = getIntent();

		String selectedLocalNum = intent.getStringExtra("searchCode");
		setModels(intent.<SearchFilterGroup>getParcelableArrayListExtra("searchFilterGroups"));
		// This call also sets the result, so backing out returns the incoming code unchanged.
		selectItem(selectedLocalNum);
		// Posted so it runs after layout, when the getTop values are known.
		fScrollView.post(new Runnable() {
			@Override
			public void run() {
				if(fLastItemView != null && fLastItemView != fTotalItem) {
					ViewGroup itemParent = (ViewGroup) fLastItemView.getParent();
					ViewGroup itemParentParent = (ViewGroup) itemParent.getParent();
					// Adds the row's top to those of its two enclosing view groups to get its
					// offset within the scrolled content.
					fScrollView.scrollTo(0, itemParentParent.getTop() + itemParent.getTop() + fLastItemView.getTop());
				}
			}
		});
	}

	@Override
	public final void onStart() {
		super.onStart();
		GA.sendView(this);
	}

	/**
	 * Example: groups with 3 and 2 items and counts 40 and 10 show "(5)" areas and 50 results,
	 * with grouping separators for large numbers.
	 */
	private void setModels(List<SearchFilterGroup> groups) {
		fGroups = groups;
		fContainer.removeAllViews();
		fViewIndex.clear();

		int totalCount = 0;
		int totalComplexCount = 0;
		for(SearchFilterGroup group : groups) {
			totalCount += group.getCount();
			totalComplexCount += group.getItems().size();
			fContainer.addView(createView(group));
		}
		Resources res = getResources();
		fTotalItemCount.setText(res.getQuantityString(R.plurals.result_result_plural, totalCount, String.format("%,d", totalCount)));
		fTotalCount.setText(res.getString(R.string.searchresult_filters_allarea) + String.format(" (%,d)", totalComplexCount));
	}

	private void selectItem(String localNum) {
		Intent i = new Intent();
		i.putExtra("searchCode", localNum);
		setResult(/*결과를 전달*/1, i);

		// The old row is unmarked first so that only one check mark is shown.
		if(fLastItemView != null) {
			fLastItemView.setSelected(false);
			fLastItemView.findViewById(R.id.check).setVisibility(View.GONE);
		}

		if(localNum == null) {
			fLastItemView = fTotalItem;
		} else {
			fLastItemView = fViewIndex.get(localNum);
		}

		// An unknown code leaves no row marked, but the result still carries that code.
		if (fLastItemView != null) {
			fLastItemView.setSelected(true);
			View v = fLastItemView.findViewById(R.id.check);
			v.setVisibility(View.VISIBLE);
		}
	}

	private View createView(SearchFilterGroup group) {
		View view = View.inflate(this, R.layout.search_filter_group, null);
		Resources res = getResources();
		TextView title = (TextView)view.findViewById(R.id.townTitle);
		// The town name followed by how many areas it holds.
		title.setText(group.getTownNode().getName().toString() + String.format(" (%,d)", group.getItems().size()));

		LinearLayout items = (LinearLayout)view.findViewById(R.id.items);

		items.removeAllViews();

		Metadata meta = ChunkDataManager.getInstance().getMetadata();

		for(SearchFilterItem filter : group.getItems()) {
			View root;
			root = View.inflate(this, R.layout.search_filter_item, null);
			View container = root.findViewById(R.id.item);
			fViewIndex.put(filter.getLocalNum(), container);
			container.setTag(filter);
			container.setOnClickListener(this);

			TextView tv;
			tv = (TextView)root.findViewById(R.id.complexName);
			tv.setText(meta.getNodeByLocalNum(filter.getLocalNum()).getName().toFullNameString());
			tv = (TextView)root.findViewById(R.id.count);

			tv.setText(res.getQuantityString(R.plurals.result_result_plural, filter.getCount(), String.valueOf(filter.getCount())));

			TextView distance = (TextView)root.findViewById(R.id.distance_meter);
			View bar = root.findViewById(R.id.bar);
			double dist = filter.getDistance();
			// Distance shows only when known and at most 50,000: 0 or less gives "0m", under 1000
			// gives whole meters cut down (999.9 gives "999m"), and larger values give km with one
			// decimal (1234 gives "1.2km").
			if(!Double.isNaN(dist) && dist <= 50000f) {
				String txt;
				if(dist <= 0) {
					txt = "0m";
				} else if(dist < 1000) {
					txt = String.format("%dm", (int)dist);
				} else {
					txt = String.format("%,.1fkm", dist / 1000);
				}
				bar.setVisibility(View.VISIBLE);
				distance.setVisibility(View.VISIBLE);
				distance.setText(txt);
			} else {
				distance.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
			}

			items.addView(root);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		// Only area rows carry a SearchFilterItem tag; the all-areas row has its own listener.
		if(obj != null && obj instanceof SearchFilterItem) {
			SearchFilterItem sfi = (SearchFilterItem)obj;
			selectItem(sfi.getLocalNum());
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// The exit animation is set right after finishing so it replaces the default transition.
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_push_default, R.anim.push_out_bottom);
	}

}
