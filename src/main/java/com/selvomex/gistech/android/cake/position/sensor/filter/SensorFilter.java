/*
 * Reduces a list of snapshots to one three-component vector; each implementation also reports a
 * fixed name.
 */
package com.selvomex.gistech.android.cake.position.sensor.filter;

import com.selvomex.gistech.android.cake.position.sensor.domain.SensorSnapshot;

import java.util.List;

public interface SensorFilter {

	public float[] fiter(List<SensorSnapshot> particles);
	
	public String getFileterName();
}
