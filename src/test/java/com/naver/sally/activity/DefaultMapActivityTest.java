/*
 * Drives the map screen of one station under Robolectric at 360×640 dp, xhdpi, with the GL surface
 * shadowed by GLRecorder and the data served by Backend from the working directory. Most tests
 * call openStation first, then tap, touch or drag views, and wait with until for texts, intents or
 * map state. The positioning tests also bind the real positioning service and feed it Wi-Fi scans
 * and accelerometer events; realServicesOff undoes that binding after each test. Map points are
 * Mercator metres, turned into view pixels by onScreen.
 */
package com.naver.sally.activity;

import static com.naver.sally.Steps.bindPositioning;
import static com.naver.sally.Steps.next;
import static com.naver.sally.Steps.run;
import static com.naver.sally.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.map.gl.GLMapView;
import com.naver.map.model.Cell;
import com.naver.map.model.RepresentivePosition;
import com.naver.map.model.Zone;
import com.naver.map.nml.NMLMap;
import com.naver.maroon.util.GeometryHelper;
import com.naver.sally.LineMapConstant;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.MapLoadingController;
import com.naver.sally.dialog.DownloadProgressDialog;
import com.naver.sally.location.LineMapLocationManager;
import com.naver.sally.model.CategoryModelList.CategoryModel;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.model.LocationModel;
import com.naver.sally.preference.LineMapPreferences;
import com.naver.sally.view.CategoryListContentView;
import com.vividsolutions.jts.geom.Envelope;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import backend.Backend;
import device.GLRecorder;
import jp.linecorp.LINEMAPS.dev.R;

/** The map of a complex and what its screen leads to, against the backend stand-in; the GL is the device's recording one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {GLRecorder.ShadowSurface.class, GLRecorder.ShadowGLUtils.class})
public class DefaultMapActivityTest {
	// The group whose data must be downloaded before the station's map can open.
	private static final String GROUP = "392001001001";
	// The complex id passed to every screen under test.
	private static final String STATION = "392001001001001";

	private final Application fApp = RuntimeEnvironment.getApplication();
	// Reassigned when a test moves to another activity; tap(int) and the id lookups always search
	// this one.
	private DefaultMapActivity fMap;
	private GLMapView fMapView;

	private <T extends Activity> T start(Class<T> activity, Intent intent) throws InterruptedException {
		// setup() takes the activity through create, start and resume; the 60 steps then give it 3
		// s of looper clock to load.
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		run(60);
		return started;
	}

	/** The station's map, as a row of the home screen opens it once its group is downloaded. */
	private void openStation() throws Exception {
		Backend.start(new File("."));
		ChunkDataManager data = ChunkDataManager.getInstance();
		// Downloading the group first is what lets the map open straight on the station's data.
		data.downloadGroupData(data.getMetadata(), GROUP, null);
		fMap = start(DefaultMapActivity.class, new Intent(fApp, DefaultMapActivity.class).putExtra("complexId", STATION));
		fMapView = (GLMapView) fMap.findViewById(R.id.GLMapView_map_container);
		// The drawer's pages have their data: the complex's information (which opens the drawer) and floor guide.
		assertShows("1-1 Sakura, Shibuya, Tokyo", fMap, R.id.TextView_ComplexView_addr1);
		assertShows("North Concourse", fMap, R.id.TextView_FloorGuideView_more_zone);
	}

	private static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A view that is not there yet gives null, so assertShows keeps waiting instead of
		// throwing.
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/** The view shows the text, once the app has had the time to answer. */
	private static void assertShows(String expected, Activity activity, int id) throws InterruptedException {
		until(() -> expected.equals(text(activity, id)));
		// The repeat gives a readable failure message, because until fails only with a bare
		// assertion.
		assertEquals(expected, text(activity, id));
	}

	/** A tap on the view; the app drops a tap that comes within half a second of the wall clock after another. */
	private static void tap(View view) throws InterruptedException {
		Thread.sleep(500);
		view.performClick();
		// The 20 steps give the app 1 s of clock to act on the click.
		run(20);
	}

	private void tap(int id) throws InterruptedException {
		tap(fMap.findViewById(id));
	}

	/** Fingers on the view at x,y pairs; pointer 1 comes and goes with ACTION_POINTER_DOWN/UP. */
	private static void touch(View view, int action, float... xy) {
		// Each pointer takes two floats; an odd last value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[i * 2];
			at[i].y = xy[i * 2 + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now; meta state, buttons, device, edge flags, source
		// and flags are 0, and both precisions are 1.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Fingers (x,y pairs) put down at from, moved to to in ten steps and lifted; a second one comes after the first. */
	private static void drag(View view, float[] from, float[] to) throws InterruptedException {
		// Shifting index 1 into the action marks pointer 1 for ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(view, MotionEvent.ACTION_DOWN, from[0], from[1]);
		if (from.length > 2) {
			touch(view, MotionEvent.ACTION_POINTER_DOWN | second, from);
		}
		float[] at = new float[from.length];
		for (int i = 1; i <= 10; i++) {
			for (int k = 0; k < at.length; k++) {
				// Step i is i tenths of the way; for example, from y−40 to y−440 the first move is
				// at y−80, and the tenth lands exactly on to.
				at[k] = from[k] + (to[k] - from[k]) * i / 10;
			}
			touch(view, MotionEvent.ACTION_MOVE, at);
			run(1);
		}
		if (to.length > 2) {
			// The second finger is lifted before the first, and from and to must have the same
			// length.
			touch(view, MotionEvent.ACTION_POINTER_UP | second, to);
		}
		touch(view, MotionEvent.ACTION_UP, to[0], to[1]);
		// The 40 steps (2 s of clock) let the app finish acting on the whole gesture before the
		// test reads the map.
		run(40);
	}

	/** Where a point of the map is on the view (the viewport counts y from the bottom). */
	private float[] onScreen(double[] point) {
		float[] p = fMapView.projectWorld(point, 0, null);
		// For example, a point projected at y 100 on a view 1000 px high is at view y 900.
		return new float[] {p[0], fMapView.getHeight() - p[1]};
	}

	@After
	public void realServicesOff() {
		// Steps.bindPositioning sets this property; clearing it after every test, even a failed
		// one, keeps later tests from binding real services.
		System.clearProperty("robolectric.bindRealServices");
	}

	@Test
	public void complexOpensAfterItsGroupIsDownloadedAndTheDrawerShowsItsInformation() throws Exception {
		Backend.start(new File("."));
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// startActivity shows the download dialog and asks for the map only once the group is in.
		new MapLoadingController(home, new Intent(home, DefaultMapActivity.class).putExtra("complexId", STATION)).startActivity();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Intent map = next();
		// By the time the map intent is queued, the dialog has been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(DefaultMapActivity.class.getName(), map.getComponent().getClassName());
		fMap = start(DefaultMapActivity.class, map);
		assertEquals(GROUP, ((GLMapView) fMap.findViewById(R.id.GLMapView_map_container)).getModel().getCurrentGroupData().getId());
		assertShows("Sakura Station", fMap, R.id.EditText_main_top_view_searchTab);
		assertShows("North Concourse", fMap, R.id.Button_map_container_Zone);
		assertShows("1F", fMap, R.id.Button_map_container_Floor);
		assertShows("1-1 Sakura, Shibuya, Tokyo", fMap, R.id.TextView_ComplexView_addr1);
		assertShows("03-0000-1000", fMap, R.id.TextView_ComplexPhoneCell_phone);
	}

	@Test
	public void floorChoiceShowsTheOtherFloor() throws Exception {
		openStation();
		tap(R.id.Button_map_container_Floor);
		Dialog floors = ShadowDialog.getLatestDialog();
		// The floor list sits two levels down in the dialog's content view; its row 1 is B1F.
		ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) floors.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("B1F", ((TextView) list.getChildAt(1)).getText().toString());
		tap(list.getChildAt(1));

		// B1F is z-order 0 in the model.
		assertEquals(0, fMapView.getModel().getGroupZOrder());
		assertShows("B1F", fMap, R.id.Button_map_container_Floor);
	}

	@Test
	public void draggingTheMapIntoTheOtherZoneNamesItAndItsFloorGuide() throws Exception {
		openStation();
		tap(R.id.Button_map_container_TabInfo);
		// Dragging the map point (15557050, 4257020) to the middle of the view moves the view over
		// the South Concourse.
		drag(fMapView, onScreen(new double[] {15557050, 4257020, 0}), new float[] {fMapView.getWidth() / 2f, fMapView.getHeight() / 2f});

		assertShows("South Concourse", fMap, R.id.Button_map_container_Zone);
		tap(R.id.Button_map_container_TabFloorGuide);
		assertShows("South Concourse", fMap, R.id.TextView_FloorGuideView_more_zone);
		assertShows("South Concourse 1F", fMap, R.id.TextView_FloorGuideListContentViewCell_name);
	}

	/** The map opened on a floor the zone has no cell on centres on the nearest floor, though a farther floor's cell lies nearer. */
	@Test
	public void zoneWithoutTheOpenedFloorCentresOnTheNearestFloor() {
		Zone zone = new Zone(GROUP, STATION, "zone");
		zone.addCell(new Cell(4, 4, GeometryHelper.toGeometry(new Envelope(0, 10, 0, 10)), "4F"));
		zone.addCell(new Cell(2, 2, GeometryHelper.toGeometry(new Envelope(100, 110, 0, 10)), "2F"));
		// Opened on floor 1, 2F is one floor away and 4F three, so 2F wins even though the point
		// (5, 5) lies inside the 4F cell and the 2F cell is 100 m off; the location is that cell's
		// middle, x 105.
		RepresentivePosition rp = zone.getRepresentivePosition(1, new double[] {5, 5, 0});
		assertEquals(2, rp.getGroupZOrder());
		assertEquals(105, rp.getLocation()[0], 0.5);
	}

	@Test
	public void pinchZoomsTheEasyControllerTurnsAndTiltsAndTheCompassLevels() throws Exception {
		openStation();
		tap(R.id.Button_map_container_TabInfo);
		NMLMap model = fMapView.getModel();
		double level = model.getLevel();
		float x = fMapView.getWidth() / 2f;
		float y = fMapView.getHeight() / 2f;
		// Two fingers 80 px apart spread vertically to 880 px; the first of the ten moves puts
		// them 160 px apart.
		drag(fMapView, new float[] {x, y - 40, x, y + 40}, new float[] {x, y - 440, x, y + 440});
		// A spread of 720 px after the first move: two levels closer.
		assertEquals(level + 2, model.getLevel(), 0.01);

		// One degree of heading per dp to the left, half a degree of tilt per dp up: 50 dp and 40 dp.
		drag(fMap.findViewById(R.id.easyControllerView), new float[] {300, 20}, new float[] {200, -60});
		// At xhdpi one dp is 2 px, so that drag went 100 px left and 80 px up.
		assertEquals(50, model.getHeading(), 1);
		assertEquals(20, model.getTilt(), 1);

		tap(R.id.CompassButton_map_container_Compass);
		// Another 2 s of clock for the camera to return to north and flat.
		run(40);
		assertEquals(0, model.getHeading(), 0.01);
		assertEquals(0, model.getTilt(), 0.01);
	}

	@Test
	public void categoryPageOpensTheResultsOfACategoryInTheComplex() throws Exception {
		openStation();
		tap(R.id.Button_map_container_TabCategory);
		CategoryListContentView categories = (CategoryListContentView) fMap.findViewById(R.id.CategoryListContentView_map_container);
		// Child 0 of the category list is its first category, Cafe.
		assertEquals("Cafe", ((TextView) categories.getChildAt(0)).getText().toString());
		tap(categories.getChildAt(0));

		Intent results = next();
		assertEquals(CategorySearchResultListActivity.class.getName(), results.getComponent().getClassName());
		// The intent carries the search type, the category and the complex, all of which the
		// results screen reads.
		assertEquals(LineMapConstant.SearchResultType.MAP_PLACE, results.getSerializableExtra("searchResultType"));
		assertEquals("Cafe", ((CategoryModel) results.getParcelableExtra("categoryModel")).getCategoryTitle());
		assertEquals(STATION, ((LocationModel) results.getParcelableExtra("receiveLocationModel")).fComplexId);
	}

	/** The floor guide's first row (1F of the North Concourse), its places, and the first place opened on the map. */
	private Intent placeOfTheFloorGuide() throws Exception {
		tap(R.id.Button_map_container_TabFloorGuide);
		tap(R.id.RelativeLayout_FloorGuideListContentViewCell_root);
		Intent floor = next();
		assertEquals(FloorGuideDetailActivity.class.getName(), floor.getComponent().getClassName());
		FloorGuideDetailActivity detail = start(FloorGuideDetailActivity.class, floor);
		assertShows("North Concourse 1F", detail, R.id.TextView_FloorGuideDetailActivity_floor_name);
		assertShows("North Exit", detail, R.id.TextView_FloorGuideTrafficExitInfoView_title);
		assertShows("Bus stop", detail, R.id.TextView_FloorGuideTrafficExitInfoViewCell_title);
		assertShows("Sakura Cafe", detail, R.id.TextView_SearchResultListContentViewCell_MapCommonTitle);
		// Tapping the first result's cell opens it on the map, and that intent is what the method
		// returns.
		tap(detail.findViewById(R.id.Layout_SearchResultListContentViewCell_MapCommon));
		return next();
	}

	@Test
	public void floorGuideRowListsThePlacesOfItsFloorAndOneOpensOnTheMap() throws Exception {
		openStation();
		Intent map = placeOfTheFloorGuide();

		assertEquals(SearchResultMapActivity.class.getName(), map.getComponent().getClassName());
		// The place's map screen gets the zone id of its floor.
		assertEquals("3920010010010010101", map.getStringExtra("zoneId"));
	}

	@Test
	public void placePagerShowsThePlaceWithItsDetailsAndLeadsToARouteToIt() throws Exception {
		openStation();
		// The floor guide's intent is started here, so fMap becomes the place map screen.
		fMap = start(SearchResultMapActivity.class, placeOfTheFloorGuide());

		assertShows("Sakura Cafe", fMap, R.id.TextView_SearchResultMapBottomViewCell_title);
		assertShows("03-0000-2001", fMap, R.id.TextView_SearchResultDetailView_PhoneNumber);
		assertShows("Sakura Cafe", fMap, R.id.EditText_main_top_view_searchTab);
		tap(R.id.RelativeLayout_SearchResultMapBottomViewCell_RouteButton_containter);
		Intent route = next();
		assertEquals(RouteSearchEditActivity.class.getName(), route.getComponent().getClassName());
		// isStart false, with the place as the model, makes the place the route's goal.
		assertFalse(route.getBooleanExtra("isStart", true));
		assertEquals("2001", ((LocalSearchModel) route.getParcelableExtra("localSearchModel")).localNum);
	}

	@Test
	public void longTapOnTheMapMarksThePointAndItsBubbleSetsItAsTheGoal() throws Exception {
		openStation();
		tap(R.id.Button_map_container_TabInfo);
		float x = fMapView.getWidth() / 2f;
		// The map point under (x, 700) is taken before the press, so the marker can be found on
		// screen afterwards.
		double[] point = fMapView.pickLocation(x, 700);
		touch(fMapView, MotionEvent.ACTION_DOWN, x, 700);
		// Holding for 16 steps, 800 ms of clock, makes the press a long one.
		run(16);
		touch(fMapView, MotionEvent.ACTION_UP, x, 700);
		run(20);

		// The bubble stands over the marker's pin: its middle button is the goal.
		float[] marker = onScreen(point);
		// The bubble's button is tapped one pin height plus 20 dp above the marker, in pixels.
		float above = fMap.getResources().getDrawable(R.drawable.indoormap_multi_pin_big).getIntrinsicHeight()
				+ 20 * fMap.getResources().getDisplayMetrics().density;
		touch(fMapView, MotionEvent.ACTION_DOWN, marker[0], marker[1] - above);
		touch(fMapView, MotionEvent.ACTION_UP, marker[0], marker[1] - above);
		Intent route = next();
		assertEquals(RouteSearchEditActivity.class.getName(), route.getComponent().getClassName());
		assertFalse(route.getBooleanExtra("isStart", true));
		LocalSearchModel goal = route.getParcelableExtra("localSearchModel");
		// A point marked on the map carries "goal" as its local number, together with the
		// coordinates that were picked.
		assertEquals("goal", goal.localNum);
		assertEquals(point[0], goal.mapX, 0.01);
		assertEquals(point[1], goal.mapY, 0.01);
	}

	/** The positioning service bound for real, on a device with its sensors, location on and Wi-Fi hearing these access points. */
	private void positioning(String... bssids) throws Exception {
		bindPositioning(fApp);
		// The app's own location flag is set along with the system location mode, and Wi-Fi is
		// switched on before any scan is given.
		LineMapPreferences.setLocationServiceAllow(1);
		Settings.Secure.putInt(fApp.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		((WifiManager) fApp.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		hear(bssids);
	}

	/** The Wi-Fi hears these access points from now on, the first one loudest. */
	private void hear(String... bssids) {
		List<ScanResult> scan = new ArrayList<ScanResult>();
		for (int i = 0; i < bssids.length; i++) {
			// The first access point is heard at −30 dBm and the rest at −72 dBm, all on 2412 MHz.
			scan.add(ShadowScanResult.newInstance("sample", bssids[i], "", i == 0 ? -30 : -72, 2412));
		}
		shadowOf((WifiManager) fApp.getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
	}

	@Test
	public void myLocationButtonPutsTheWifiPositionOnTheMap() throws Exception {
		positioning("02:00:00:00:01:01", "02:00:00:00:01:02", "02:00:00:00:01:03");
		openStation();
		tap(R.id.Button_map_container_TabInfo);
		tap(R.id.ImageButton_map_container_MyLocation);
		// Waiting for the centre to pass 15557030 waits for the camera to reach the Wi-Fi
		// position.
		until(() -> fMapView.getModel().getCenter()[0] < 15557030);

		// The button stays selected while the map follows the user.
		assertTrue(fMap.findViewById(R.id.ImageButton_map_container_MyLocation).isSelected());
		double[] center = fMapView.getModel().getCenter();
		assertEquals(15557025, center[0], 0.5);
		assertEquals(4257075, center[1], 0.5);
	}

	@Test
	public void theWifiPositionHeadsTheWayTheUserWalked() throws Exception {
		positioning("02:00:00:00:01:01", "02:00:00:00:01:02", "02:00:00:00:01:03");
		openStation();
		tap(R.id.Button_map_container_TabInfo);
		tap(R.id.ImageButton_map_container_MyLocation);
		until(() -> LineMapLocationManager.getInstance().getLastLocation().isNipsLocation());

		// The radio now hears loudest the access point of the fingerprint 50 m east.
		hear("02:00:00:00:01:02", "02:00:00:00:01:01", "02:00:00:00:01:04");
		// The user walks there, two steps a second: at each step the acceleration swings around gravity.
		SensorManager sensors = (SensorManager) fApp.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The loop ends once the position reaches 15557070 or beyond, and fails after 1000 events.
		for (int i = 0; LineMapLocationManager.getInstance().getLastLocation().getE3857Point()[0] < 15557070; i++) {
			assertTrue(i < 1000);
			// For k = i % 10 from 0 to 7 the magnitude is gravity plus 3·sin(π·k/4), one full
			// swing: +3 at k 2 and −3 at k 6, while k 8 and 9 stay at gravity. Ten events of 50 ms
			// each make one 500 ms swing.
			float size = (float) (SensorManager.GRAVITY_EARTH + (i % 10 < 8 ? 3 * Math.sin(Math.PI * (i % 10) / 4) : 0));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
					.setValues(new float[] {0, 0, size}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), acc);
			run(1);
		}

		LocationModel user = LineMapLocationManager.getInstance().getLastLocation();
		assertEquals(15557075, user.getE3857Point()[0], 0.5);
		assertEquals(4257075, user.getE3857Point()[1], 0.5);
		// Going from 15557025 to 15557075 with y unchanged is due east, a heading of 90°.
		assertEquals(90, user.fHeading, 0.01);
	}

	@Test
	public void developerMenuMockUpPutsTheUserOnTheMapFloor() throws Exception {
		positioning("02:00:00:00:09:09");
		openStation();
		tap(R.id.Button_map_container_TabInfo);
		shadowOf(fMap).clickMenuItem(1);
		tap(R.id.ImageButton_map_container_MyLocation);
		until(() -> LineMapLocationManager.getInstance().getLastLocation().isNipsLocation());
		run(20);

		LocationModel user = LineMapLocationManager.getInstance().getLastLocation();
		assertTrue(user.isNipsLocation());
		assertEquals(STATION, user.fComplexId);
		// The user is placed in this station on floor z-order 1, and the map is centred on that
		// point.
		assertEquals(1, user.fComplexZOrder);
		double[] center = fMapView.getModel().getCenter();
		assertEquals(user.getE3857Point()[0], center[0], 0.5);
		assertEquals(user.getE3857Point()[1], center[1], 0.5);
	}
}
