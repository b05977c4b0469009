/*
 * Step counter fed one snapshot at a time through calculate; getWalk reports the steps counted
 * since reset.
 */
package com.selvomex.gistech.android.cake.position.sensor.pedometer;

import com.selvomex.gistech.android.cake.position.sensor.domain.SensorSnapshot;

public interface Pedometer {
	public void reset();
	public int getWalk();
	public boolean calculate(SensorSnapshot snapshot);
}
