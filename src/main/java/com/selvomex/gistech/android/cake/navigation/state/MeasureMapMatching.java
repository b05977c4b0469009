/*
 * Contract for states that apply one measure event to the map-matching result in place.
 */
package com.selvomex.gistech.android.cake.navigation.state;

import com.selvomex.gistech.android.cake.navigation.model.MMResult;
import com.selvomex.gistech.android.cake.position.event.MeasureEvent;

public interface MeasureMapMatching {
	public void moveMeasure(MMResult mmResult, MeasureEvent event);
}
