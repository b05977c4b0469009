package com.selvomex.gistech.android.emmet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.map.data.ChunkHelper;
import com.naver.map.util.ChunkInputStream;
import com.naver.sally.util.LineMapPropertyHelper;
import com.selvomex.gistech.android.cake.NaviCtl;
import com.selvomex.gistech.android.cake.NaviSrv;
import com.selvomex.gistech.android.cake.NaviSrvAIDL;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultGuide;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultRoute;
import com.selvomex.gistech.android.cake.navigation.model.DPoint;
import com.selvomex.gistech.android.cake.navigation.model.RequestRoute;
import com.selvomex.gistech.android.cake.navigation.model.type.RouteType;
import com.selvomex.gistech.android.cake.position.PositioningrNotifier;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;
import com.selvomex.gistech.android.cake.position.navigation.NavigationProvider;
import com.selvomex.gistech.android.cake.position.nips.NipsProvider;
import com.selvomex.gistech.android.cake.position.nips.policy.NipsPolicy;
import com.selvomex.gistech.android.cake.position.sensor.SensorProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Routing and Wi-Fi positioning of the positioning service over a group of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeEnginesTest {
	private static final String GROUP = "392001001001";
	private static final String STATION = "392001001001001";
	private static final String NORTH = "3920010010010010101";
	private static File sNbp;

	private Application app;
	private NaviSrvAIDL srv;

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[] {NaviCtl.class, SensorProvider.class, NipsProvider.class, NavigationProvider.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		if (sNbp == null) {
			// The group chunk of the current data version, as the backend stand-in serves it.
			Backend.start(new File("."));
			LineMapPropertyHelper.getInstance(app);
			String url = LineMapPropertyHelper.getMetadataURL().assembleURLString() + "?caller=test&nationCode=392";
			JsonObject common = JsonParser.parseReader(new InputStreamReader(new URL(url).openStream())).getAsJsonObject()
					.getAsJsonObject("message").getAsJsonObject("result").getAsJsonObject("common");
			File dir = new File(Files.createTempDirectory("group").toFile(), GROUP);
			ChunkHelper.extract(new ChunkInputStream(new URL("http://" + common.getAsJsonObject("hosts").getAsJsonArray("hostList").get(0).getAsString()
					+ "/download?request=getData&code=392&version=" + common.getAsJsonObject("lastVersion").get("dataVersion").getAsString()
					+ "&name=" + GROUP + ".chunk").openStream(), -1), dir, null);
			sNbp = new File(dir, "nbp");
		}
		// The service positions only on a device with these sensors.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD}) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		}
		srv = NaviSrvAIDL.Stub.asInterface(Robolectric.buildService(NaviSrv.class).create().get().onBind(new Intent(app, NaviSrv.class)));
	}

	@Test
	public void routeBetweenFloorsHasAPathAndAGuidePerFloor() throws Exception {
		RequestRoute request = new RequestRoute();
		request.setStart(15557020, 4257080);
		request.setStartClxId(STATION);
		request.setStartCZOrder(1);
		request.setStartRelationId(2001);
		request.setStartName("Sakura Cafe");
		request.setGoal(15557030, 4257085);
		request.setGoalClxId(STATION);
		request.setGoalCZOrder(0);
		request.setGoalRelationId(2012);
		request.setGoalName("Ramen Tsuki");
		request.setLanguage(2);
		assertEquals(0, srv.requestRoute(sNbp.getPath(), GROUP, request));
		for (RouteType kind : new RouteType[] {RouteType.RECOMMEND1, RouteType.ELEVATOR, RouteType.ESCALATOR, RouteType.STAIR}) {
			assertTrue(kind.name(), srv.existRouteKind(kind.ordinal()));
		}
		srv.setRouteKind(RouteType.RECOMMEND1.ordinal());
		ResultGuide guide = srv.getGuideResult();

		assertEquals(2, guide.guide.size());
		ResultRoute first = guide.guide.get(0).route;
		ResultRoute last = guide.guide.get(1).route;
		assertEquals(1, first.cZOrder);
		assertEquals("1F", first.floor);
		assertEquals(0, last.cZOrder);
		assertEquals("B1F", last.floor);
		DPoint start = first.paths.get(0).path.get(0);
		assertEquals(15557020, start.x, 0.01);
		assertEquals(4257080, start.y, 0.01);
		List<DPoint> end = last.paths.get(last.paths.size() - 1).path;
		assertEquals(15557030, end.get(end.size() - 1).x, 0.01);
		assertEquals("Take the stairs near North Stairs to B1F", first.text);
		assertEquals("Arrive at Ramen Tsuki", last.text);
	}

	private static ScanResult heard(String bssid, int level) {
		return ShadowScanResult.newInstance("sample", bssid, "", level, 2412);
	}

	private NipsEvent positionFromScans(List<ScanResult> scan) throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(scan);
		assertTrue(srv.setNipsGrpId(sNbp.getPath(), GROUP));
		assertTrue(srv.startPositioning(NipsPolicy.EnumNipsPolicy.TRACKING.ordinal(), 5000, 0));
		try {
			for (int wait = 0; wait < 100; wait++) {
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
			srv.stopPositioning();
		}
	}

	@Test
	public void scanHeardAtARadioMapPointIsPositionedThere() throws Exception {
		List<ScanResult> scan = new ArrayList<ScanResult>();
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
		assertEquals(0, event.qstate);
	}

	@Test
	public void mockUpPositionIsTheNodeBesideThePlace() throws Exception {
		srv.setMockupPosition(false, STATION, 1, 2001);
		List<ScanResult> scan = new ArrayList<ScanResult>();
		scan.add(heard("02:00:00:00:09:09", -50));
		NipsEvent event = positionFromScans(scan);

		// Sakura Cafe's node leads to the corridor node west of the north spine.
		assertEquals(15557020, event.point_x, 0.01);
		assertEquals(4257062, event.point_y, 0.01);
		assertEquals(NORTH, event.zoneId);
		assertEquals(1, event.gZOrder);
	}
}
