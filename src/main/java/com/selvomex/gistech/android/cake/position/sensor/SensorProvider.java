/*
 * Keeps one shared instance that looks up the accelerometer, magnetometer and gyroscope when
 * created and, once started, feeds their readings to a SensorStorage running on its own thread.
 * getInstance builds the instance through init, which yields null when the sensor service or any
 * mandatory sensor is missing. In that case getInstance returns null and tries again on the next
 * call. startProvider and stopProvider lock on the instance and treat a non-null sensorStorage as
 * the started flag. Starting is a no-op while already running, and any failure rolls registration
 * back.
 */
package com.selvomex.gistech.android.cake.position.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import com.selvomex.gistech.android.cake.position.PositioningProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * It uses the Singleton pattern for SensorProvider class 
 * 
 */
public class SensorProvider implements PositioningProvider {

	/**
	 * Each of these types must have a default sensor or init fails; SensorOptional is empty, so
	 * nothing optional is added.
	 */
	private static final int[] SensorMandatory = new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE };

	private static final int[] SensorOptional = new int[] {};

	private static SensorProvider instance = null;
	private Context context;
	private SensorManager sensorManager;
	private List<Sensor> sensors;

	private Thread thread;
	private SensorStorage sensorStorage;

	public static SensorProvider getInstance(Context context) {
		if (instance == null)
			instance = new SensorProvider().init(context);
		return instance;
	}

	private SensorProvider() {
	}

	private SensorProvider init(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return null;
		} else {
			sensors = new ArrayList<Sensor>();
			// The mandatory lookup stops at the first missing type; the partly filled list is then
			// cleared and null returned.
			if (!(true == getMandatorySensors(sensors, SensorMandatory) && true == getOptionalSensors(sensors, SensorOptional))) {
				sensors.clear();
				return null;
			} else {
				// The context is kept only on success and is handed to each new SensorStorage.
				this.context = context;
				return this;
			}
		}
	}

	@Override
	public boolean startProvider() {
		synchronized (this) {
			if (sensorStorage != null)
				return true;

			// running records that the thread started; the registration loop below may clear it
			// again.
			boolean running = false;
			try {
				sensorStorage = new SensorStorage(context);
				sensorStorage.setRunning(true);
				thread = new Thread(sensorStorage);
				thread.start();
				running = true;
			} catch (IllegalThreadStateException e) {
				e.printStackTrace();
			}

			if (true == running) {
				for (Iterator<Sensor> iterator = sensors.iterator(); iterator.hasNext();) {
					Sensor sensor = iterator.next();
					// The first listener that fails to register aborts the loop and marks the
					// start as failed.
					if (false == sensorManager.registerListener(sensorStorage, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
						running = false; // TODO : sensor register가 실패한 센서를 delete하고 startProvider를 다시 call해보는 graceful degradation이 필요할지???
						break;
					}
				}
			}
			// On failure the storage loop is stopped and every listener registered so far is
			// removed. This leaves sensorStorage null, so a later startProvider can retry.
			if (false == running) {
				sensorStorage.setRunning(false);
				sensorManager.unregisterListener(sensorStorage);
				sensorStorage = null;
				thread = null;
			}

			return running;
		}
	}

	@Override
	public void stopProvider() {
		synchronized (this) {
			if (sensorStorage != null) {
				// Clearing the flag ends the storage thread's loop within about a second, since
				// that loop polls with a one-second timeout. An unregister exception is ignored so
				// that the remaining sensors are still unregistered.
				sensorStorage.setRunning(false);
				thread = null;
				for (Iterator<Sensor> iterator = sensors.iterator(); iterator.hasNext();) {
					Sensor sensor = iterator.next();
					try {
						sensorManager.unregisterListener(sensorStorage, sensor);
					} catch (Exception exception) {
					}
				}
				sensorStorage = null;
			}
		}
	}

	public boolean isRunning() {
		return sensorStorage != null && sensorStorage.isRunning();
	}

	/**
	 * print all of the sensor list of the device
	 */
	public void printAllSensor() {
		List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
		if (sensorList != null) {
			for (Sensor sensor : sensorList) {
				String name = sensor.getName();
				int type = sensor.getType();
				String vendor = sensor.getVendor();
				float max = sensor.getMaximumRange();
				float resolution = sensor.getResolution();
				float power = sensor.getPower();
				Log.i(this.getClass().getName(), "Sensor Name : " + name + ", Type : " + type + ", Vendor : " + vendor
						+ ", MaxRange : " + max + ", Resolusion : " + resolution + ", Power : " + power + "\n");
			}
		}
	}

	/**
	 * get all of the sensor list
	 * 
	 * @return all sensors of the device
	 */
	public List<Sensor> getAllSensor() {
		return sensorManager.getSensorList(Sensor.TYPE_ALL);
	}

	/**
	 * 요청한 sensor 타입들이 사용 가능한지 체크하여
	 * 하나라도 없으면 NULL을 return
	 */
	public List<Sensor> getSensors(int[] sensorTypes) {
		// Returns null, not an empty list, if any requested type has no default sensor; the
		// provider's own sensor list is not touched.
		List<Sensor> sensors = new ArrayList<Sensor>();
		for (int i = 0; i < sensorTypes.length; i++) {
			Sensor sensor = sensorManager.getDefaultSensor(sensorTypes[i]);
			if (sensor != null)
				sensors.add(sensor);
			else {
				sensors = null;
				break;
			}
		}
		return sensors;
	}

	private boolean getMandatorySensors(List<Sensor> sensors, int[] sensorTypes) {
		boolean result = true;
		for (int i = 0; i < sensorTypes.length; i++) {
			Sensor sensor = sensorManager.getDefaultSensor(sensorTypes[i]);
			if (sensor != null)
				sensors.add(sensor);
			else {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Always true: a missing optional type is simply skipped.
	 */
	private boolean getOptionalSensors(List<Sensor> sensors, int[] sensorTypes) {
		for (int i = 0; i < sensorTypes.length; i++) {
			Sensor sensor = sensorManager.getDefaultSensor(sensorTypes[i]);
			if (sensor != null)
				sensors.add(sensor);
		}
		return true;
	}
}
