/*
 * A traffic-exit row with a title and an icon set as the background. One constructor reads both
 * from a SubwayInfo and finds the icon by route code. The other takes a ready drawable id and a
 * title code.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.model.FloorGuideDetailModel;
import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class FloorGuideTrafficExitInfoViewCell extends LinearLayout {
    public FloorGuideTrafficExitInfoViewCell(Context context, FloorGuideDetailModel.TrafficExitInfo.SubwayInfo subwayInfo) {
        super(context);
        inflate(context, R.layout.floor_guide_traffic_exit_info_view_cell, this);

        TextView title = (TextView) findViewById(R.id.TextView_FloorGuideTrafficExitInfoViewCell_title);
        title.setText(subwayInfo.title);

        ImageView icon = (ImageView) findViewById(R.id.ImageView_FloorGuideTrafficExitInfoViewCell_icon);
        // The drawable is found by name, so route code "2" looks up transport_2.
        icon.setBackgroundResource(UIUtil.getIdentifier(getResources(), String.format("transport_%s", subwayInfo.route_code), "drawable"));
    }

    public FloorGuideTrafficExitInfoViewCell(Context context, int id, String title) {
        super(context);
        inflate(context, R.layout.floor_guide_traffic_exit_info_view_cell, this);

        TextView fTitle = (TextView) findViewById(R.id.TextView_FloorGuideTrafficExitInfoViewCell_title);

        // The title is compared with two fixed code strings, each of which selects a string
        // resource. Any other value leaves the title text from the layout unchanged. title must be
        // non-null, since equals is called on it.
        if(title.equals("99999998")) {
            fTitle.setText(R.string.trans_busstop);
        } else if (title.equals("99999999")){
            fTitle.setText(R.string.trans_taxi);
        }

        ImageView icon = (ImageView) findViewById(R.id.ImageView_FloorGuideTrafficExitInfoViewCell_icon);
        // The id is used as given, without any lookup.
        icon.setBackgroundResource(id);
    }

}
