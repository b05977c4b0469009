/*
 * Lists the map's cities on two swipeable tabs, one for downloading city data and one for updating
 * stale data, and runs those downloads behind a progress dialog. initData sorts each city from the
 * ChunkDataManager metadata into the to-download list when it has absent group nodes, and
 * otherwise into the to-update list when any of its group nodes is invalidated, so a city lands in
 * at most one list. The pager builds each tab page through createDownloadUpdateView, whose list
 * adapter reads those two shared lists. Row buttons and the per-tab all button collect group nodes
 * and pass them to download, which fetches them on a background task. When the dialog closes,
 * refresh recomputes the lists and rebuilds both pages and the tab titles.
 */
package com.naver.sally.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.map.model.CityNode;
import com.naver.map.model.GroupNode;
import com.naver.map.util.ProgressMonitor;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.dialog.DownloadProgressDialog;
import com.naver.sally.ga.GA;
import com.naver.sally.preference.LineMapPreferences;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.FacilityDataManager;
import com.naver.sally.util.UIUtil;
import com.naver.sally.view.PagerSlidingTabStrip;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import jp.linecorp.LINEMAPS.dev.R;

public class DownloadSwipeActivity extends BaseActivity
    implements
        View.OnClickListener
{
    /**
     * Selects what a page shows: the download tab lists every city and the update tab only cities
     * with invalidated data. It is also stored as the all button's tag, which tells downloadAll
     * what to gather.
     */
    public enum VIEWPAGESTATE {
        DOWNLOAD,
        UPDATE,
    }

    private ViewPager fViewPager;
   
    private PagerSlidingTabStrip fIndicator;

    /**
     * All cities from the metadata, set by initData; it stays null when no ChunkDataManager
     * instance exists.
     */
    private List<CityNode> fCityNodes;
    /**
     * Ids of cities that have no absent group node but at least one invalidated one; cleared and
     * rebuilt by initData.
     */
    private List<String> needToUpdateCityList = new ArrayList<String>();
    /**
     * Ids of cities with at least one absent group node; it decides which download-tab rows show a
     * download button and gives the download tab count.
     */
    private List<String> needToDownloadCityList = new ArrayList<String>();
    /**
     * Kept so refresh can notify the current page adapters; createDownloadUpdateView replaces them
     * each time a page is rebuilt.
     */
    private ViewPagerListAdapter fDownloadAdapter;
    private ViewPagerListAdapter fUpdateAdapter;
    
    /**
     * Back bar; it is also the anchor view passed to showMessageInCaseOfException for the network
     * error.
     */
    private LinearLayout fLinearLayoutTopLayer;
    
    /**
     * Shared by every download: each task registers itself here in onPreExecute, so the dialog's
     * listener can cancel it.
     */
    private DownloadProgressDialog fDownloadProgressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.download_swipe_activity);
        // The lists must be filled before the pager is set up, because the pages and tab titles
        // read them.
        initData();
        initContentView();
        
        // When checkChunkData returns false the screen closes and no progress dialog is created.
        if (checkChunkData() == false) {
            finish();
        }
        else {
            fDownloadProgressDialog = new DownloadProgressDialog(this);
            fDownloadProgressDialog.setEventListener(new DownloadProgressDialog.DownloadProgressDialogEventListener() {

                @Override
                public void onDismiss(DownloadProgressDialog progressDialog, boolean causeBackPress) {
                    // A back-press dismissal also cancels the running task. Either way the lists
                    // are rebuilt, so finished cities move between tabs.
                    if (causeBackPress)
                        fDownloadProgressDialog.getAsyncTask().cancel(true);
                    refresh();
                }

                @Override
                public void onCancle() {
                    fDownloadProgressDialog.getAsyncTask().cancel(true);
                    refresh();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the current metadata version as confirmed each time the screen is shown; a null
        // version leaves the stored value unchanged.
        updateCheckedMetaDataVersion();
    }
    
    private void initContentView() {
        fViewPager = (ViewPager)findViewById(R.id.ViewPager_download_activity);
        fViewPager.setAdapter(new ViewPagerAdapter());

        fIndicator = (PagerSlidingTabStrip) findViewById(R.id.PagerSlidingTabStrip_download_swipe_activity);
        fIndicator.setViewPager(fViewPager);
        fIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Position 0 is the download tab and 1 the update tab, matching
                // ViewPagerAdapter.instantiateItem.
                if (position == 0)
                {
                    GA.sendEvent("mapdata", "Setting_tab_change", "Tab_download");
                }
                else if (position == 1)
                {
                    GA.sendEvent("mapdata", "Setting_tab_change", "Tab_update");
                }
            }
        });
        
        fLinearLayoutTopLayer = (LinearLayout)findViewById(R.id.LinearLayout_download_swipe_activity_back);
        fLinearLayoutTopLayer.setOnClickListener(this);
    }
    
    private void initData() {
        ChunkDataManager cdm = ChunkDataManager.getInstance();
        
        // Without a ChunkDataManager instance nothing is recomputed, and both lists keep their
        // previous contents.
        if (cdm != null) {
            fCityNodes = cdm.getMetadata().getCityNodes();
            needToDownloadCityList.clear();
            needToUpdateCityList.clear();

            for (CityNode cityNode : fCityNodes) {
                String cityId = cityNode.getId();
                boolean needToDownload = false;
                // A city with any absent group node counts as needing download and is never also
                // listed for update, even if some of its groups are invalidated.
                if (cdm.getMetadata().hasAbsentGroupNodesInCity(cityId)) {
                    needToDownload = true;
                    needToDownloadCityList.add(cityId);
                }
                
                if (!needToDownload) {
                    List<GroupNode> groupNodes = cdm.getMetadata().getGroupNodesInCity(cityId);
                    for (GroupNode groupNode : groupNodes) {
                        if (cdm.isInvalidated(groupNode.getId())) {
                            needToUpdateCityList.add(cityId);
                            // One invalidated group is enough; the break keeps the city from being
                            // added once for each invalidated group.
                            break;
                        }
                    }
                }
            }
        }
    }

    private void updateCheckedMetaDataVersion() {
        String version = FacilityDataManager.getCurrentMetaDataVersion();
        if (version != null) {
            LineMapPreferences.setConfirmMetaDataVersion(version);;
        }
    }
    
    /**
     * Records fully downloaded cities, recomputes both lists, then notifies the adapters so rows,
     * buttons and tab counts reflect the new state.
     */
    private void refresh() {
        initDownloadHistory();
        initData();
        
        if (fDownloadAdapter != null) {
            fDownloadAdapter.notifyDataSetChanged();
        }
        if (fUpdateAdapter != null) {
            fUpdateAdapter.notifyDataSetChanged();
        }
        
        // ViewPagerAdapter.getItemPosition returns POSITION_NONE, so this makes the pager drop and
        // re-create both pages, which rebuilds their all buttons; the tab strip then redraws the
        // titles with the new counts.
        fViewPager.getAdapter().notifyDataSetChanged();
        fIndicator.notifyDataSetChanged();
    }

    private void initDownloadHistory() {
        ChunkDataManager cdm = ChunkDataManager.getInstance();
        if (cdm != null) {
            List<CityNode> cityNodes = cdm.getMetadata().getCityNodes();
            for (CityNode cityNode : cityNodes) {
                String cityId = cityNode.getId();
                // Each city with no absent group node is written to the download history; this
                // runs for every such city on each refresh.
                if (!cdm.getMetadata().hasAbsentGroupNodesInCity(cityId)) {
                    LineMapPreferences.setDownloadHistoryCity(cityId);
                }
                
            }
        }
    }

    /**
     * Builds one tab page and saves its adapter in the matching field for refresh. The all button
     * gets its state as tag only when its list is non-empty. Otherwise the download tab disables
     * the button, while the update tab hides the button row and the list and shows the no-update
     * text instead.
     */
    public View createDownloadUpdateView(VIEWPAGESTATE download) {
        
        View view = View.inflate(this, R.layout.map_download_update_view, null);

        ListView listView = (ListView)view.findViewById(R.id.ListView_download_swipe_activity);
        View downloadAllView = view.findViewById(R.id.LinearLayout_map_download_updaaate_view_all_download);
        Button downAllBtn = (Button)view.findViewById(R.id.Button_map_download_all);
        TextView noMoreUpdateText = (TextView)view.findViewById(R.id.TextView_map_download_update_no_more_update);
        
        downAllBtn.setOnClickListener(this);
        
        ViewPagerListAdapter adapter = new ViewPagerListAdapter(download);
        if (download == VIEWPAGESTATE.DOWNLOAD) {
            fDownloadAdapter = adapter;

            if (needToDownloadCityList.size() > 0) {
                downAllBtn.setTag(VIEWPAGESTATE.DOWNLOAD);
                downAllBtn.setText(getResources().getString(R.string.setting_btn_downall));
            }
            else {
                downAllBtn.setEnabled(false);
            }
        }
        else {
            fUpdateAdapter = adapter;

            if (needToUpdateCityList.size() > 0) {
                downAllBtn.setTag(VIEWPAGESTATE.UPDATE);
                downAllBtn.setText(getResources().getString(R.string.btn_updateall));
            }
            else {
                // Stop Update
                downloadAllView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                noMoreUpdateText.setVisibility(View.VISIBLE);
            }
        }
        listView.setAdapter(adapter);
                
        return view;
    }
    
    /**
     * Row view cache, stored as the row's tag and also as the tag of its update and download
     * buttons, so onClick can read fCityId of the tapped row.
     */
    private class CellHolder {
        TextView fTitleView;
        TextView fCountView;
        View fBottomLineView;
        View fDividerLineView;
        String fCityId;
        Button fUpdateButton;
        Button fDownloadButton;
        Button fNewestButton;
    }

    private class ViewPagerListAdapter extends BaseAdapter {
        private VIEWPAGESTATE state;

        public ViewPagerListAdapter(VIEWPAGESTATE state) {
            this.state = state;
        }

        @Override
        public int getCount()
        {
            // The download tab counts every city in fCityNodes; the update tab counts only
            // needToUpdateCityList, and an empty update list gives 0 rows.
            int count = 0;
            if (state == VIEWPAGESTATE.UPDATE && !needToUpdateCityList.isEmpty())
                count = needToUpdateCityList.size();
            else if (state == VIEWPAGESTATE.DOWNLOAD)
                count = fCityNodes.size();
            return count;
        }

        @Override
        public Object getItem(int position)
        {
            Object retVal = null;
            // Rows map to city id strings: the update tab reads its list, and the download tab
            // takes getCityId from the city node at that position.
            if (state == VIEWPAGESTATE.UPDATE && !needToUpdateCityList.isEmpty())
                retVal = needToUpdateCityList.get(position);
            else if (state == VIEWPAGESTATE.DOWNLOAD && !fCityNodes.isEmpty())
                retVal = fCityNodes.get(position).getCityId();
            return retVal;
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // The holder and its listeners are set up only when a new row is inflated; recycled
            // rows reuse them, and only fCityId and the visibilities change below.
            if (view == null) {
                CellHolder holder = new CellHolder();
                view = View.inflate(DownloadSwipeActivity.this, R.layout.download_update_cell_view, null);
                holder.fTitleView = (TextView) view.findViewById(R.id.TextView_map_download_update_parent_city);
                // Children are made non-focusable because focusable children in a ListView row
                // take focus away from the row.
                holder.fTitleView.setFocusable(false);
                holder.fCountView = (TextView) view.findViewById(R.id.TextView_download_update_cell_count);
                holder.fCountView.setFocusable(false);
                holder.fNewestButton = (Button) view.findViewById(R.id.Button_map_download_update_parent_newest);
                holder.fNewestButton.setFocusable(false);
                holder.fUpdateButton = (Button) view.findViewById(R.id.Button_map_download_update_parent_update);
                holder.fUpdateButton.setFocusable(false);
                holder.fUpdateButton.setOnClickListener(DownloadSwipeActivity.this);
                holder.fUpdateButton.setTag(holder);
                holder.fDownloadButton = (Button) view.findViewById(R.id.Button_map_download_update_parent_download);
                holder.fDownloadButton.setFocusable(false);
                holder.fDownloadButton.setOnClickListener(DownloadSwipeActivity.this);
                holder.fDownloadButton.setTag(holder);
                holder.fBottomLineView = view.findViewById(R.id.View_map_download_update_parent_line_nor);
                holder.fDividerLineView = view.findViewById(R.id.View_map_download_update_parent_line_bottom);
                view.setTag(holder);
            }

            CellHolder holder = (CellHolder) view.getTag();
            holder.fCityId = (String) getItem(position);
            // On the download tab a city still in needToDownloadCityList shows the download button
            // and any other city shows the newest marker; on the update tab every row shows the
            // update button.
            if (state == VIEWPAGESTATE.DOWNLOAD) {
                if (needToDownloadCityList.contains(holder.fCityId)) {
                    holder.fDownloadButton.setVisibility(View.VISIBLE);
                    holder.fUpdateButton.setVisibility(View.GONE);
                    holder.fNewestButton.setVisibility(View.GONE);                    
                }
                else {
                    holder.fNewestButton.setVisibility(View.VISIBLE);
                    holder.fDownloadButton.setVisibility(View.GONE);
                    holder.fUpdateButton.setVisibility(View.GONE);                 
                }
            }
            else {
                holder.fUpdateButton.setVisibility(View.VISIBLE);
                holder.fDownloadButton.setVisibility(View.GONE);
                holder.fNewestButton.setVisibility(View.GONE);
            }
            
            // The last row draws the bottom line instead of the divider: with 3 rows, position 2
            // gives 2 + 1 == 3 and gets the bottom line.
            if (position + 1 == getCount()) {
                holder.fBottomLineView.setVisibility(View.VISIBLE);
                holder.fDividerLineView.setVisibility(View.GONE);
            }
            else {
                holder.fDividerLineView.setVisibility(View.VISIBLE);
                holder.fBottomLineView.setVisibility(View.GONE);
            }
            ChunkDataManager cdm = ChunkDataManager.getInstance();
            // The name and the group-node count are read from the metadata using the row's city
            // id.
            CityNode city = cdm.getMetadata().getCityNode(holder.fCityId);
            holder.fTitleView.setText(city.getName().toString());
            
            int townCount = cdm.getMetadata().getGroupNodesInCity(holder.fCityId).size();
            holder.fCountView.setText(String.valueOf(townCount));
            
            return view;
        }
    }
        
    
    @Override
    public void onClick(View v) {
        // Row buttons carry their CellHolder as tag and the all button carries a VIEWPAGESTATE, so
        // each case casts the tag set in getView or createDownloadUpdateView.
        switch (v.getId()) {
            case R.id.LinearLayout_download_swipe_activity_back:
                finish();
                break;
            case R.id.Button_map_download_update_parent_update:
                GA.sendEvent("Setting", "mapdata", "update_list");
                // Both row buttons go through downloadCity.
                downloadCity((CellHolder)v.getTag());
                break;
            case R.id.Button_map_download_update_parent_download:
                GA.sendEvent("Setting", "mapdata", "download_list");
                downloadCity((CellHolder)v.getTag());
                break;
            case R.id.Button_map_download_all:
                downloadAll((VIEWPAGESTATE)v.getTag());
                break;
        }
    }

    /**
     * Collects group nodes across every city of the chosen tab: absent ones for download and
     * invalidated ones for update. For example, two cities with 3 and 2 absent groups give an
     * array of 5. Nothing starts when the collected list is empty.
     */
    private void downloadAll(VIEWPAGESTATE state) {
        ChunkDataManager cdm = ChunkDataManager.getInstance();
        if (cdm != null) {
            List<GroupNode> groupNodes = new ArrayList<GroupNode>();
            if (state == VIEWPAGESTATE.DOWNLOAD) {
                GA.sendEvent("Setting", "mapdata", "download_all");
                for (String cityId : needToDownloadCityList) {
                    groupNodes.addAll(cdm.getMetadata().getAbsentGroupNodesInCity(cityId));
                }
            }
            else
                if (state == VIEWPAGESTATE.UPDATE) {
                    GA.sendEvent("Setting", "mapdata", "update_all");
                    for (String cityId : needToUpdateCityList) {
                        groupNodes.addAll(cdm.getMetadata().getInvalidatedGroupNodesInCity(cityId));
                    }
                }
                else {
                    // error
                    return;
                }
            
            if (groupNodes.size() > 0) {
                download(groupNodes.toArray(new GroupNode[groupNodes.size()]));
            }
        }
    }
    
    /**
     * Fetches the group nodes that getInvalidatedGroupNodesInCity returns for the tapped row's
     * city. It starts a task even when that list is empty, and the task then returns true at once.
     */
    private void downloadCity(CellHolder tag) {
        ChunkDataManager cdm = ChunkDataManager.getInstance();
        if (cdm != null) {
            List<GroupNode> groupNodes = cdm.getMetadata().getInvalidatedGroupNodesInCity(tag.fCityId);
            download(groupNodes.toArray(new GroupNode[groupNodes.size()]));
        }
    }
    
    /**
     * Runs the fetch on a background task. The dialog shows before the work starts, progress
     * percentages flow to it, and on completion it is dismissed. A network message appears only
     * when the task was not cancelled and reported false.
     */
    private void download(GroupNode[] groupNodes) {
        AsyncTask<GroupNode, Integer, Boolean> task = new AsyncTask<GroupNode, Integer, Boolean>() {
            
            @Override
            protected void onPreExecute() {
                // Registering the task first lets the dialog listener cancel exactly this task.
                fDownloadProgressDialog.setAsyncTask(this);
                fDownloadProgressDialog.show();
            }

            protected void onPostExecute(Boolean result) {
                fDownloadProgressDialog.dismiss();
                // A cancelled task shows no error, whatever it returned.
                if (!fDownloadProgressDialog.getAsyncTask().isCancelled()) {
                    // False means an IOException stopped the loop; true covers both full
                    // completion and a cancelled or interrupted stop.
                    if (result != null && !result) {
                        showMessageInCaseOfException(getResources().getString(R.string.popup_network), fLinearLayoutTopLayer);
                    }
                }
            }
            
            protected void onProgressUpdate(Integer... values) {
                Integer percent = values[0];
                if (percent != null) {
                    fDownloadProgressDialog.progress(percent);
                }
            }

            @Override
            protected Boolean doInBackground(GroupNode[] groupNodes) {
                // The AtomicLong is a mutable holder the anonymous ProgressMonitor can read; the
                // sum of all group data sizes marks 100 percent.
                final AtomicLong totalSize = new AtomicLong();

                for (GroupNode gn : groupNodes)
                    totalSize.addAndGet(gn.getDataSize());

                ProgressMonitor pm = new ProgressMonitor() {
                    @Override
                    public void work(final int work) {
                        super.work(work);

                        // Percent is progress divided by the total, times 100, clamped to 0..100:
                        // 250 of 1000 gives 25. A total of 0 yields 100 once progress is positive,
                        // and NaN, cast to 0, while progress is also 0.
                        publishProgress(new Integer[] {
                            (int)Math.max(0, Math.min(100, ((float)(getProgress()) / totalSize.get()) * 100))
                        });
                    }
                };

                ChunkDataManager cdm = ChunkDataManager.getInstance();

                for (GroupNode gn : groupNodes) {
                    try {
                        // Cancellation is checked before each group; a cancel breaks the loop, and
                        // the task still returns true.
                        if (!isCancelled())
                            cdm.downloadGroupData(cdm.getMetadata(), gn.getId(), pm);
                        else
                        	break;
                    }
                    catch (InterruptedIOException e) {
                    	break;
                    }
                    catch (IOException ex) {
                        // Any other I/O failure skips the remaining groups and returns false,
                        // which triggers the network message.
                        return false;
                    }
                }

                return true;
            }
        };

        // Runs on the shared thread pool executor, with the group nodes passed as the task's
        // parameters.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groupNodes);
    }

    /**
     * Two fixed pages: position 1 is the update tab and every other position is the download tab.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page view is itself the key that instantiateItem returns.
            return view == object;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view;
            
            if (position == 1) {
                view = createDownloadUpdateView(VIEWPAGESTATE.UPDATE);
            }
            else {
                view = createDownloadUpdateView(VIEWPAGESTATE.DOWNLOAD);
            }

            // The page is added at index 0 to fViewPager, the pager this adapter is attached to.
            fViewPager.addView(view, 0);
            
            return view;
            
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public int getCount()
        {
            return 2;
        }
        
        @Override
        public CharSequence getPageTitle(int position)
        {
            String title = "";
            int count = 0;
            switch(position)
            {
                case 0:
                    count = needToDownloadCityList.size();
                    title = getResources().getString(R.string.btn_download);
                    break;
                case 1: 
                    count = needToUpdateCityList.size();
                    title = getResources().getString(R.string.btn_update);
                    break;
            }
            
            SpannableString ss;
            // With a count, the size is appended after a space, so a label and 3 become the label
            // followed by " 3"; with a zero count the plain label is returned.
            if (count > 0)
            {
                title = String.format(title + " %d", count);
                ss = new SpannableString(title);
                // The span range starts at the first space in the title.
                int index = title.indexOf(" ");
                
                Drawable margin = getResources().getDrawable(R.drawable.transparent);
                margin.setBounds(0, 0, UIUtil.pxFromDp(5), 1);
                // A transparent drawable 5 dp wide replaces the space, giving a fixed gap; the 1
                // is ImageSpan.ALIGN_BASELINE.
                ImageSpan span = new ImageSpan(margin,1);
                
                // The space and the count are drawn in the fixed ARGB color, and the label keeps
                // its default color.
                ss.setSpan(new ForegroundColorSpan(0xff4188f0), index, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(span,index, index+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            else
                ss = new SpannableString(title);
            
            return ss;
        }
        @Override
        public int getItemPosition(Object object)
        {
            // Reporting every page as changed makes notifyDataSetChanged destroy and re-create
            // both pages, which refresh relies on.
            return POSITION_NONE;
        }
    }
}
