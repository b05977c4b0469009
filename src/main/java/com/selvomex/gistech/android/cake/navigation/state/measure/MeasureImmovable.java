/*
 * Measure-data state that leaves the map-matching result untouched; moveMeasure only logs the
 * current floor, coordinates and link angle. getInstance creates one shared instance on first use
 * and returns it on every later call.
 */
package com.selvomex.gistech.android.cake.navigation.state.measure;

import com.selvomex.gistech.android.cake.log.NaviLog;
import com.selvomex.gistech.android.cake.navigation.model.MMResult;
import com.selvomex.gistech.android.cake.navigation.state.MeasureMapMatching;
import com.selvomex.gistech.android.cake.position.event.MeasureEvent;

/**
 * Map Matching Class for measure data - position is not moved
 */
public class MeasureImmovable implements MeasureMapMatching {
	private static MeasureImmovable instance = null; 
	private static final String TAG = "NAVI[Map-Matching:Measure]";

	/**
	 * singleton
	 * @return - MeasureImmovable instance
	 */
	public static MeasureImmovable getInstance() {
		// Created on the first call, and later calls return the same object, so the class holds no
		// per-call state.
		if (instance == null) { 
			instance = new MeasureImmovable();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	private MeasureImmovable() {
	}

	/**
	 * Map Matching Algorithm
	 */
	@Override
	public void moveMeasure(MMResult mmResult, MeasureEvent event) {
		// Nothing in mmResult or event is changed, so the logged values are whatever the previous
		// state left there.
		NaviLog.i(TAG, "[MeasureImmovable.moveMeasure]이동불가능 : 층="+mmResult.floor+", 좌표=("+mmResult.x+","+mmResult.y+"), 각도(degree)="+mmResult.linkAngle);
	}
}
