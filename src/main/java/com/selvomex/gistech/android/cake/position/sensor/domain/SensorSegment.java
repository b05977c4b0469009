/*
 * Holds one time window of sensor readings as three lists split by sensor kind, plus start and end
 * timestamps. The getters hand out the live lists rather than copies, so readings are added by
 * mutating them. Both timestamps stay zero until set, and nothing checks that start precedes end.
 */
package com.selvomex.gistech.android.cake.position.sensor.domain;

import java.util.ArrayList;
import java.util.List;

public class SensorSegment {

	private List<SensorSnapshot> segmentAccelerometer = new ArrayList<SensorSnapshot>();
	
	private List<SensorSnapshot> segmentMagneticField = new ArrayList<SensorSnapshot>();
	
	private List<SensorSnapshot> segmentGyroscope = new ArrayList<SensorSnapshot>();
	
	private long timestampStart = 0;
	
	private long timestampEnd = 0;

	public List<SensorSnapshot> getSegmentAccelerometer() {
		return segmentAccelerometer;
	}

	public List<SensorSnapshot> getSegmentMagneticField() {
		return segmentMagneticField;
	}

	public List<SensorSnapshot> getSegmentGyroscope() {
		return segmentGyroscope;
	}

	public long getTimestampStart() {
		return timestampStart;
	}

	public long getTimestampEnd() {
		return timestampEnd;
	}

	public void setTimestampStart(long timestampStart) {
		this.timestampStart = timestampStart;
	}

	public void setTimestampEnd(long timestampEnd) {
		this.timestampEnd = timestampEnd;
	}
}
