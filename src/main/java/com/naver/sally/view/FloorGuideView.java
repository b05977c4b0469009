/*
 * Shows the floor list of one zone inside a complex and lets the user switch to another zone of
 * the same complex through a single-choice dialog. setModel loads the complex's zones from the
 * shared metadata and shows the zone of the given location. Each zone change rebuilds the floor
 * cells, using the cached guide model when it covers the zone and otherwise fetching a new model
 * on a background task. Scroll and touch callbacks from the hosting scroll view toggle a logo
 * through the listener, debounced by time. A cell tap is forwarded upward with the complex id
 * added.
 */
package com.naver.sally.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.naver.map.model.ComplexNode;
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

public class FloorGuideView extends LinearLayout implements View.OnClickListener, InfoDrawerFloorGuideListContentViewCell.FloorGuideListContentViewCellListener, DetailScrollView.OnScrollChangedListener {

	public interface FloorGuideViewListener {
		public void hideLogo();
		public void showLogo();
		public boolean getLogoVisibility();
		void showShadow();
		void hideShadow();
		void showTransparentProgressDialog(AsyncTask<?, ?, ?> task);
		void dissmissTransparentProgressDialog();
		void changeLogoImage(String imagePath);
		void onTapCell(String complexId, String zoneId, FloorGuidesModel.FloorGuide.FloorInfo floorInfo);
	};

	private FloorGuideViewListener fEventListener;

	/**
	 * Metadata is read through this shared singleton both for the zone lists and for the localized
	 * zone names.
	 */
	private ChunkDataManager fChunkDataManager = ChunkDataManager.getInstance();
	
	private FloorGuidesModel fModel;
	private LocationModel fLocationModel;
	private TextView fMoreZone;
	private LinearLayout fFloorListView;
	private String fZoneId;
	private List<ZoneNode> fZones;
	private View fMoreZoneView;
	private View fSeperator;
	private String fComplexId;
	private DetailScrollView fDetailScrollView;
	/**
	 * True from the last ACTION_UP until the next touch event of any other kind, so scroll changes
	 * are only acted on after the finger has been lifted.
	 */
	private boolean fActionUp;
	/**
	 * Time of the last logo toggle that was allowed through; it starts at 0, so the first toggle
	 * always passes.
	 */
	private long fLastEventTime;

	public FloorGuideView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.infodrawer_floor_guide_view, this, true);


		fMoreZone = (TextView) findViewById(R.id.TextView_FloorGuideView_more_zone);
		fFloorListView = (LinearLayout) findViewById(R.id.LinearLayout_FloorGuideView_search_result);
		
		fMoreZoneView = findViewById(R.id.LinearLayout_FloorGuideView_more_zone);
		fMoreZoneView.setOnClickListener(this);
		
		fSeperator = findViewById(R.id.View_FloorGuideView_seperator);
	}

	public void setEventListener(FloorGuideViewListener eventListener) {
		fEventListener = eventListener;
	}
	
	/**
	 * This must run before the zone selector can be clicked, because onClick builds its dialog
	 * from fZones. The zone selector and separator are only made visible when the complex has two
	 * or more zones. The chosen zone is stored as the selector's tag so the dialog can preselect
	 * it.
	 */
	public void setModel(FloorGuidesModel model, LocationModel locationModel, ComplexNode fComplexNode) {
		fModel = model;
		fLocationModel = locationModel;
		Metadata data = fChunkDataManager.getMetadata();
		fComplexId = fComplexNode.getId();
		fZones = data.getZoneNodesByComplexId(fComplexId);

		if (fZones.size() > 1) {
			fMoreZoneView.setVisibility(View.VISIBLE);
			fSeperator.setVisibility(View.VISIBLE);
		}
		
		ZoneNode zone = data.getZoneNode(fLocationModel.fZoneId);
		fMoreZoneView.setTag(zone);
		changeZone(zone);
	}

	@Override
	public void onClick(View v) {
		// The dialog lists zones in the order of fZones, and zoneMap turns the chosen row index
		// back into its zone. For example, with zones A, B and C and the tag holding B, row 1 is
		// preselected, and picking row 2 switches to C.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		final CharSequence[] lists = new CharSequence[fZones.size()];
		int i = 0;
		int preSelectIndex = 0;
		Metadata metadata = fChunkDataManager.getMetadata();
		final Map<Integer, ZoneNode> zoneMap = new HashMap<Integer, ZoneNode>();
		
		for (ZoneNode addZone : fZones) {
			if (addZone.equals(v.getTag())) {
				preSelectIndex = i;
			}
			lists[i] = metadata.getName(addZone.getId()).toString();
			zoneMap.put(i, addZone);
			i++;
		}
		builder.setSingleChoiceItems(lists, preSelectIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				ZoneNode zone = zoneMap.get(whichButton);
				// The zone is switched before the tag is updated, so the tag always names the zone
				// whose floors are now shown.
				changeZone(zone);
				fMoreZoneView.setTag(zone);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Sets the current zone and its label first, then clears the floor list before filling it, so
	 * cells from the previous zone never stay visible while a request is in flight.
	 */
	private void changeZone(ZoneNode zoneNode) {
		fZoneId = zoneNode.getId();
		setZoneName(fZoneId);
		FloorGuidesModel.FloorGuide floorGuide = fModel.getFloorGuideByZoneId(fZoneId);

		fFloorListView.removeAllViews();
		
		// No cached guide for this zone: fetch it from the server
		if(floorGuide == null) {
			// The zone's local number keys the server request, and it is captured as a final
			// variable so the background task can read it.
			final String localNum = zoneNode.getLocalNum();
			new AsyncTask<Void, Void, Object>() {
				@Override
				protected void onPreExecute() {
					fEventListener.showTransparentProgressDialog(this);
				}

				@Override
				protected Object doInBackground(Void... params) {
					return RequestFloorGuidesTask.execute(localNum);
				}

				@Override
				protected void onPostExecute(Object result) {
					fEventListener.dissmissTransparentProgressDialog();
					if (result instanceof FloorGuidesModel) {
						// A successful response replaces the whole cached model. Its guide is then
						// looked up for whatever zone fZoneId holds when the response arrives, and
						// that guide supplies both the cells and the logo image path.
						fModel = (FloorGuidesModel) result;
						FloorGuidesModel.FloorGuide floorGuide = fModel.getFloorGuideByZoneId(fZoneId);
						addCell(floorGuide);
						fEventListener.changeLogoImage(floorGuide.zone_image_path);
					} else if (result instanceof ErrorModel) {
						ErrorModel errorModel = (ErrorModel) result;
						UIUtil.showShortToast(getContext(), errorModel.displayMessage);
					}
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
			addCell(floorGuide);
		}
	}

	/**
	 * Adds one cell per floor, in list order, each tagged with the current zone id and reporting
	 * taps back through onTapCell.
	 */
	private void addCell(FloorGuidesModel.FloorGuide floorGuide) {
		for (FloorGuidesModel.FloorGuide.FloorInfo floorInfo : floorGuide.floor_infos) {
			InfoDrawerFloorGuideListContentViewCell floorGuideListContentViewCell = new InfoDrawerFloorGuideListContentViewCell(getContext());
			floorGuideListContentViewCell.setModel(fZoneId, floorInfo);
			floorGuideListContentViewCell.setEventListener(this);
			fFloorListView.addView(floorGuideListContentViewCell);
		}
	}

	private void setZoneName(String zoneId) {
		Metadata metadata = fChunkDataManager.getMetadata();
		InternationalName name = metadata.getName(zoneId);
		fMoreZone.setText(name.toString());
	}

	@Override
	public void onTapCell(String zoneId, FloorGuidesModel.FloorGuide.FloorInfo floorInfo) {
		fEventListener.onTapCell(fComplexId, zoneId, floorInfo);
	}

	public FloorGuidesModel getModel() {
		return fModel;
	}

	@Override
	public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
		if (fActionUp) {
			if (who.getScrollY() == 0) {
				if (!fEventListener.getLogoVisibility()) {
					if (!isMultipleEvent()) {
						fEventListener.showLogo();
					}
				}
			}
			else if (who.getScrollY() > 100) {
				if (fEventListener.getLogoVisibility()) {
					if (!isMultipleEvent()) {
						fEventListener.hideLogo();
					}
				}
			}
		}
	}
	
	/**
	 * Treats any toggle within 300 ms of the last accepted one as a repeat. Only accepted calls
	 * move the timestamp, so accepted toggles at 1000 and 1350 would reject one at 1200.
	 */
	private boolean isMultipleEvent() {
		boolean isMultipleEvent;
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis - fLastEventTime < 300) {
			isMultipleEvent = true;
		}
		else {
			fLastEventTime = currentTimeMillis;
			isMultipleEvent = false;
		}
		return isMultipleEvent;
	}

	@Override
	public void onScrollTouchEvent(MotionEvent ev, ScrollView who) {
		// ACTION_MASK strips the pointer index bits so that only the action itself is compared. On
		// a lift, the scroll position is evaluated at once, because no scroll change may follow.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			fActionUp = true;
			onScrollChanged(who, 0, 0, 0, 0);
		}
		else {
			fActionUp = false;
		}
	}
}
