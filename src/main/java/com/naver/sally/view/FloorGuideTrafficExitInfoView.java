/*
 * Builds one clickable card for a single traffic exit from the model passed to the constructor: it
 * fills the title and direction text, then adds a flow of cells for each subway line, the bus stop
 * and the taxi stop. The complex id, zone id and exit model are kept so that a tap on the card
 * root can hand all three to the registered listener. All content is set once at construction, and
 * there is no way to update it afterwards.
 */
package com.naver.sally.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.sally.model.FloorGuideDetailModel;
import com.naver.sally.view.cell.FloorGuideTrafficExitInfoViewCell;

import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

public class FloorGuideTrafficExitInfoView extends LinearLayout implements View.OnClickListener {
	
	public interface FloorGuideTrafficExitInfoViewListener {
		void onMoveMapByTrafficExit(String complexId, String zoneId, FloorGuideDetailModel.TrafficExitInfo trafficExitInfo);
	}

	private FloorGuideTrafficExitInfoViewListener fEventListener;

	private FloorGuideDetailModel.TrafficExitInfo fTrafficExitInfo;
	private String fComplexId;
	private String fZoneId;

	public void setEventListener(FloorGuideTrafficExitInfoViewListener eventListener) {
		fEventListener = eventListener;
	}

	/**
	 * The exit model must be non-null, because its fields are read directly. Each list or string
	 * field is optional, and the view it feeds is left as the layout defines it when that field is
	 * null or empty.
	 */
	public FloorGuideTrafficExitInfoView(Context context, final FloorGuideDetailModel.TrafficExitInfo trafficExitInfo, final String complexId,
			final String zoneId) {
		super(context);

		fComplexId = complexId;
		fZoneId = zoneId;
		fTrafficExitInfo = trafficExitInfo;

		// Inflating with this as the root puts the layout's children directly under this
		// LinearLayout, which is why the findViewById calls below can see them.
		inflate(context, R.layout.floor_guide_traffic_exit_info_view, this);


		// The click handler sits on the inflated root rather than on this view, so a tap anywhere
		// on the card reaches onClick.
		findViewById(R.id.LinearLayout_FloorGuideTrafficExitInfoView_root).setOnClickListener(this);

		// Only the first entry is shown when several titles exist; the direction block below
		// follows the same rule.
		if (trafficExitInfo.titles != null && !trafficExitInfo.titles.isEmpty()) {
			FloorGuideDetailModel.TrafficExitInfo.Title title = trafficExitInfo.titles.get(0);
			TextView titleView = (TextView) findViewById(R.id.TextView_FloorGuideTrafficExitInfoView_title);
			titleView.setText(title.title);
		}

		if (trafficExitInfo.direction_infos != null && !trafficExitInfo.direction_infos.isEmpty()) {
			FloorGuideDetailModel.TrafficExitInfo.DirectionInfo directionInfo = trafficExitInfo.direction_infos.get(0);
			TextView directionInfoView = (TextView) findViewById(R.id.TextView_FloorGuideTrafficExitInfoView_direction_info);
			directionInfoView.setText(directionInfo.direction);
		}

		// Cells go into one FlowLayout in a fixed order: all subway lines in list order, then the
		// bus stop, then the taxi stop. For example, two subway lines and a bus stop give three
		// cells.
		List<FloorGuideDetailModel.TrafficExitInfo.SubwayInfo> subwayInfos = trafficExitInfo.subway_infos;
		FlowLayout ll = (FlowLayout) findViewById(R.id.LinearLayout_FloorGuideTrafficExitInfoView_infos);
		if (subwayInfos != null) {
			for (int i = 0; i < subwayInfos.size(); i++) {
				ll.addView(new FloorGuideTrafficExitInfoViewCell(context, subwayInfos.get(i)));
			}
		}

		// The bus and taxi cells take an icon resource plus text, unlike the subway cells, which
		// are built from the whole subway model.
		if (!TextUtils.isEmpty(trafficExitInfo.bus_stop_info)) {
			ll.addView(new FloorGuideTrafficExitInfoViewCell(context, R.drawable.indoormap_facility_icon_99999998,
					trafficExitInfo.bus_stop_info));
		}

		if (!TextUtils.isEmpty(trafficExitInfo.taxi_stop_info)) {
			ll.addView(new FloorGuideTrafficExitInfoViewCell(context, R.drawable.indoormap_facility_icon_99999999,
					trafficExitInfo.taxi_stop_info));
		}
	}

	@Override
	public void onClick(View v) {
		fEventListener.onMoveMapByTrafficExit(fComplexId, fZoneId, fTrafficExitInfo);
	}

}
