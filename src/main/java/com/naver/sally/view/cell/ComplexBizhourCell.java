/*
 * Builds one business-hours row from a LocalBizhour by inflating a layout and filling a
 * description view and an hours view. Each view is hidden when its data is absent.
 */
package com.naver.sally.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.model.LocalInfoModel;
import com.naver.sally.util.UIUtil;

import jp.linecorp.LINEMAPS.dev.R;

public class ComplexBizhourCell extends LinearLayout {

    public ComplexBizhourCell(Context context, LocalInfoModel.LocalBizhour localBizhour) {
        super(context);
        inflate(context, R.layout.complex_bizhour_cell, this);

        TextView desc = (TextView) findViewById(R.id.TextView_ComplexBizhourCell_BizhoursCell_desc);
        TextView bizhour = (TextView) findViewById(R.id.TextView_ComplexBizhourCell_bizhour);

        // Only the first description is shown; an empty list hides the view.
        if (localBizhour.descs.size() > 0) {
            desc.setText(localBizhour.descs.get(0).desc);
        } else {
            desc.setVisibility(GONE);
        }

        // Without a start time the whole hours line is hidden.
        if (!TextUtils.isEmpty(localBizhour.start_time)) {
            String bizTime;

            // A non-empty day_off replaces the times with the closed and everyday strings.
            // Otherwise the line reads the day, then the range, for example "<day> 10:00 ~ 22:00".
            if (!TextUtils.isEmpty(localBizhour.day_off)) {
                bizTime = String.format("%s %s", getResources().getString(R.string.poi_closed), getResources().getString(R.string.poi_everyday));
            } else {
                String day = UIUtil.getXLTFromDay(context, localBizhour.day);
                bizTime = String.format("%s %s ~ %s", day, localBizhour.start_time, localBizhour.end_time);
            }
            bizhour.setText(bizTime);
        } else {
            bizhour.setVisibility(GONE);
        }

    }
}
