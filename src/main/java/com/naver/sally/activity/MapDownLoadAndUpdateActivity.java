/*
 * Lists the cities from the chunk metadata in an expandable list, with each city's children shown
 * as town rows, and downloads missing or invalidated group data in a background task behind a
 * progress dialog. initData sorts city ids into a download set and an update set, and the adapter
 * reads these sets to choose which button each city row shows. After the dialog closes, refresh
 * records download history and then rebuilds the sets. Tapping a town opens MainGridActivity for
 * that town and closes this screen. Each resume saves the current metadata version as confirmed.
 */
package com.naver.sally.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.naver.map.model.CityNode;
import com.naver.map.model.GroupNode;
import com.naver.map.model.TownNode;
import com.naver.map.util.ProgressMonitor;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.dialog.DownloadProgressDialog;
import com.naver.sally.dialog.DownloadProgressDialog.DownloadProgressDialogEventListener;
import com.naver.sally.ga.GA;
import com.naver.sally.preference.LineMapPreferences;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.FacilityDataManager;
import com.naver.sally.util.UIUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import jp.linecorp.LINEMAPS.dev.R;

/**
 * The activity is its own click and group listener: onClick dispatches on the clicked view's id,
 * so the row buttons, the back and update-all layouts, and the town rows all reach it.
 */
public class MapDownLoadAndUpdateActivity extends BaseActivity implements OnClickListener, OnGroupExpandListener,
		OnGroupClickListener, OnGroupCollapseListener {

	// controls
	private LinearLayout fLinearLayoutTopLayer;
	private LinearLayout fLinearLayoutUpdateAll;
	private LinearLayout fLinearLayoutBackKey;
	private ExpandableListView fExpandableListView;
	private Adapter fAdapter;
	private DownloadProgressDialog fDownloadProgressDialog;

	// datas
	private List<CityNode> fCityNodes;
	/**
	 * Ids of cities that need no fresh download but have at least one invalidated group; initData
	 * keeps this set disjoint from needToDownloadCitySet.
	 */
	Set<String> needToUpdateCitySet = new HashSet<String>();
	/**
	 * Ids of cities with no download history and at least one absent group node.
	 */
	Set<String> needToDownloadCitySet = new HashSet<String>();
	private int fPreviousGroupPosition = -1;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check chunk data
		if (!checkChunkData()) {
			finish();
			return;
		}
		// The adapter must exist before initContentView attaches it, and initData must run first
		// because initContentView reads needToUpdateCitySet to decide on the update-all control.
		fAdapter = new Adapter();
		initData();
		initContentView();
		fDownloadProgressDialog = new DownloadProgressDialog(this);
		// Every dismissal refreshes the list, but only a back press or the cancel path cancels the
		// task that download() registered with the dialog in onPreExecute.
		fDownloadProgressDialog.setEventListener(new DownloadProgressDialogEventListener() {

			@Override
			public void onDismiss(final DownloadProgressDialog dialog, boolean causeBackPress) {
				if (causeBackPress) {
					fDownloadProgressDialog.getAsyncTask().cancel(true);
				}
				refresh();
			}

			@Override
			public void onCancle() {
				fDownloadProgressDialog.getAsyncTask().cancel(true);
				refresh();
			}
		});
	}

	@Override
	public final void onStart() {
		super.onStart();

		GA.sendView(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 메타 버전 동기화.
		updateCheckedMetaDataVersion();
	}

	private void updateCheckedMetaDataVersion() {
		// A null version leaves the stored confirmed version unchanged.
		String version = FacilityDataManager.getCurrentMetaDataVersion();
		if (version != null) {
			LineMapPreferences.setConfirmMetaDataVersion(version);
		}
	}

	private void initContentView() {
		setContentView(R.layout.map_download_update_activity);

		fLinearLayoutTopLayer = (LinearLayout) findViewById(R.id.LinearLayout_map_download_update_activity_top_layer);

		fLinearLayoutUpdateAll = (LinearLayout) findViewById(R.id.LinearLayout_map_download_update_activity_update_all);
		fLinearLayoutUpdateAll.setOnClickListener(this);

		fLinearLayoutBackKey = (LinearLayout) findViewById(R.id.LinearLayout_map_download_update_activity_back);
		fLinearLayoutBackKey.setOnClickListener(this);

		fExpandableListView = (ExpandableListView) findViewById(R.id.ExpandableListView_map_download_update_activity);
		fExpandableListView.setAdapter(fAdapter);
		fExpandableListView.setSelector(android.R.color.transparent);
		fExpandableListView.setDividerHeight(0);
		fExpandableListView.setGroupIndicator(null);
		fExpandableListView.setClickable(true);
		fExpandableListView.setOnGroupExpandListener(this);
		fExpandableListView.setOnGroupClickListener(this);
		fExpandableListView.setOnGroupCollapseListener(this);
		fExpandableListView.setSmoothScrollbarEnabled(false);

		// Only ever made visible here; when no city needs an update, the layout's own default
		// visibility stays in effect.
		if (needToUpdateCitySet.size() > 0) {
			fLinearLayoutUpdateAll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Example: a city with no download history and one absent group goes into the download set; a
	 * city with history and one invalidated group goes into the update set; any other city goes
	 * into neither and gets the up-to-date button. Without a ChunkDataManager, fCityNodes and both
	 * sets keep their previous contents.
	 */
	private void initData() {
		ChunkDataManager cdm = ChunkDataManager.getInstance();
		if (cdm != null) {
			fCityNodes = cdm.getMetadata().getCityNodes();

			needToDownloadCitySet.clear();
			needToUpdateCitySet.clear();
			for (CityNode cityNode : fCityNodes) {
				String cityId = cityNode.getId();
				boolean needToDownload = false;
				if (LineMapPreferences.hasDownloadHistory(cityId) == false
						&& cdm.getMetadata().hasAbsentGroupNodesInCity(cityId)) {
					needToDownload = true;
					needToDownloadCitySet.add(cityId);
				}

				// The update check is skipped for download cities, so a city can be in at most one
				// set and the row shows at most one action.
				if (needToDownload == false) {
					List<GroupNode> groupNodes = cdm.getMetadata().getGroupNodesInCity(cityId);
					for (GroupNode groupNode : groupNodes) {
						if (cdm.isInvalidated(groupNode.getId())) {
							needToUpdateCitySet.add(cityId);
							// One invalidated group is enough to mark the city, so the remaining
							// groups are not checked.
							break;
						}
					}
				}
			}
		}
	}

	private void refresh() {
		// History is recorded before initData runs, so a city that the finished task fully
		// downloaded is no longer classed as needing a download.
		initDownloadHistory();
		initData();
		fAdapter.notifyDataSetChanged();

		// all update 체크.
		if (needToUpdateCitySet.size() > 0) {
			fLinearLayoutUpdateAll.setVisibility(View.VISIBLE);
		} else {
			fLinearLayoutUpdateAll.setVisibility(View.GONE);
		}
	}

	private void initDownloadHistory() {
		ChunkDataManager cdm = ChunkDataManager.getInstance();
		if (cdm != null) {
			List<CityNode> cityNodes = cdm.getMetadata().getCityNodes();
			for (CityNode cityNode : cityNodes) {
				String cityId = cityNode.getId();

				// A city counts as downloaded once none of its groups is absent. History is only
				// added here and is never removed.
				if (cdm.getMetadata().hasAbsentGroupNodesInCity(cityId) == false) {
					LineMapPreferences.setDownloadHistoryCity(cityId);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both the update and download buttons go through downloadCity. Their tag is the row's
			// CellHolder, whose fCityNode is rebound every time the row is drawn, so the tag
			// points at the city currently shown.
			case R.id.Button_map_download_update_parent_update: {
				CellHolder tag = (CellHolder) v.getTag();
				downloadCity(tag);
				break;
			}

			case R.id.Button_map_download_update_parent_download: {
				CellHolder tag = (CellHolder) v.getTag();
				downloadCity(tag);
				break;
			}

			case R.id.LinearLayout_map_download_update_activity_back:
				back();
				break;

			case R.id.LinearLayout_map_download_update_activity_update_all:
				updateAll();
				break;

			// Town rows are tagged with their TownNode in getChildView.
			case R.id.LinearLayout_download_child_view:
				searchTown(v.getTag());
				break;
		}
	}

	private void searchTown(Object tag) {
		if (tag == null) {
			return;
		}

		if (tag instanceof TownNode) {
			// 타운의 경우
			TownNode townNode = (TownNode) tag;
			String townId = townNode.getId();
			String townName = townNode.getName().toString();

			Intent intent = new Intent(this, MainGridActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing MainGridActivity in the task and drops
			// the activities above it; this screen then finishes itself.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("mainTownId", townId);
			intent.putExtra("mainTownName", townName);
			startActivity(intent);

			finish();
		}
	}

	private void back() {
		finish();
	}

	/**
	 * Collects every invalidated group, across all cities that have download history, into a
	 * single task. When the list is empty, no task or dialog is started.
	 */
	private void updateAll() {
		ChunkDataManager cdm = ChunkDataManager.getInstance();

		// 모든 invalidate group에 대해서
		if (cdm != null) {
			List<GroupNode> groupNodes = new ArrayList<GroupNode>();
			for (GroupNode groupNode : cdm.getMetadata().getGroupNodes()) {
				// A group's parent's parent is its city, whose id is the key used for download
				// history.
				String cityId = groupNode.getParent().getParent().getId();

				// 한 번 이상 다운해 받은 적이 있고, invalidate된 데이터 일 경우
				if (LineMapPreferences.hasDownloadHistory(cityId) && cdm.isInvalidated(groupNode.getId())) {
					groupNodes.add(groupNode);
				}
			}

			// 한개 이상일 경우 다운로드 수행.
			if (groupNodes.size() > 0) {
				// 다운로드
				download(groupNodes.toArray(new GroupNode[groupNodes.size()]));
			}
		}
	}

	/**
	 * Both buttons ask for only the city's invalidated groups. An empty result still starts a task
	 * and shows the dialog.
	 */
	private void downloadCity(CellHolder tag) {
		ChunkDataManager cdm = ChunkDataManager.getInstance();
		if (cdm != null) {
			CityNode cityNode = tag.fCityNode;
			List<GroupNode> groupNodes = cdm.getMetadata().getInvalidatedGroupNodesInCity(cityNode.getId());
			// 다운로드
			download(groupNodes.toArray(new GroupNode[groupNodes.size()]));
		}
	}

	private void download(final GroupNode[] groupNodes) {
		// Runs on the thread pool executor. Each call builds a new task and registers it with the
		// shared dialog, replacing any earlier one.
		new AsyncTask<GroupNode, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				fDownloadProgressDialog.setAsyncTask(this);
				fDownloadProgressDialog.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				fDownloadProgressDialog.dismiss();

				// A cancelled task shows nothing, and a false result shows the network message. A
				// true result needs no action here.
				if (fDownloadProgressDialog.getAsyncTask().isCancelled()) {
					return;
				} else if (result != null && !result) {
					showMessageInCaseOfException(getResources().getString(R.string.popup_network),
							fLinearLayoutTopLayer);
					return;
				}
			}

			@Override
			protected void onProgressUpdate(final Integer... values) {
				Integer percent = values[0];
				if (percent != null) {
					fDownloadProgressDialog.progress(percent);
				}
			}

			@Override
			protected Boolean doInBackground(final GroupNode[] nodes) {
				// The sum of all data sizes is the denominator for the progress percentage.
				final AtomicLong totalSize = new AtomicLong();
				for (GroupNode groupNode : nodes) {
					totalSize.addAndGet(groupNode.getDataSize());
				}

				ProgressMonitor pm = new ProgressMonitor() {

					@Override
					public void work(int work) {
						super.work(work);
						Integer[] integers = new Integer[1];
						// Example: 2,500 of 10,000 bytes done gives 25. The result is clamped to 0
						// through 100. If the total is zero, the division gives NaN or infinity,
						// which the clamp and int cast turn into 0 or 100.
						integers[0] = (int) Math.max(0, Math.min(100, (((float) this.getProgress() / totalSize.get()) * 100)));
						publishProgress(integers);
					}
				};

				ChunkDataManager cdm = ChunkDataManager.getInstance();
				// The same monitor is passed for every group, so its progress is measured against
				// the total of all groups.
				for (GroupNode node : nodes) {
					try {
						// Cancellation is checked only before each group starts; a group already
						// downloading is not stopped by this check.
						if (isCancelled()) {
							break;
						}
						cdm.downloadGroupData(cdm.getMetadata(), node.getId(), pm);
					} catch (InterruptedIOException e) {
						break;
					} catch (IOException e) {
						return false;
					}
				}
				return true;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groupNodes);

	}

	@Override
	public void onGroupExpand(int groupPosition) {
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Expanding and collapsing are done here, and returning true stops the list from toggling
		// the group a second time. The expand call passes false, so there is no animation.
		if (v != null) {
			TextView view = (TextView) v.findViewById(R.id.TextView_map_download_update_parent_city);
			if(view != null) {
				view.setSelected(true);
			}
		}

		if (parent.isGroupExpanded(groupPosition)) {
			parent.collapseGroup(groupPosition);
		} else {
			parent.expandGroup(groupPosition, false);
		}

		return true;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		View v = fExpandableListView.getChildAt(groupPosition);
		if (v != null) {
			TextView view = (TextView) v.findViewById(R.id.TextView_map_download_update_parent_city);
			if(view != null) {
				view.setSelected(false);
			}
		}
	}

	/**
	 * Holds the views of a city row so they are looked up once per inflated view. fCityNode is
	 * reassigned on every bind.
	 */
	class CellHolder {
		public TextView fTitleView;
		public Button fNewestButton;
		public Button fUpdateButton;
		public Button fDownloadButton;
		public CityNode fCityNode;
	}

	/**
	 * Groups are the city nodes and children are each city's children, read as TownNode. All ids
	 * are 0 and are reported as unstable.
	 */
	public class Adapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// A null or empty city list yields zero groups, so the other lookups are not called
			// against it.
			if ((fCityNodes != null && fCityNodes.size() > 0)) {
				return fCityNodes.size();
			}

			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			CityNode cityNode = fCityNodes.get(groupPosition);
			return cityNode.getChildren().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return fCityNodes.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return fCityNodes.get(groupPosition).getChildren().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = convertView;

			// Listeners and tags are set only when a view is first inflated, because recycled
			// views keep them.
			if (view == null) {
				CellHolder holder = new CellHolder();
				view = View.inflate(MapDownLoadAndUpdateActivity.this, R.layout.download_update_cell_view, null);
				holder.fTitleView = (TextView) view.findViewById(R.id.TextView_map_download_update_parent_city);
				// Non-focusable title and buttons leave the group row able to receive the group
				// click.
				holder.fTitleView.setFocusable(false);
				holder.fNewestButton = (Button) view.findViewById(R.id.Button_map_download_update_parent_newest);
				holder.fNewestButton.setFocusable(false);
				holder.fUpdateButton = (Button) view.findViewById(R.id.Button_map_download_update_parent_update);
				holder.fUpdateButton.setFocusable(false);
				holder.fUpdateButton.setOnClickListener(MapDownLoadAndUpdateActivity.this);
				holder.fUpdateButton.setTag(holder);
				holder.fDownloadButton = (Button) view.findViewById(R.id.Button_map_download_update_parent_download);
				holder.fDownloadButton.setFocusable(false);
				holder.fDownloadButton.setOnClickListener(MapDownLoadAndUpdateActivity.this);
				holder.fDownloadButton.setTag(holder);
				view.setTag(holder);
			}

			CellHolder holder = (CellHolder) view.getTag();
			holder.fCityNode = (CityNode) this.getGroup(groupPosition);

			// Update Button 표시 체크
			checkCityUpdateState(holder);

			holder.fTitleView.setText(holder.fCityNode.getName().toString());

			// 안보이는 border 처리하기.
			checkBottonLine(groupPosition, view);
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
								 ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = View.inflate(MapDownLoadAndUpdateActivity.this, R.layout.map_download_update_child_view, null);
				view.setOnClickListener(MapDownLoadAndUpdateActivity.this);
			}

			TownNode townNode = (TownNode) getChild(groupPosition, childPosition);
			view.setTag(townNode);

			// The count shown in brackets is the number of children of the metadata's node for
			// this town, for example "Name(3)".
			int count = ChunkDataManager.getInstance().getMetadata().getTownNode(townNode.getId()).getChildren()
					.size();

			String display = String.format("%s(%d)", townNode.getName().toString(), count);
			TextView textView = (TextView) view.findViewById(R.id.TextView_map_download_update_child_group);
			textView.setText(display);
			LinearLayout.LayoutParams params = (LayoutParams) textView.getLayoutParams();
			if (params != null) {
				// Only the first child gets the 18 dp top margin. The other branch resets the
				// margin because views are recycled between positions.
				if (childPosition == 0) {
					params.setMargins(0, UIUtil.pxFromDp(18.0F), 0, 0);
				} else {
					params.setMargins(0, 0, 0, 0);
				}

				textView.setLayoutParams(params);
			}

			View bottomLine = view.findViewById(R.id.View_map_download_update_child_last_bottom_line);
			// Only the city's last child shows the bottom line.
			if (isLastChild) {
				bottomLine.setVisibility(View.VISIBLE);
			} else {
				bottomLine.setVisibility(View.GONE);
			}

			return view;
		}

		private void checkBottonLine(int groupPosition, View view) {
			// 안보이는 border 처리하기.
			View lineView = view.findViewById(R.id.View_map_download_update_parent_line_nor);
			View bottomLineView = view.findViewById(R.id.View_map_download_update_parent_line_bottom);
			// The last group swaps its normal divider line for the bottom border.
			if (groupPosition + 1 == this.getGroupCount()) {
				lineView.setVisibility(View.GONE);
				bottomLineView.setVisibility(View.VISIBLE);
			} else {
				lineView.setVisibility(View.VISIBLE);
				bottomLineView.setVisibility(View.GONE);
			}
		}

		private void checkCityUpdateState(CellHolder holder) {
			String cityId = holder.fCityNode.getId();
			// The download set takes precedence over the update set, and exactly one of the three
			// buttons ends up visible.
			if (needToDownloadCitySet.contains(cityId)) {
				holder.fNewestButton.setVisibility(View.GONE);
				holder.fUpdateButton.setVisibility(View.GONE);
				holder.fDownloadButton.setVisibility(View.VISIBLE);
			} else if (needToUpdateCitySet.contains(cityId)) {
				holder.fNewestButton.setVisibility(View.GONE);
				holder.fUpdateButton.setVisibility(View.VISIBLE);
				holder.fDownloadButton.setVisibility(View.GONE);
			} else {
				holder.fNewestButton.setVisibility(View.VISIBLE);
				holder.fUpdateButton.setVisibility(View.GONE);
				holder.fDownloadButton.setVisibility(View.GONE);
			}
		}
	}
}
