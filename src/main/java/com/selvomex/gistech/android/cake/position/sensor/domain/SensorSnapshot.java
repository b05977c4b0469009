/*
 * Mutable record of one sensor reading; the filters and pedometers read values[0..2].
 */
package com.selvomex.gistech.android.cake.position.sensor.domain;

public class SensorSnapshot {
	public int type;
	public long timestamp;
	public int accuracy;
	public float[] values;
	public boolean first;
	public String time;
}
