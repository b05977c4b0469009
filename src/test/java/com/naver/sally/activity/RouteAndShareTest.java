/*
 * Drives the station map's route and share flows from end to end under Robolectric. Each test
 * takes the intent one screen started through next(), builds that screen, and waits with until()
 * for loads that finish after setup() before it asserts. openStationMap starts the Backend, binds
 * positioning, downloads group 392001001001 and opens DefaultMapActivity on STATION, waiting for
 * its group data. stopPositioning stops location updates afterwards. Results between screens are
 * passed by hand with receiveResult, so the order of building, tapping and returning results
 * follows the screens' own order.
 */
package com.naver.sally.activity;

import static com.naver.sally.Steps.bindPositioning;
import static com.naver.sally.Steps.next;
import static com.naver.sally.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.map.gl.floating.GLDashRoutePath;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.db.RecentSearchDBManager;
import com.naver.sally.location.LineMapLocationManager;
import com.naver.sally.model.LocalSearchModels;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.model.RecentSearchModels.RecentSearchModel;
import com.naver.sally.preference.LineMapPreferences;
import com.naver.sally.rg.RGLineInfo;
import com.naver.sally.rg.RGStatic;
import com.naver.sally.task.RequestInfo;
import com.naver.sally.view.NCSearchText;
import com.naver.sally.view.SlidingBottomView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import device.GLRecorder;
import jp.linecorp.LINEMAPS.dev.R;

/** Route and share, from the station's map, through the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {GLRecorder.ShadowSurface.class, GLRecorder.ShadowGLUtils.class})
public class RouteAndShareTest {
	// Complex id sent as the map's complexId extra; its first twelve characters are the group id
	// downloaded in openStationMap.
	private static final String STATION = "392001001001001";

	private Application app;
	// Map screen opened for each test; the tests call its click handlers directly instead of
	// tapping its views.
	private DefaultMapActivity map;

	@Before
	public void openStationMap() throws Exception {
		// The Backend is started from the working directory before the data manager reads any
		// metadata from it.
		Backend.start(new File("."));
		app = RuntimeEnvironment.getApplication();
		// Routing and positioning run in the positioning service, bound for real on a device with its sensors.
		bindPositioning(app);

		ChunkDataManager data = ChunkDataManager.getInstance();
		// Downloads the group whose id is the first twelve characters of STATION, so the map opens
		// on data already on disk.
		data.downloadGroupData(data.getMetadata(), "392001001001", null);
		map = Robolectric.buildActivity(DefaultMapActivity.class, new Intent(app, DefaultMapActivity.class).putExtra("complexId", STATION)).setup().get();
		// setup() returns before the group data has loaded, so the test waits until the map model
		// has it.
		until(() -> map.fMapModel.getCurrentGroupData() != null);
	}

	@After
	public void stopPositioning() {
		// Stops every location update started during the test, so positioning from one test does
		// not run on into the next.
		LineMapLocationManager.getInstance().stopAll();
		// System properties are shared by the whole JVM, so this one is cleared so that it does
		// not carry over into later tests.
		System.clearProperty("robolectric.bindRealServices");
	}

	// Runs a local normal search through RequestInfo in the same thread and returns its first hit
	// as a LocalSearchModel.
	private static LocalSearchModel place(String query) {
		RequestInfo search = new RequestInfo();
		search.query = query;
		search.searchType = RequestInfo.SEARCH_TYPE_LOCAL_NORMAL;
		return ((LocalSearchModels) search.execute()).getModel(0);
	}

	// Reads the text of the TextView with this id under the given view; the cast fails if the id
	// names a different kind of view.
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	// Finds the static map image in a route list cell. floor is the child index: children 1 and 2
	// are the floor cells, and child 0 is the cell that opens guidance.
	private static ImageView staticMap(LinearLayout routeCells, int floor) {
		return (ImageView) routeCells.getChildAt(floor).findViewById(R.id.ImageView_RouteListFloorCell_route_floor_staticmap);
	}

	/** A Wi-Fi scan that hears these access points (02:00:00:00:0N:0M) at these levels. */
	private void hear(String... apLevels) {
		// Each entry such as "01:01=-30" becomes BSSID 02:00:00:00:01:01, heard at -30 dBm on 2412
		// MHz under the SSID "sample".
		List<ScanResult> scan = new ArrayList<ScanResult>();
		for (String apLevel : apLevels) {
			String[] ap = apLevel.split("=");
			scan.add(ShadowScanResult.newInstance("sample", "02:00:00:00:" + ap[0], "", Integer.parseInt(ap[1]), 2412));
		}
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Turns Wi-Fi on and replaces the shadow's scan results, so each call overwrites the
		// previous scan instead of adding to it.
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(scan);
	}

	@Test
	public void searchedPlacesGiveARouteListedPerFloorWithItsMapsThenGuidedAsPositionsArrive() throws Exception {
		// Choosing the cafe as the start from the map starts the route edit screen, which is built
		// from the intent next() hands back.
		map.onStartClick(place("Sakura Cafe"));
		RouteSearchEditActivity edit = Robolectric.buildActivity(RouteSearchEditActivity.class, next()).setup().get();
		NCSearchText goal = (NCSearchText) edit.findViewById(R.id.NCRouteSearchText_RouteSearchEditTopView_end);
		goal.getEditor().requestFocus();
		goal.getEditor().setText("Ramen");
		// Firing the IME search action on the goal field starts the place search results screen.
		goal.getEditor().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent search = next();
		RouteSearchResultListActivity results = Robolectric.buildActivity(RouteSearchResultListActivity.class, search).setup().get();
		// Results load after setup(), so the test waits for the first result cell before tapping
		// it.
		until(() -> results.findViewById(R.id.Layout_SearchResultListContentViewCell_MapCommon) != null);
		results.findViewById(R.id.Layout_SearchResultListContentViewCell_MapCommon).performClick();
		// Robolectric does not deliver activity results by itself: the results screen's code and
		// intent are passed to the edit screen, which then starts the route list.
		shadowOf(edit).receiveResult(search, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());

		RouteResultListActivity list = Robolectric.buildActivity(RouteResultListActivity.class, next()).setup().get();
		LinearLayout cells = (LinearLayout) list.findViewById(R.id.LinearLayout_RouteResultListActivity_route_edit_list);
		// The list is ready only once three cells exist and both floor maps have images, since the
		// image requests finish after setup().
		until(() -> cells.getChildCount() == 3 && staticMap(cells, 1).getDrawable() != null && staticMap(cells, 2).getDrawable() != null);
		assertEquals("1F", text(cells.getChildAt(1), R.id.TextView_RouteListFloorCell_route_floor_floor));
		assertEquals("Take the stairs near North Stairs to B1F", text(cells.getChildAt(1), R.id.TextView_RouteListFloorCell_route_floor_floor_guide));
		assertEquals("B1F", text(cells.getChildAt(2), R.id.TextView_RouteListFloorCell_route_floor_floor));
		assertEquals("Arrive at Ramen Tsuki", text(cells.getChildAt(2), R.id.TextView_RouteListFloorCell_route_floor_floor_guide));
		// Each floor's map is the static map service's image, not the placeholder of a failed request.
		assertNotEquals(ImageView.ScaleType.CENTER, staticMap(cells, 1).getScaleType());
		assertNotEquals(ImageView.ScaleType.CENTER, staticMap(cells, 2).getScaleType());

		// Guidance: the card shown follows each position, first near the cafe, then on B1F.
		cells.getChildAt(0).performClick();
		// Tapping cell 0 started the guidance map, which is built here from that intent.
		RouteResultMapActivity guidance = Robolectric.buildActivity(RouteResultMapActivity.class, next()).setup().get();
		// The walk from the start onto the route is drawn dashed.
		RGLineInfo approach = RGStatic.sRGResult.getFloors().get(0).getLineInfos().get(0);
		// RGStatic.sRGResult is the static route result that the guidance screen reads; the first
		// line of its first floor is the walk onto the route, which must be drawn in dash mode.
		assertEquals("dash", approach.getMode());
		assertEquals(GLDashRoutePath.class, approach.getRoutePath().getClass());
		SlidingBottomView cards = (SlidingBottomView) guidance.findViewById(R.id.SlidingBottomView_SimpleNaviTopView_view);
		// Positioning from the MyLocation button needs both the app's location consent and the
		// device's high-accuracy mode, so both are set before the tap.
		LineMapPreferences.setLocationServiceAllow(1);
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		// First scan: 01:01 is loudest at -30 dBm, and the MyLocation tap starts positioning from
		// it.
		hear("01:01=-30", "01:02=-72", "01:03=-72", "00:01=-45");
		guidance.findViewById(R.id.ImageButton_map_container_MyLocation).performClick();
		// Waits until a position moves the guide cards past the first page; the card shown then
		// must be the turn at the stairs.
		until(() -> cards.getCurrentPage() > 0);
		assertEquals("Bear right at North Stairs", RGStatic.sRGResult.getSlidingGuidePointInfo(cards.getCurrentPage()).getText());
		// Second scan: each 01:0x access point drops by 15 dB (-30 to -45, -72 to -87), 00:01
		// rises from -45 to -30, and 00:02 and 00:03 are heard for the first time.
		hear("01:01=-45", "01:02=-87", "01:03=-87", "00:01=-30", "00:02=-72", "00:03=-75");
		ViewGroup floors = (ViewGroup) guidance.findViewById(R.id.LinearLayout_SimpleNaviTopView_route_floor_items);
		// Waits until the second floor item is selected, the sign that the position has changed
		// floor, and then checks the card that is now current.
		until(() -> floors.getChildAt(1).isSelected());
		assertEquals("Turn left", RGStatic.sRGResult.getSlidingGuidePointInfo(cards.getCurrentPage()).getText());
	}

	@Test
	public void aRecentPlaceOrAPointPickedOnTheMapBecomesTheStart() throws Exception {
		// The place detail keeps the places the user has looked at.
		LocalSearchModel cafe = place("Sakura Cafe");
		// Storing the cafe as a recent search gives the edit screen's recent list a row to tap.
		RecentSearchDBManager.getInstance().insertRecentSearchModel(new RecentSearchModel(cafe, cafe.complexId));
		LocalSearchModel ramen = place("Ramen Tsuki");
		// Setting the goal from the map opens the edit screen with the goal already filled in.
		map.onGoalClick(ramen);
		Intent editIntent = next();
		RouteSearchEditActivity edit = Robolectric.buildActivity(RouteSearchEditActivity.class, editIntent).setup().get();
		// Tapping the recent row fills in the start; with both ends set, the edit screen starts
		// the route list at once.
		edit.findViewById(R.id.Layout_search_edit_content_view_RecentList).findViewById(R.id.Layout_SearchResultListContentViewCell_MapCommon).performClick();
		Intent route = next();
		assertEquals(RouteResultListActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("Sakura Cafe", ((LocalSearchModel) route.getParcelableExtra("startData")).title);
		assertEquals("Ramen Tsuki", ((LocalSearchModel) route.getParcelableExtra("goalData")).title);

		// Back to edit the start, which is then picked on the map: the pin on the floor above the goal.
		RouteResultListActivity list = Robolectric.buildActivity(RouteResultListActivity.class, route).setup().get();
		// Tapping the start on the route list returns to the edit screen, and its result is
		// delivered by hand as in the first test.
		list.findViewById(R.id.LinearLayout_RouteMainEditView_start).performClick();
		shadowOf(edit).receiveResult(route, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// The map button opens the pick-on-map screen for the start.
		edit.findViewById(R.id.Button_RouteSearchEditTopView_go_map).performClick();
		Intent pick = next();
		RouteSearchPickOnMapActivity pickOnMap = Robolectric.buildActivity(RouteSearchPickOnMapActivity.class, pick).setup().get();
		until(() -> pickOnMap.fMapModel.getCurrentGroupData() != null);
		// The floor button opens a dialog that lists the floors.
		pickOnMap.findViewById(R.id.Button_map_container_Floor).performClick();
		ArrayList<View> floors = new ArrayList<View>();
		until(() -> {
			// FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so "B1F" is caught too,
			// and the list keeps growing across polls; the loop below clicks only the first exact
			// "1F".
			ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(floors, "1F", View.FIND_VIEWS_WITH_TEXT);
			return !floors.isEmpty();
		});
		Thread.sleep(500); // a user's second tap comes after the guard against double taps
		for (View floor : floors) {
			if (((TextView) floor).getText().toString().equals("1F")) {
				floor.performClick();
				break;
			}
		}
		// Confirming returns the picked point as the result, and the edit screen turns it into a
		// new route intent.
		pickOnMap.findViewById(R.id.Button_RouteSearchMapTopView_Confirm).performClick();
		shadowOf(edit).receiveResult(pick, shadowOf(pickOnMap).getResultCode(), shadowOf(pickOnMap).getResultIntent());
		route = next();
		LocalSearchModel picked = route.getParcelableExtra("startData");
		// A point picked on the map carries the generic select-location title, zOrder 1, and
		// coordinates that match the goal's to within 0.01.
		assertEquals(app.getString(R.string.route_selectlocation), picked.title);
		assertEquals(1, picked.zOrder);
		assertEquals(ramen.mapX, picked.mapX, 0.01);
		assertEquals(ramen.mapY, picked.mapY, 0.01);
		// The route from there goes down to the goal.
		RouteResultListActivity pickedList = Robolectric.buildActivity(RouteResultListActivity.class, route).setup().get();
		LinearLayout cells = (LinearLayout) pickedList.findViewById(R.id.LinearLayout_RouteResultListActivity_route_edit_list);
		// Three cells, as in the first test: cell 0 plus one cell for each floor of the route down
		// to the goal.
		until(() -> cells.getChildCount() == 3);
	}

	@Test
	public void aSharedPlaceGoesOutWithItsShortLinkWhichOpensItsMap() throws Exception {
		// Three apps take shared text; LINE, found last, is moved to the front of the chooser's extra targets.
		for (String sharer : new String[] {"com.example.mail", "com.example.notes", "jp.naver.line.android"}) {
			// Each app is registered as resolving an ACTION_SEND text/plain intent in the default
			// category.
			ResolveInfo target = new ResolveInfo();
			target.activityInfo = new ActivityInfo();
			target.activityInfo.packageName = sharer;
			target.activityInfo.name = sharer + ".Send";
			shadowOf(map.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), target);
		}
		// Sharing the cafe starts a chooser: its main intent targets mail, the first app resolved,
		// and the others go into the initial intents.
		map.onShareClick(place("Sakura Cafe"));
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.mail", send.getPackage());
		Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals("jp.naver.line.android", ((Intent) others[0]).getPackage());
		assertEquals("com.example.notes", ((Intent) others[1]).getPackage());
		String[] message = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
		assertEquals("Sakura Cafe | Sakura Station 1F", message[1]);

		// The short link leads to the app's own link, which opens the map on that place.
		HttpURLConnection shortLink = (HttpURLConnection) new URL(message[2]).openConnection();
		// Redirects are not followed, so the Location header of the short link's response is the
		// app link itself; reading the header sends the request.
		shortLink.setInstanceFollowRedirects(false);
		Uri link = Uri.parse(shortLink.getHeaderField("Location"));
		// ShareActivity handles the VIEW intent by starting the grid home screen, which in turn
		// starts the map on the shared place.
		Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
		Intent home = next();
		assertEquals(MainGridActivity.class.getName(), home.getComponent().getClassName());
		Robolectric.buildActivity(MainGridActivity.class, home).setup();
		Intent placeMap = next();
		assertEquals(DefaultMapActivity.class.getName(), placeMap.getComponent().getClassName());
		DefaultMapActivity shared = Robolectric.buildActivity(DefaultMapActivity.class, placeMap).setup().get();
		// The place card appears only after the map has loaded, so the test waits for its title
		// view.
		until(() -> shared.findViewById(R.id.TextView_SearchResultMapBottomViewCell_title) != null);
		assertEquals("Sakura Cafe", text(shared.getWindow().getDecorView(), R.id.TextView_SearchResultMapBottomViewCell_title));
	}
}
