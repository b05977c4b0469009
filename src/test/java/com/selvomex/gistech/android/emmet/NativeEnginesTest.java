/*
 * Checks route guidance between floors and the Wi-Fi positioning of NaviSrv over the data of group
 * GROUP. setUp clears the singletons, starts Backend in the working directory, downloads GROUP and
 * keeps its NBP directory, and registers the motion sensors. It then builds one service whose
 * binder serves both srv and any bindService for NaviSrv, and initialises LineMapLocationManager.
 * The route test asks RGBuilder for routes between two places of the complex. The positioning
 * tests set a scan and return the first NIPS broadcast of a TRACKING positioning run.
 */
package com.selvomex.gistech.android.emmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;

import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.location.LineMapLocationManager;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.model.SearchRouteModel;
import com.naver.sally.rg.RGBuilder;
import com.naver.sally.rg.RGFloor;
import com.naver.sally.rg.RGGroup;
import com.selvomex.gistech.android.cake.NaviCtl;
import com.selvomex.gistech.android.cake.NaviSrv;
import com.selvomex.gistech.android.cake.NaviSrvAIDL;
import com.selvomex.gistech.android.cake.navigation.model.type.RouteType;
import com.selvomex.gistech.android.cake.position.PositioningrNotifier;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;
import com.selvomex.gistech.android.cake.position.navigation.NavigationProvider;
import com.selvomex.gistech.android.cake.position.nips.NipsProvider;
import com.selvomex.gistech.android.cake.position.nips.policy.NipsPolicy;
import com.selvomex.gistech.android.cake.position.sensor.SensorProvider;
import com.selvomex.gistech.android.cake.satisfaction.PositionSatisfaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Routing and Wi-Fi positioning of the positioning service over a group of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NativeEnginesTest {
	private static final String GROUP = "392001001001";
	private static final String STATION = "392001001001001";
	/**
	 * NORTH's id begins with STATION's, which begins with GROUP's.
	 */
	private static final String NORTH = "3920010010010010101";

	private Application app;
	private File nbp;
	private NaviSrvAIDL srv;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The singletons keep the context of the test that made them: the app's are made again.
		for (Class<?> c : new Class<?>[] {LineMapLocationManager.class, NaviCtl.class, SensorProvider.class, NipsProvider.class,
				NavigationProvider.class, PositionSatisfaction.class}) {
			// LineMapLocationManager keeps its singleton in "sInstance", and the other classes in
			// "instance".
			Field instance = c.getDeclaredField(c == LineMapLocationManager.class ? "sInstance" : "instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Backend.start(new File("."));
		ChunkDataManager cdm = ChunkDataManager.getInstance();
		cdm.downloadGroupData(cdm.getMetadata(), GROUP, null);
		// The directory path is what setNipsGrpId and startNipsMockUp are given below.
		nbp = cdm.getNBPDir(GROUP);
		// The service positions only on a device with these sensors.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD}) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		}
		// srv talks to this binder directly, without the parcelling proxy that NaviSrvTest puts in
		// between.
		IBinder binder = Robolectric.buildService(NaviSrv.class).create().get().onBind(new Intent(app, NaviSrv.class));
		srv = NaviSrvAIDL.Stub.asInterface(binder);
		// The same binder goes to bindService, so the app's own bindings and srv reach one service
		// instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NaviSrv.class), binder);
		LineMapLocationManager.initContext(app);
		// Runs the main-looper work queued so far, such as service connection callbacks, before
		// any test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Every place lies in complex STATION; localNum becomes mapId, and zOrder is its floor.
	 */
	private static LocalSearchModel place(String localNum, double x, double y, int zOrder, String title) {
		LocalSearchModel place = new LocalSearchModel();
		place.mapId = localNum;
		place.mapX = x;
		place.mapY = y;
		place.complexId = STATION;
		place.zOrder = zOrder;
		place.title = title;
		return place;
	}

	@Test
	public void routeBetweenFloorsHasAPathAndAGuidePerFloor() throws Exception {
		// From Sakura Cafe (id 2001, zOrder 1) to Ramen Tsuki (id 2012, zOrder 0): the route must
		// change floor.
		RGBuilder builder = new RGBuilder(new SearchRouteModel(GROUP, place("2001", 15557020, 4257080, 1, "Sakura Cafe"),
				place("2012", 15557030, 4257085, 0, "Ramen Tsuki")));
		// findRoute lists the route types it found, in this order, and each can then be fetched
		// with getResult.
		assertEquals(List.of(RouteType.RECOMMEND1, RouteType.ELEVATOR, RouteType.ESCALATOR, RouteType.STAIR), builder.findRoute());
		RGGroup route = builder.getResult(RouteType.RECOMMEND1);

		// One RGFloor per floor crossed, in walking order: zOrder 1, named "1", then zOrder 0,
		// named "B1".
		assertEquals(2, route.getFloors().size());
		RGFloor first = route.getFloors().get(0);
		RGFloor last = route.getFloors().get(1);
		assertEquals(1, first.getComplexZOrder());
		assertEquals("1", first.getName());
		assertEquals(0, last.getComplexZOrder());
		assertEquals("B1", last.getName());
		// The start x is the cafe's mapX and the goal y is the restaurant's mapY, each within
		// 0.01.
		assertEquals(15557020, first.getStartPoint()[0], 0.01);
		assertEquals(4257085, last.getGoalPoint()[1], 0.01);
		// The first floor's guide names the floor change, and the last floor's names the arrival.
		assertEquals("Take the stairs near North Stairs to B1F", first.getGuideText());
		assertEquals("Arrive at Ramen Tsuki", last.getGuideText());
	}

	private static ScanResult heard(String bssid, int level) {
		// Only BSSID and level vary; the SSID, empty capabilities and 2412 MHz frequency are the
		// same for every access point.
		return ShadowScanResult.newInstance("sample", bssid, "", level, 2412);
	}

	private NipsEvent positionFromScans(List<ScanResult> scan) throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on and the results are set before positioning starts, so the first
		// scan the service reads already hears them.
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(scan);
		// The group must be set before startPositioning, which takes the policy as its ordinal.
		assertTrue(srv.setNipsGrpId(nbp.getPath(), GROUP));
		assertTrue(srv.startPositioning(NipsPolicy.EnumNipsPolicy.TRACKING.ordinal(), 5000, 0));
		try {
			// Polls up to 100 times, 50 ms apart, about five seconds; on timeout it returns null,
			// and the caller's first field access then throws.
			for (int wait = 0; wait < 100; wait++) {
				// Idling the main looper delivers what the service's threads have posted
				// meanwhile.
				shadowOf(Looper.getMainLooper()).idle();
				for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
					if (PositioningrNotifier.IntentActions.NIPS_NOTIFY_ACTION.equals(intent.getAction())) {
						return intent.getParcelableExtra(PositioningrNotifier.IntentDetails.NIPS_NOTIFY_DETAIL);
					}
				}
				Thread.sleep(50);
			}
			return null;
		} finally {
			// Runs on return, timeout or exception alike, so the next test starts with positioning
			// stopped.
			srv.stopPositioning();
		}
	}

	@Test
	public void scanHeardAtARadioMapPointIsPositionedThere() throws Exception {
		List<ScanResult> scan = new ArrayList<ScanResult>();
		// One strong access point at -30 dBm, two weak ones at -72 dBm and a fourth at -45 dBm.
		scan.add(heard("02:00:00:00:01:01", -30));
		scan.add(heard("02:00:00:00:01:02", -72));
		scan.add(heard("02:00:00:00:01:03", -72));
		scan.add(heard("02:00:00:00:00:01", -45));
		NipsEvent event = positionFromScans(scan);

		assertEquals(STATION, event.clxId);
		assertEquals(NORTH, event.zoneId);
		assertEquals(1, event.cZOrder);
		assertEquals(15557025, event.point_x, 0.01);
		assertEquals(4257075, event.point_y, 0.01);
		// The state for the matched scan must be 0, with the complex, zone, floor and point fixed
		// by the group's data.
		assertEquals(0, event.qstate);
	}

	@Test
	public void mockUpPositionIsTheNodeBesideThePlace() throws Exception {
		// As the map's developer menu starts it, at Sakura Cafe.
		LineMapLocationManager.getInstance().startNipsMockUp(nbp.getPath(), GROUP, STATION, 1, 2001);
		// The mock-up is started with the cafe's zOrder 1 and its id 2001, the mapId of "Sakura
		// Cafe" in the route test.
		List<ScanResult> scan = new ArrayList<ScanResult>();
		// A lone access point that the test expects not to steer the result: the mock-up decides
		// the position.
		scan.add(heard("02:00:00:00:09:09", -50));
		NipsEvent event = positionFromScans(scan);

		// Sakura Cafe's node leads to the corridor node west of the north spine.
		assertEquals(15557020, event.point_x, 0.01);
		// x equals the cafe's mapX, 15557020, while y, 4257062, lies 18 below the cafe's 4257080.
		assertEquals(4257062, event.point_y, 0.01);
		assertEquals(NORTH, event.zoneId);
		// The group floor matches the zOrder 1 given to the mock-up.
		assertEquals(1, event.gZOrder);
	}
}
