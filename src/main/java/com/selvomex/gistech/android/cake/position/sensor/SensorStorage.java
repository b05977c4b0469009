/*
 * Buffers readings delivered by the sensor callback in a blocking queue and, on its own thread,
 * drains them into time segments of segmentCycle milliseconds (500 by default). Every reading goes
 * through the pedometer. When a segment's time is up, the per-type lists are reduced by the
 * SensorFilter into a MeasureEvent that carries the segment's step count, and the event is
 * broadcast. A new segment then starts with the reading that closed the old one. The running flag,
 * set by the owner before and after the thread runs, is the only stop signal, and each reading is
 * also passed to Sand.castle as a SensorLog.
 */
package com.selvomex.gistech.android.cake.position.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.selvomex.gistech.android.cake.log.domain.SensorLog;
import com.selvomex.gistech.android.cake.log.util.LogDateUtils;
import com.selvomex.gistech.android.cake.log.util.Sand;
import com.selvomex.gistech.android.cake.position.PositioningrNotifier;
import com.selvomex.gistech.android.cake.position.event.MeasureEvent;
import com.selvomex.gistech.android.cake.position.sensor.domain.SensorSegment;
import com.selvomex.gistech.android.cake.position.sensor.domain.SensorSnapshot;
import com.selvomex.gistech.android.cake.position.sensor.filter.SensorFilter;
import com.selvomex.gistech.android.cake.position.sensor.filter.SimpleAverageFilter;
import com.selvomex.gistech.android.cake.position.sensor.pedometer.CyclePedometer;
import com.selvomex.gistech.android.cake.position.sensor.pedometer.Pedometer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SensorStorage implements Runnable, SensorEventListener {

	/**
	 * Segment length in milliseconds, measured with the wall clock at processing time, not with
	 * the sensor timestamps.
	 */
	private static final long SEGMENT_CYCLE = 500;
	
	/** 
	 * 센서로부터 얻은 값을 임시적으로 저장하는 공간 
	 * 저장된 값을 읽어 일정 시간 단위(Segment)로 나누어 category별로 저장하고
	 * segment에 대해 처리하고 이를 위치측위를 위한 값으로 변환하여
	 * position provider로 전달하는 과정을 반복
	 */
	private final BlockingQueue<SensorSnapshot> storage = new LinkedBlockingQueue<SensorSnapshot>();
	private SensorSegment segment;

	private Pedometer pedometer = new CyclePedometer();
	private SensorFilter sensorFilter = new SimpleAverageFilter();
	private long segmentTimestamp = 0;
	private long segmentCycle = SEGMENT_CYCLE;
	
	/**
	 * Loop flag read by run; setting it false ends the thread after its current poll.
	 */
	private boolean running = false;
	///for broadcast position information
	private Context context;

	public SensorStorage (Context context) {
		this.context = context;
	}
	
	public SensorFilter getSensorFilter() {
		return sensorFilter;
	}

	public boolean isRunning() {
		return running;
	}

	public void setSegmentCycle(long cycle) {
		segmentCycle = cycle;
	}

	public void setSensorFilter(SensorFilter sensorFilter) {
		this.sensorFilter = sensorFilter;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Sensor가 변화되었을 경우 임시 저장구간에 저장한다
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (storage != null) {
			try {
				// The values array is cloned because the framework may reuse the SensorEvent
				// object and its array after the callback returns.
				SensorSnapshot snapshot = new SensorSnapshot();
				snapshot.type = event.sensor.getType();
				snapshot.values = event.values.clone();
				snapshot.accuracy = event.accuracy;
				snapshot.timestamp = event.timestamp;
				snapshot.time = LogDateUtils.getTimeDateSSS();
				storage.add(snapshot);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void run() {
		/*
		 *  하나의 스레드안에서 모든 처리가 수행되기 때문에 
		 *  일정시간동안 누적된 이벤트를 분석하고 처리하는 과정에서
		 *  센서이벤트 누적이 밀리는 경우 발생할 수 있음.
		 */
		while (running) {
			try {
				// Waits at most one second, so a cleared running flag is noticed even when no
				// readings arrive.
				SensorSnapshot snapshot = storage.poll(1000, TimeUnit.MILLISECONDS);
				if (snapshot != null) {
					pedometer.calculate(snapshot);
					long timestamp = System.currentTimeMillis(), updatetime = timestamp;
					// A segmentTimestamp of zero means no segment is open yet, so the first
					// reading opens one.
					if (0 == segmentTimestamp) {
						segmentTimestamp = timestamp;
						segment = new SensorSegment();
					}
					// Example: with a segment started at 1000, a reading processed at 1499 joins
					// it, while one at 1500 closes it (500 is not greater than 500) and opens the
					// next at 1500. Segments close only when a reading arrives, so sparse readings
					// make them longer.
					if (segmentCycle > (timestamp - segmentTimestamp)) {
						categorizeSensorEvent(snapshot);
					} else {
						if (segment != null) {
							segment.setTimestampStart(segmentTimestamp);
							segment.setTimestampEnd(timestamp);
							MeasureEvent event = new MeasureEvent();
							event.timestamp = timestamp;
							// The step count is read and reset for each segment, so walk holds
							// only the steps within that segment.
							event.walk = pedometer.getWalk();
							pedometer.reset();
							event.accelerometer = sensorFilter.fiter(segment.getSegmentAccelerometer());
							event.gyroscope = sensorFilter.fiter(segment.getSegmentGyroscope());
							event.magneticfield = sensorFilter.fiter(segment.getSegmentMagneticField());
							//update timestamp to send event 
							updatetime = System.currentTimeMillis();
							//Here, we send the broadcast
							PositioningrNotifier.sendBroadcastMeasureEvent(context, event);
						}
						segment = new SensorSegment();
						segmentTimestamp = timestamp;
						// The reading that closed the old segment is marked first and becomes the
						// first member of the new one.
						snapshot.first = true;
						categorizeSensorEvent(snapshot);
					}
					// updatetime is the broadcast time when a segment closed here, and otherwise
					// the time this reading was processed.
					Sand.castle(new SensorLog(snapshot, updatetime));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only accelerometer, magnetic field and gyroscope readings are stored; rotation vector,
	 * pressure and any other type are dropped.
	 */
	private void categorizeSensorEvent(SensorSnapshot snapshot) {
		if (Sensor.TYPE_ACCELEROMETER == snapshot.type) {
			segment.getSegmentAccelerometer().add(snapshot);
		} else if (Sensor.TYPE_MAGNETIC_FIELD == snapshot.type) {
			segment.getSegmentMagneticField().add(snapshot);
		} else if (Sensor.TYPE_GYROSCOPE == snapshot.type) {
			segment.getSegmentGyroscope().add(snapshot);
		} else if (Sensor.TYPE_ROTATION_VECTOR == snapshot.type) {
		} else if (Sensor.TYPE_PRESSURE == snapshot.type) {
		}
	}
}
