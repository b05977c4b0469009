/*
 * Wraps the BinaryNips singleton for one positioning client. LocationCalc takes a scan and returns
 * a mock-up sample when real is false. Otherwise it asks the library for candidates near the last
 * fix given to updateGps, lets the current NipsPolicy choose one, and attaches every candidate to
 * the result. Walk counts arriving as broadcasts go into the same policy object. Most other
 * methods pass straight through to the library.
 */
package com.selvomex.gistech.android.cake.position.nips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.util.Log;

import com.selvomex.gistech.android.cake.navigation.Config;
import com.selvomex.gistech.android.cake.navigation.MockupData;
import com.selvomex.gistech.android.cake.navigation.model.DPoint;
import com.selvomex.gistech.android.cake.position.event.MeasureEvent;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;
import com.selvomex.gistech.android.cake.position.event.NipsEventType;
import com.selvomex.gistech.android.cake.position.nips.policy.NipsPolicy;
import com.selvomex.gistech.android.cake.position.nips.policy.NipsPolicyFactory;
import com.selvomex.gistech.android.emmet.BinaryNips;

import java.util.List;

/**
 * Turns one Wi-Fi scan into a NipsEvent: the emmet_nips library (BinaryNips) gives the candidate
 * positions and the NIPS policy picks one. As a MEASURE_ACTION receiver it feeds the pedometer's
 * steps to the policy, which tells walking from standing still by them. In mock-up mode (not real)
 * the position is a sample point of the chosen complex and floor.
 */
public class Nips extends BroadcastReceiver {
	private static final String TAG = "Nips";

	/**
	 * Shared singleton, so the group id, provider and GPS action read here are the library's
	 * process-wide state.
	 */
	private final BinaryNips binaryNips = BinaryNips.getInstance();
	/**
	 * Starts with the tracking policy. setNipsPolicy replaces the object that both onReceive and
	 * LocationCalc use.
	 */
	private NipsPolicy nipsPolicy = NipsPolicyFactory.getNipsPolicy(NipsPolicy.EnumNipsPolicy.TRACKING);

	private boolean real = true;
	private String mockClxId = "";
	private int mockCZOrder;
	private int mockGId = -1;

	/** Handed to the library before the next search, where a new positioning session starts. */
	private boolean firstCall = true;
	private boolean devMode = false;
	/**
	 * Last fix from updateGps, passed with every search; 0, 0 until one arrives.
	 */
	private double longitude;
	private double latitude;

	public Nips() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without the MEASURE_DATA extra, or with no steps, are ignored, so a zero-step
		// event does not move the last-walk timestamp.
		MeasureEvent event = (MeasureEvent) intent.getParcelableExtra("MEASURE_DATA");
		if (event != null && 0 < event.walk) {
			nipsPolicy.addCountWalk(event.walk);
			nipsPolicy.setTimeStampLastWalk(event.timestamp);
		}
	}

	public void setNipsPolicy(NipsPolicy nipsPolicy) {
		this.nipsPolicy = nipsPolicy;
	}

	/**
	 * Positioning runs on the device in both modes, so nipsMode does not change the search; the
	 * library rates the scan (qstate) itself. The result is null only in mock-up mode when no
	 * sample point was found.
	 */
	public NipsEvent LocationCalc(List<ScanResult> scanResults, int nipsMode) {
		if (false == real) {
			return mockupEvent();
		}
		// Sent to the library once per session; setFirstCall(true) arms it again for the next
		// real-mode search.
		if (firstCall) {
			binaryNips.setFirstCall(true);
			firstCall = false;
		}
		// Uses the stored GPS fix and the global in/out filter switch.
		List<NipsEvent> candidates = binaryNips.searchPoint(scanResults, longitude, latitude, Config.useNipsInOutFilter);
		NipsEvent event = null;
		// A null or empty result skips the policy and ends as a NONE event; a policy returning
		// null does the same.
		if (candidates != null && 0 < candidates.size()) {
			event = nipsPolicy.apply(candidates);
		}
		if (event == null) {
			return new NipsEvent(NipsEventType.NONE);
		}
		// A null complex id becomes empty, so a returned event never carries null there.
		if (event.clxId == null) {
			event.clxId = "";
		}
		// Every candidate goes with the pick, so the receiver can tell the floors it may move to.
		int size = candidates.size();
		// Five parallel arrays, where index i describes candidate i. Example: three candidates
		// give five arrays of length 3.
		event.candidate_size = size;
		event.candidate_cZOrder = new int[size];
		event.candidate_point_x = new double[size];
		event.candidate_point_y = new double[size];
		event.candidate_clxIds = new String[size];
		event.candidate_qstates = new int[size];
		for (int i = 0; i < size; i++) {
			NipsEvent candidate = candidates.get(i);
			event.candidate_cZOrder[i] = candidate.cZOrder;
			event.candidate_point_x[i] = candidate.point_x;
			event.candidate_point_y[i] = candidate.point_y;
			event.candidate_clxIds[i] = candidate.clxId;
			event.candidate_qstates[i] = candidate.qstate;
		}
		if (devMode) {
			Log.i(TAG, "NIPS " + event.clxId + " " + event.cZOrder + " (" + event.point_x + ", " + event.point_y + ") of " + size);
		}
		return event;
	}

	private NipsEvent mockupEvent() {
		// Null when MockupData has no sample for the set complex, floor and gId; LocationCalc then
		// returns null.
		DPoint point = MockupData.getSampleData(mockClxId, mockCZOrder, mockGId);
		if (point == null) {
			return null;
		}
		// zoneId and gZOrder come from MockupData's static fields, not from the mock values set
		// here.
		NipsEvent sample = new NipsEvent(NipsEventType.GOOD);
		sample.point_x = point.x;
		sample.point_y = point.y;
		sample.cZOrder = mockCZOrder;
		sample.clxId = mockClxId;
		sample.zoneId = MockupData.zoneId;
		sample.gZOrder = MockupData.gZOrder;
		return new NipsEvent(false, sample);
	}

	/**
	 * Stores the fix for the next search and also forwards it, with its accuracy, to the library.
	 */
	public void updateGps(double lon, double lat, float accuracy) {
		longitude = lon;
		latitude = lat;
		binaryNips.updateGps(lon, lat, accuracy);
	}

	public boolean getHybridEnable() {
		return binaryNips.hybridEable;
	}

	/**
	 * real set to false switches LocationCalc to mock-up events from the next call on; the ids are
	 * stored even when real is true.
	 */
	public void setMockupPosition(boolean real, String clxId, int cZOrder, int gId) {
		this.real = real;
		mockClxId = clxId;
		mockCZOrder = cZOrder;
		mockGId = gId;
	}

	public boolean isRealMode() {
		return real;
	}

	/**
	 * There is no NIPS server to switch to: positioning always runs on the device.
	 */
	public void setUseServerNips(boolean use) {
	}

	/**
	 * true makes the next real-mode LocationCalc tell the library that a new session starts.
	 */
	public void setFirstCall(boolean firstCall) {
		this.firstCall = firstCall;
	}

	public void setDevMode(boolean devMode) {
		this.devMode = devMode;
	}

	public String getbinaryNipsGrpId() {
		return binaryNips.getGrpId();
	}

	/**
	 * Source of the last position: GPSLocalVariable.PROVIDER_TYPE_NONE, _NIPS or _GPS.
	 */
	public int getProvider() {
		return binaryNips.getProvider();
	}

	/**
	 * What GPS should do next: GPSLocalVariable.RECEIVE_NOTHING, RECEIVE_GPS_ON or RECEIVE_GPS_OFF.
	 */
	public int getGPSAction() {
		return binaryNips.getGPSAction();
	}

	public void setGPSTurn(int action, boolean on) {
		binaryNips.setGPSTurn(action, on);
	}

	/**
	 * Logs the library group id, the mode, the mock-up target and the policy's walk count, whether
	 * or not devMode is set.
	 */
	public void testLog() {
		Log.i(TAG, "grpId " + getbinaryNipsGrpId() + ", real " + real + ", mock-up " + mockClxId + " " + mockCZOrder + " " + mockGId
				+ ", walks " + nipsPolicy.getCountWalk());
	}
}
