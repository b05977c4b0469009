/*
 * Simulated-walk state for measure data. Each event goes to the walking state as if exactly one
 * step had been taken, so every event advances the same fixed distance along the route. The
 * caller's step count is put back afterwards.
 */
package com.selvomex.gistech.android.cake.navigation.state.measure;

import com.selvomex.gistech.android.cake.log.NaviLog;
import com.selvomex.gistech.android.cake.navigation.model.MMResult;
import com.selvomex.gistech.android.cake.navigation.state.MeasureMapMatching;
import com.selvomex.gistech.android.cake.position.event.MeasureEvent;

public class MeasureVitualMovable implements MeasureMapMatching {
	private static MeasureVitualMovable instance = null; 
	/**
	 * The delegate is fixed when the singleton is built, so every call goes to the walking state.
	 */
	private MeasureMapMatching state = MeasureWalkMovable.getInstance();

	private static final String TAG = "NAVI[Map-Matching:Measure]";

	public static MeasureVitualMovable getInstance() {
		if (instance == null) {
			instance = new MeasureVitualMovable();
		}
		return instance;
	}

	private MeasureVitualMovable() {
	}

	@Override
	public void moveMeasure(MMResult mmResult, MeasureEvent event) {
		NaviLog.i(TAG, "[MeasureWalkMovable.moveMeasure]모의주행");
		int walk = event.walk;
		// With walk set to 1, the walking state moves 60 per event, whatever step count the sensor
		// reported.
		event.walk = 1;
		state.moveMeasure(mmResult, event);
		// Restored so that later readers of the same event object see the original step count.
		event.walk = walk;
	}
}
