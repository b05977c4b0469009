/*
 * Tests the positioning service NaviSrv, reached through NaviCtl's bind or directly through its
 * AIDL stub. setUp nulls each engine singleton's static "instance" field by reflection, so every
 * test builds them against its own Application, and bootService creates a service and returns the
 * binder from its onBind. The first test checks the binding broadcast, the version, the logging
 * counts and engine availability across a parcelling proxy. The second feeds timed accelerometer
 * and gyroscope events and waits for a measure broadcast that counts two steps.
 */
package com.selvomex.gistech.android.cake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.selvomex.gistech.android.cake.position.PositioningrNotifier;
import com.selvomex.gistech.android.cake.position.event.MeasureEvent;
import com.selvomex.gistech.android.cake.position.navigation.NavigationProvider;
import com.selvomex.gistech.android.cake.position.nips.NipsProvider;
import com.selvomex.gistech.android.cake.position.sensor.SensorProvider;
import com.selvomex.gistech.android.cake.satisfaction.PositionSatisfaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaviSrvTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The engine singletons keep the context of the test that made them.
		for (Class<?> c : new Class<?>[] {NaviCtl.class, SensorProvider.class, NipsProvider.class, NavigationProvider.class, PositionSatisfaction.class}) {
			// Each listed class must keep a static field named exactly "instance", or
			// getDeclaredField throws and every test here fails in setup.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
	}

	private IBinder bootService() {
		// Each call builds a new service, and create() runs onCreate before onBind is called by
		// hand.
		return Robolectric.buildService(NaviSrv.class).create().get().onBind(new Intent(app, NaviSrv.class));
	}

	@Test
	public void bindReachesTheServiceAcrossProcesses() {
		final IBinder service = bootService();
		// No local interface: NaviCtl gets the proxy, so every call is parcelled as from another process.
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return service.transact(code, data, reply, flags);
			}
		};
		// bindService for NaviSrv's component now hands the app this forwarding binder in place of
		// the service's own.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NaviSrv.class), remote);

		NaviCtl naviCtl = NaviCtl.getInstance(app);
		// True only says the bind was requested; the connection callback runs when the main looper
		// idles on the next line.
		assertTrue(naviCtl.bind(false));
		shadowOf(Looper.getMainLooper()).idle();

		// get(0) expects the binding notification to be the first broadcast the app sent in this
		// test.
		Intent binding = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(PositioningrNotifier.IntentActions.BINDING_NOTIFY_ACTION, binding.getAction());
		assertEquals("1953-162", naviCtl.getVersion());
		// One successful NIPS result for the complex; the logging data read back through the
		// binder must show exactly one success in its first clxData entry.
		PositionSatisfaction.getInstance().addNipsCount("392001001001001", 2, true, 5);
		assertEquals(1, naviCtl.getGALoggingData(false).clxData.get(0).nipsResultSucCount);
		// This test adds no sensors to the SensorManager, and the engine reports that as
		// ENGINE_UNAVAILABLE_SENSOR.
		assertEquals(NaviCtl.ENGINE_UNAVAILABLE_SENSOR, naviCtl.getEngineAvailable());
	}

	@Test
	public void stepsReachTheMeasureBroadcast() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// acc and gyro are kept to address events to; the magnetic sensor is only registered.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		sensors.addSensor(acc);
		sensors.addSensor(gyro);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		NaviSrvAIDL srv = NaviSrvAIDL.Stub.asInterface(bootService());
		// Started before any event is sent, since sendSensorEventToListeners reaches only the
		// listeners registered at that moment.
		assertTrue(srv.startPositioning(1, 5000, 0));

		// Two steps: a rise and a fall of the acceleration, 500 ms each, with the gyroscope calm.
		float[] magnitudes = {10, 12, 8, 10, 12, 8, 10};
		// With x and y zero, each magnitude is the z value. Sample i sits at 1000 + 200·i ms, so
		// the peaks of 12 fall at 1200 and 1800 ms, the troughs of 8 at 1400 and 2000 ms, and the
		// last sample, 10, at 2200 ms.
		for (int i = 0; i < magnitudes.length; i++) {
			// The long factor keeps the product from overflowing int: for i = 6 it is 2200 ms, or
			// 2,200,000,000 ns, above the int maximum of about 2,147,000,000.
			long ns = (1000 + i * 200) * 1000000L;
			// Each acceleration sample is preceded by a gyroscope reading with the same timestamp.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro).setValues(new float[] {0, 0, 0.1f}).setTimestamp(ns).build());
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {0, 0, magnitudes[i]}).setTimestamp(ns).build());
		}
		MeasureEvent measure = null;
		// At most 50 rounds of 100 ms, about five seconds; if no measure broadcast arrives,
		// measure stays null and the test fails at its last line.
		for (int wait = 0; measure == null && wait < 50; wait++) {
			// The real sleep gives the service's own threads time to process the events.
			Thread.sleep(100);
			// A sample after the 500 ms segment closes it.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {0, 0, 10}).setTimestamp((3000 + wait * 100) * 1000000L).build());
			// Every round rescans all broadcasts sent so far from a copied array, and the last
			// measure broadcast found wins.
			for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
				if (PositioningrNotifier.IntentActions.MEASURE_NOTIFY_ACTION.equals(intent.getAction()))
					measure = intent.getParcelableExtra(PositioningrNotifier.IntentDetails.MEASURE_NOTIFY_DETAIL);
			}
		}
		// Stopped before the assertion, so positioning ends whatever walk count arrived.
		srv.stopPositioning();
		assertEquals(2, measure.walk);
	}
}
