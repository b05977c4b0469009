/*
 * Shows the transit exits and amenity pictograms of one floor, loaded in the background when
 * setModel is given a complex, a zone and floor info. The task shows a progress dialog through the
 * listener and fetches the floor detail for the zone and the floor's z_order. Then, on the UI
 * thread, it dismisses the dialog and fills both sections. Taps on an exit row come back through
 * onMoveMapByTrafficExit and taps on a pictogram go to onMoveMapByPictogram, both reaching the
 * same FloorGuideDetailViewListener.
 */
package com.naver.sally.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.model.FloorGuideDetailModel;
import com.naver.sally.model.FloorGuidesModel;
import com.naver.sally.task.RequestFloorGuideDetailTask;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.UIUtil;

import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

public class FloorGuideDetailView extends LinearLayout implements
                                                      FloorGuideTrafficExitInfoView.FloorGuideTrafficExitInfoViewListener {
    public interface FloorGuideDetailViewListener {
        void showTransparentProgressDialog(AsyncTask task);
        void dissmissTransparentProgressDialog();
        void onMoveMapByTrafficExit(String complexId, String zoneId,
                FloorGuideDetailModel.TrafficExitInfo trafficExitInfo);
        void onMoveMapByPictogram(FloorGuideDetailModel.AmenityInfo amenityInfo);
    }

    private String fComplexId;
    private String fZoneId;
    private FloorGuidesModel.FloorGuide.FloorInfo fFloorInfoModel;
    /**
     * Has to be set before setModel, because the task calls it from onPreExecute as soon as it
     * starts.
     */
    private FloorGuideDetailViewListener fEventListener;
    /**
     * Replaced on each successful load. Rows are appended to the containers, so rows built by an
     * earlier call stay on screen.
     */
    protected List<FloorGuideDetailModel.TrafficExitInfo> fTrafficExitInfos;
    protected List<FloorGuideDetailModel.AmenityInfo> fAmenityInfos;
    
    public void setEventListener(FloorGuideDetailViewListener eventListener) {
        this.fEventListener = eventListener;
    }
    
    public FloorGuideDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.floor_guide_detail_view, this);
    }
    
    public void setModel(String complexId, String zoneId, final FloorGuidesModel.FloorGuide.FloorInfo floorInfoModel) {
        fComplexId = complexId;
        fZoneId = zoneId;
        fFloorInfoModel = floorInfoModel;
        
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                // The task passes itself to the listener along with the request to show the
                // dialog.
                fEventListener.showTransparentProgressDialog(this);
            }
            
            @Override
            protected Object doInBackground(Void... params) {
                // Reads fZoneId and fFloorInfoModel, which setModel assigns before starting the
                // task.
                return RequestFloorGuideDetailTask.execute(fZoneId, fFloorInfoModel.z_order);
            }
            
            @Override
            protected void onPostExecute(Object result) {

                fEventListener.dissmissTransparentProgressDialog();
                
                // Any other result, including null, only closes the dialog and leaves the view as
                // it was.
                if(result instanceof FloorGuideDetailModel) {
                    FloorGuideDetailModel floorGuideDetailModel = (FloorGuideDetailModel)result;
                    fTrafficExitInfos = floorGuideDetailModel.traffic_exit_infos;
                    fAmenityInfos = floorGuideDetailModel.amenity_infos;
                    
                    // displays traffic exit infos.
                    LinearLayout trafficExitInfoView = (LinearLayout)findViewById(R.id.LinearLayout_FloorGuideDetailView_traffic_exit_info);
                    
                    FlowLayout amenityInfoView = (FlowLayout)findViewById(R.id.LinearLayout_FloorGuideDetailView_amenity_info);
                    // Shown first, then hidden again at the end if neither section gets an entry.
                    FloorGuideDetailView.this.setVisibility(View.VISIBLE);
                    int trafficInfoCount = 0;
                    if(fTrafficExitInfos != null) {
                        for(int i = 0; i < fTrafficExitInfos.size(); i++) {
                            FloorGuideTrafficExitInfoView floorGuideTrafficExitInfoView = 
                                    new FloorGuideTrafficExitInfoView(getContext(), fTrafficExitInfos.get(i), fComplexId, fZoneId);
                            floorGuideTrafficExitInfoView.setEventListener(FloorGuideDetailView.this);
                            trafficExitInfoView.addView(floorGuideTrafficExitInfoView);   
                            trafficInfoCount ++;
                        }
                    }
                    
                    if(trafficInfoCount > 0) {
                        trafficExitInfoView.setVisibility(View.VISIBLE);
                    } else {
                        trafficExitInfoView.setVisibility(View.GONE);
                    }
                    
                    int amenityInfoCount = 0;
                    if(fAmenityInfos != null) {
                        for(final FloorGuideDetailModel.AmenityInfo amenityInfo : fAmenityInfos) {
                            // The drawable name is built from the category code, so code "X" gives
                            // indoormap_facility_icon_X. Amenities whose id comes back as 0, or
                            // that have no titles, are skipped and not counted.
                            String icon = String.format("indoormap_facility_icon_%s", amenityInfo.category_code);
                            int id = UIUtil.getIdentifier(getResources(), icon, "drawable");
                            
                            if(id == 0 || amenityInfo.titles.isEmpty()) {
                                continue;
                            }
                            
                            View v = View.inflate(getContext(), R.layout.floor_guide_amenity_info_view, null);
                            ImageView iconImageView = (ImageView)v.findViewById(R.id.icon);
                            TextView textTextView = (TextView)v.findViewById(R.id.text);
                            
                            // The first title's displayTitle is used unless it is null or blank,
                            // in which case that title's plain title is used.
                            String displayTitle = amenityInfo.titles.get(0).displayTitle;
                            if(displayTitle == null || displayTitle.trim().length() == 0) {
                                displayTitle = amenityInfo.titles.get(0).title;
                            }
                            
                            iconImageView.setImageResource(id);
                            textTextView.setText(displayTitle);
                            
                            v.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fEventListener.onMoveMapByPictogram(amenityInfo);
                                }
                            });
                            
                            amenityInfoView.addView(v);
                            // Counts only pictograms actually added, so a floor whose amenities
                            // all lack icons or titles counts as having none.
                            ++amenityInfoCount;
                        }
                        
                        // The whole amenity block is hidden when the flow layout has no children.
                        // This check runs only when fAmenityInfos is non-null.
                        if(amenityInfoView.getChildCount() == 0) {
                            findViewById(R.id.LinearLayout_FloorGuideDetailView_amenity_info_root).setVisibility(View.GONE);
                        }
                    }
                    
                    // 표출할게 없다면 아예 view를 감춰버린다.
                    if(trafficInfoCount == 0 && amenityInfoCount == 0) {
                        setVisibility(View.GONE);
                    }
                }
            }
            
            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);        
    }

    @Override
    public void onMoveMapByTrafficExit(
            String complexId, String zoneId,
            FloorGuideDetailModel.TrafficExitInfo trafficExitInfo) {
        
        // Exit rows report their own complex and zone ids, which are passed on unchanged.
        fEventListener.onMoveMapByTrafficExit(complexId, zoneId, trafficExitInfo);
        
    }
}
