/*
 * Shows a floor-by-floor guide list for one zone of a complex and lets the user switch between the
 * complex's zones. setModel must run first: it loads fZones from the chunk metadata, stores the
 * model and calls changeZone for the starting zone. changeZone draws cells from the cached
 * FloorGuidesModel, or fetches a new model on a background task when the zone is missing and drops
 * any result that arrives after the zone has changed. The tag on fMoreZoneView holds the selected
 * ZoneNode so the picker can preselect it, and cell taps and retries go to the
 * FloorGuideViewListener, which must be set before they occur.
 */
package com.naver.sally.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.map.model.ComplexNode;
import com.naver.map.model.Floor;
import com.naver.map.model.InternationalName;
import com.naver.map.model.ZoneNode;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.Metadata;
import com.naver.sally.model.ErrorModel;
import com.naver.sally.model.FloorGuidesModel;
import com.naver.sally.model.LocationModel;
import com.naver.sally.task.RequestFloorGuidesTask;
import com.naver.sally.util.AsyncTask;
import com.naver.sally.util.UIUtil;
import com.naver.sally.view.cell.InfoDrawerFloorGuideListContentViewCell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.linecorp.LINEMAPS.dev.R;

public class InfoDrawerFloorGuideView extends LinearLayout implements View.OnClickListener, InfoDrawerFloorGuideListContentViewCell.FloorGuideListContentViewCellListener {
    /**
     * FloorGuideView 객체의 상태를 리스너 객체로 전달하기 위한 interface 이다.
     */
    public static interface FloorGuideViewListener {
        void showLogo();
        void hideLogo();
        boolean getLogoVisibility();
        void dissmissTransparentProgressDialog();
        void changeLogoImage(String path);
        void retry();
        void onTapCell(String complexId, String sctionId, FloorGuidesModel.FloorGuide.FloorInfo floorInfo);
        void showShadow();
        void hideShadow();
        void showTransparentProgressDialog(final AsyncTask task);
    }


    /**
     * Singleton taken at construction; each method still calls getMetadata() when it needs zone
     * names or nodes.
     */
    private ChunkDataManager fChunkDataManager = ChunkDataManager.getInstance();

    private String fComplexId;
    private String fZoneId;
    /**
     * Replaced by the fetched model in onPostExecute, so getModel returns the latest response, not
     * always the one given to setModel.
     */
    private FloorGuidesModel fModel;
    private LocationModel fLocationModel;
    private FloorGuideViewListener fEventListener;
    /**
     * Null until setModel runs; changeZoneByMapChange returns early on null, but onClick does not
     * check it.
     */
    private List<ZoneNode> fZones;

    private TextView fMoreZone;
    private LinearLayout fFloorListView;
    private View fMoreZoneView;

    /**
     * Time of the last event accepted by isMultipleEvent, in milliseconds.
     */
    private long fLastEventTime;
    /**
     * Set by setCurrentFloorColor and read by updateCurrentFloorColor after each list rebuild.
     */
    private Floor fCurrentFloor;

    private boolean fActionUp;

    private View fSeperator;

    /**
     * Inflates the layout into this view (attach = true), so the lookups below find children of
     * this LinearLayout; tapping the zone row opens the picker in onClick.
     */
    public InfoDrawerFloorGuideView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.infodrawer_floor_guide_view, this, true);
        fMoreZone = (TextView) findViewById(R.id.TextView_FloorGuideView_more_zone);
        fFloorListView = (LinearLayout) findViewById(R.id.LinearLayout_FloorGuideView_search_result);
        fMoreZoneView = findViewById(R.id.LinearLayout_FloorGuideView_more_zone);
        fMoreZoneView.setOnClickListener(this);
    }


    public void setEventListener(FloorGuideViewListener listener) {
        fEventListener = listener;
    }

    /**
     * The zone row is only made visible when the complex has more than one zone; this method never
     * hides it.
     */
    public void setModel(FloorGuidesModel model, LocationModel locationModel, ComplexNode complexNode) {
        fModel = model;
        fLocationModel = locationModel;

        Metadata meta = fChunkDataManager.getMetadata();

        fComplexId = complexNode.getId();
        fZones = meta.getZoneNodesByComplexId(fComplexId);

        if(fZones.size() > 1) {
            fMoreZoneView.setVisibility(View.VISIBLE);
        }

        // The starting zone comes from fLocationModel.fZoneId, not from fZones; if it is not among
        // fZones, the picker finds no match and preselects index 0.
        ZoneNode zone = meta.getZoneNode(fLocationModel.fZoneId);

        // The tag is what onClick compares against to choose the preselected entry.
        fMoreZoneView.setTag(zone);

        changeZone(zone);


    }

    /**
     * Builds a single-choice dialog listing the zone names in fZones order and preselects the
     * entry equal to the tagged zone (index 0 if none matches). zoneMap maps each list position
     * back to its ZoneNode for the callback.
     */
    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        String[] zoneNames = new String[fZones.size()];
        int i = 0;
        int selectedIndex = 0;

        final Metadata metadata = fChunkDataManager.getMetadata();


        final Map<Integer, ZoneNode> zoneMap = new HashMap<Integer, ZoneNode>();


        for (ZoneNode zone : fZones) {
            if (zone.equals(v.getTag())) {
                selectedIndex = i;
            }

            zoneNames[i] = metadata.getName(zone.getId()).toString();
            zoneMap.put(i, zone);

            i++;
        }


        // Choosing an entry redraws the list and updates the tag so the next opening preselects
        // it; the dialog closes at once with no confirm button.
        builder.setSingleChoiceItems(zoneNames, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                ZoneNode zone = zoneMap.get(whichButton);
                changeZone(zone);
                fMoreZoneView.setTag(zone);
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Matches by id rather than equals and switches to the node held in fZones; a zone from
     * another complex matches nothing and is ignored.
     */
    public void changeZoneByMapChange(ZoneNode zone) {
        if (fZones == null) {
            return;
        }

        for (ZoneNode zoneNode : fZones) {
            if (zoneNode.getId().equals(zone.getId())) {
                changeZone(zoneNode);
                fMoreZoneView.setTag(zoneNode);
                return;
            }
        }
    }

    /**
     * fZoneId is set first because addCell and the async staleness check both read it. The list is
     * cleared before either branch, so it stays empty while a fetch is pending or after it fails.
     */
    private void changeZone(ZoneNode zoneNode) {
        fZoneId = zoneNode.getId();
        setZoneName(fZoneId);

        FloorGuidesModel.FloorGuide floorGuideByZoneId = fModel.getFloorGuideByZoneId(fZoneId);

        fFloorListView.removeAllViews();

        if(floorGuideByZoneId == null) {
            // 만약 해당하는 존아이디를 가진 FloorGuide가 없다면
            //API 요청을 다시한다.

            final String localNum = ChunkDataManager.getInstance().getMetadata().getSearchTargetNode(zoneNode).getLocalNum();
            // Captured for the staleness check: if the user switches from zone A to B while A's
            // request is running, A's result arrives with fZoneId equal to B and is dropped.
            final String requestedZoneId = fZoneId;

            // The result is either a FloorGuidesModel or an ErrorModel; any other value leaves the
            // list empty.
            new AsyncTask<Void, Void, Object>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Object doInBackground(Void... params) {
                    return RequestFloorGuidesTask.execute(localNum);
                }

                @Override
                protected void onPostExecute(Object result) {
                    // A result for a zone that is no longer shown is dropped.
                    if (!requestedZoneId.equals(fZoneId)) {
                        return;
                    }
                    if (result instanceof FloorGuidesModel) {
                        // The whole model is replaced, so later changeZone calls for other zones
                        // read from this response.
                        fModel = (FloorGuidesModel)result;

                        // This looks up the zone the request was made for, which is still the
                        // current zone.
                        FloorGuidesModel.FloorGuide floorGuideByZoneId = fModel.getFloorGuideByZoneId(requestedZoneId);
                        addCell(floorGuideByZoneId);

                        // The logo changes only on this fetch path; the cached branch below leaves
                        // the current logo unchanged.
                        fEventListener.changeLogoImage(floorGuideByZoneId.zone_image_path);

                    } else if (result instanceof ErrorModel) {
                        ErrorModel errorModel = (ErrorModel)result;
                        // On error only a toast is shown; the cleared list is left empty.
                        UIUtil.showShortToast(getContext(), errorModel.displayMessage);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            addCell(floorGuideByZoneId);
        }

    }

    /**
     * Appends one cell per floor_infos entry in order, relying on the caller to have cleared the
     * list. Each cell is given fZoneId so its tap reports that zone, then the current-floor pass
     * runs over the new cells.
     */
    private void addCell(FloorGuidesModel.FloorGuide floorGuide) {
        for (FloorGuidesModel.FloorGuide.FloorInfo floorInfo : floorGuide.floor_infos) {
            InfoDrawerFloorGuideListContentViewCell floorGuideListContentViewCell = new InfoDrawerFloorGuideListContentViewCell(getContext());
            floorGuideListContentViewCell.setModel(fZoneId, floorInfo);
            floorGuideListContentViewCell.setEventListener(this);

            fFloorListView.addView(floorGuideListContentViewCell);
        }

        updateCurrentFloorColor();
    }

    /**
     * Shows the zone's localized name from metadata on the zone row.
     */
    private void setZoneName(String zoneId) {
        Metadata metadata = fChunkDataManager.getMetadata();

        InternationalName name = metadata.getName(zoneId);

        fMoreZone.setText(name.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTapCell(String zoneId, FloorGuidesModel.FloorGuide.FloorInfo floorInfo) {
        fEventListener.onTapCell(fComplexId, zoneId, floorInfo);
    }

    public FloorGuidesModel getModel() {
        return fModel;
    }

    /**
     * Events closer than 300 ms to the last accepted one count as repeats and do not move the
     * timestamp. With last = 1000, a call at 1200 returns true and leaves 1000; one at 1350
     * returns false and stores 1350.
     */
    private boolean isMultipleEvent() {
        long current_time = System.currentTimeMillis();
        if (current_time - fLastEventTime < 300) {
            return true;
        }

        fLastEventTime = current_time;
        return false;
    }

    /**
     * Replaces the floor list with the error page; its retry button hands control to the
     * listener's retry().
     */
    public void setErrorPage() {
        fFloorListView.removeAllViews();
        // inflate attaches the error page to fFloorListView and returns fFloorListView itself
        View errorView = inflate(getContext(), R.layout.error_page_view, fFloorListView);
        View retryBtn = errorView.findViewById(R.id.retry);
        retryBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                fEventListener.retry();
            }
        });
    }

    /**
     * Only stores the floor; updateCurrentFloorColor applies it, and addCell calls it after each
     * rebuild.
     */
    public void setCurrentFloorColor(Floor floor) {
        fCurrentFloor = floor;
    }

    /**
     * Returns at once when no floor is set; otherwise walks the list's children, skipping non-cell
     * views such as the error page, and matches each cell's z_order against the floor's group
     * z-order.
     */
    public void updateCurrentFloorColor() {
        if (fCurrentFloor == null) {
            return;
        }

        int size = fFloorListView.getChildCount();
        for (int i=0; i<size; i++) {
            View v = fFloorListView.getChildAt(i);

            if (v instanceof InfoDrawerFloorGuideListContentViewCell) {
                InfoDrawerFloorGuideListContentViewCell groupCell = (InfoDrawerFloorGuideListContentViewCell)v;

                if (groupCell.getModel().z_order == fCurrentFloor.getGroupZOrder()) {
                }
            }
        }
    }
}
