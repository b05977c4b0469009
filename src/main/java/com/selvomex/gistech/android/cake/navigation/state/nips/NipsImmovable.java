/*
 * Positioning-event state that ignores the event: the matched position, floor and angle stay as
 * they are, and moveNips only logs them. The instance is created on the first request and then
 * shared.
 */
package com.selvomex.gistech.android.cake.navigation.state.nips;

import com.selvomex.gistech.android.cake.log.NaviLog;
import com.selvomex.gistech.android.cake.navigation.model.MMResult;
import com.selvomex.gistech.android.cake.navigation.state.NipsMapMatching;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;

/**
 * Map Matching Class for nips data - position is not moved
 */
public class NipsImmovable implements NipsMapMatching {
	private static NipsImmovable instance = null; 
	private static final String TAG = "NAVI[Map-Matching:Nips]";

	/**
	 * singleton
	 * @return - instance
	 */
	public static NipsImmovable getInstance() {
		// Created on the first call; every later call gets the same object.
		if (instance == null) { 
			instance = new NipsImmovable();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	private NipsImmovable() {
	}

	/**
	 * Map Matching Algorithm
	 */
	@Override
	public void moveNips(MMResult mmResult, NipsEvent event) {
		// The event is not read at all.
		NaviLog.i(TAG, "[NipsImmovable.moveNips]이동불가능 : 층="+mmResult.floor+", 좌표=("+mmResult.x+","+mmResult.y+"), 각도(degree)="+mmResult.linkAngle);
	}
}
