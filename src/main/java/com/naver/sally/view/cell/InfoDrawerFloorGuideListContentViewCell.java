/*
 * A floor-guide list row showing a floor label, an optional floor name and up to eight facility
 * icons. setModel fills all three from a FloorInfo and also stores the zone id. onClick passes
 * that zone id and model to the listener, so setModel and setEventListener must both be called
 * before the row is tapped.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.sally.model.FloorGuidesModel;
import com.naver.sally.util.UIUtil;

import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

public class InfoDrawerFloorGuideListContentViewCell extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout fCellView;
    public TextView fFloorView;
    public TextView fFloorNameView;
    private LinearLayout fPictogramsView;
    private FloorGuidesModel.FloorGuide.FloorInfo fModel;
    private String fZoneId;

    private FloorGuideListContentViewCellListener fEventListener;

    public InfoDrawerFloorGuideListContentViewCell(Context context) {
        super(context);
        inflate(context, R.layout.infodrawer_floor_guide_list_cell, this);

        fCellView = (RelativeLayout) findViewById(R.id.RelativeLayout_FloorGuideListContentViewCell_root);
        fFloorView = (TextView)findViewById(R.id.TextView_FloorGuideListContentViewCell_floor);
        fFloorNameView = (TextView)findViewById(R.id.TextView_FloorGuideListContentViewCell_name);
        fPictogramsView = (LinearLayout)findViewById(R.id.LinearLayout_FloorGuideListContentViewCell_category);

        fCellView.setOnClickListener(this);
    }

    /**
     * Marks the root as pressed, so it shows its pressed-state look.
     */
    public void setRootColor() {
        fCellView.setPressed(true);
    }

    public void setEventListener(FloorGuideListContentViewCellListener listener) {
        fEventListener = listener;
    }

    public void setModel(String zoneId, FloorGuidesModel.FloorGuide.FloorInfo model){
        fModel = model;
        fZoneId = zoneId;
        // Appends "F", and a label longer than three characters is split after the third. "1"
        // gives "1F", while "B12" gives "B12F", which is shown as "B12" then "F" on a second line.
        String floorString = fModel.floor + "F";
        if(floorString.length() > 3) {
            floorString = String.format("%s\n%s", floorString.substring(0, 3), floorString.substring(3, floorString.length()));
        }
        fFloorView.setText(floorString);

        List<FloorGuidesModel.FloorGuide.FloorInfo.FloorDesc> floor_descs = fModel.floor_descs;
        // The name view is set and made visible only if the first description has a non-empty
        // display_name.
        if(floor_descs != null && !floor_descs.isEmpty() && !TextUtils.isEmpty(floor_descs.get(0).display_name)) {
            fFloorNameView.setText(floor_descs.get(0).display_name);
            fFloorNameView.setVisibility(VISIBLE);
        }

        // Clears icons left by an earlier setModel so that a reused cell does not collect
        // duplicates.
        fPictogramsView.removeAllViewsInLayout();
        // category_codes is a comma-separated list, and each code maps to a drawable named
        // indoormap_facility_icon_<code>.
        String[] pictoArray = fModel.category_codes.split(",");
        int count = 0;
        for (int i = 0; i < pictoArray.length; i++) {
            ImageView icon = new ImageView(getContext());

            // Each icon is a 22dp square with a 2dp right margin.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtil.pxFromDp(22), UIUtil.pxFromDp(22));
            lp.setMargins(0, 0, UIUtil.pxFromDp(2), 0);
            icon.setLayoutParams(lp);

            int id = UIUtil.getIdentifier(getResources(), String.format("indoormap_facility_icon_%s", pictoArray[i]), "drawable");

            // Codes without a matching drawable are skipped and do not count toward the limit of
            // eight.
            if (id != 0) {
                icon.setBackgroundResource(id);
                fPictogramsView.addView(icon);

                ++count;
                if (count >= 8) {
                    break; // show at most 8 icons
                }
            }
        }

        // The icon strip is made visible only when at least one icon was added.
        if (fPictogramsView.getChildCount() > 0) {
            fPictogramsView.setVisibility(VISIBLE);
        }
    }

    public FloorGuidesModel.FloorGuide.FloorInfo getModel() {
        return fModel;
    }

    @Override
    public void onClick(View v) {
        fEventListener.onTapCell(fZoneId, fModel);
    }

    public interface FloorGuideListContentViewCellListener {
        public void onTapCell(String zoneId, FloorGuidesModel.FloorGuide.FloorInfo model);
    }
}
