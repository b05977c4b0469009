/*
 * Drives a Robolectric run of the app from test code. It advances the main looper in fixed slices
 * of its clock while real time passes for the app's background threads, and polls conditions until
 * they hold. It also takes started activities off the queue one by one and rebuilds the
 * positioning engines so they bind for real. Every waiting step here goes through run.
 */
package com.naver.sally;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.naver.sally.location.LineMapLocationManager;
import com.selvomex.gistech.android.cake.NaviCtl;
import com.selvomex.gistech.android.cake.position.navigation.NavigationProvider;
import com.selvomex.gistech.android.cake.position.nips.NipsProvider;
import com.selvomex.gistech.android.cake.position.sensor.SensorProvider;
import com.selvomex.gistech.android.cake.satisfaction.PositionSatisfaction;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** What the tests that go through the app's screens share: letting the app run on, the next screen, real positioning. */
public final class Steps {

	/**
	 * Only static helpers; there are no instances.
	 */
	private Steps() {
	}

	/** Lets the app run on for steps of 50 ms of its clock: data, tiles and positions come on other threads. */
	public static void run(int steps) throws InterruptedException {
		for (int i = 0; i < steps; i++) {
			// The real sleep gives worker threads time to post their results before the looper
			// clock moves on and runs what is due.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Lets the app run on until the condition holds; fails after 50 s of its clock. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			// A thousand steps of 50 ms is the 50 s limit; the condition is checked before each
			// step, so one that already holds costs no time.
			assertTrue(i < 1000);
			run(1);
		}
	}

	/** The next screen the app asks for. */
	public static Intent next() throws InterruptedException {
		// A one-slot array lets the lambda hand out the intent; getNextStartedActivity removes it
		// from the queue, so each call returns the next one.
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * The positioning service bound for real, on a device with its sensors: its engines and the app's
	 * location manager are made again to bind it. The test clears robolectric.bindRealServices after.
	 */
	public static void bindPositioning(Application app) {
		for (Class<?> c : new Class<?>[] {NaviCtl.class, SensorProvider.class, NipsProvider.class, NavigationProvider.class,
				PositionSatisfaction.class}) {
			// Clearing these singletons makes them be built again, with the real service binding
			// and the sensors added below.
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD}) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		}
		// The property must be set before the location manager is rebuilt, because initContext is
		// what binds it.
		System.setProperty("robolectric.bindRealServices", "true");
		ReflectionHelpers.setStaticField(LineMapLocationManager.class, "sInstance", null);
		LineMapLocationManager.initContext(app);
	}
}
