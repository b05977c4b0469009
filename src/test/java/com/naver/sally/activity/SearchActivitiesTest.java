/*
 * Runs the search and category flows from the screens a user reaches them on. Helpers work by
 * visible text. find walks the view tree depth first, shown waits until find succeeds, and tap
 * climbs from the text to whatever takes the click. open first asserts that an intent names the
 * expected screen, so a wrong step fails where it happened rather than later. The filter screen
 * answers with a result, which the test feeds back to the list with receiveResult.
 */
package com.naver.sally.activity;

import static com.naver.sally.Steps.next;
import static com.naver.sally.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import device.GLRecorder;
import jp.linecorp.LINEMAPS.dev.R;

/**
 * The search and category result jobs, from the screen a user reaches them on, against the backend stand-in;
 * the maps draw on the device's recording GL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GLRecorder.ShadowSurface.class, GLRecorder.ShadowGLUtils.class})
public class SearchActivitiesTest {

	@Before
	public void startBackend() throws Exception {
		// The backend is started before every test, so each test's screens load their data from
		// it.
		Backend.start(new File("."));
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
		// Intents without a component fail here with a NullPointerException.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static TextView find(View view, String text) {
		// Depth first, children in index order. Only a shown TextView whose whole text equals text
		// counts, so partial matches and views hidden through any ancestor are passed over.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view that shows this text, once the screen shows it. */
	private static TextView shown(Activity screen, String text) throws InterruptedException {
		// A one-element array lets the lambda keep the view it found, since a lambda can only
		// capture locals that are effectively final.
		TextView[] view = new TextView[1];
		until(() -> (view[0] = find(screen.getWindow().getDecorView(), text)) != null);
		return view[0];
	}

	/** A finger on the text: the button or the row (of a list, or not) that holds it takes the click. */
	private static void tap(Activity screen, String text) throws InterruptedException {
		View view = shown(screen, text);
		// Climbs until it reaches a clickable view or a direct child of an AdapterView. A list row
		// is usually not clickable, but its parent takes item clicks.
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			// getPositionForView is given the direct child row, which the loop guarantees on this
			// branch. The adapter's id for that position goes with the click.
			int row = list.getPositionForView(view);
			list.performItemClick(view, row, list.getItemIdAtPosition(row));
		}
	}

	@Test
	public void aSuggestionOfTheQueryFindsItsPlacesAndStaysAsARecentSearch() throws Exception {
		MainGridActivity main = home();
		main.findViewById(R.id.EditText_main_top_view_searchTab).performClick();
		SearchEditActivity edit = open(SearchEditActivity.class, next());
		((TextView) edit.findViewById(R.id.editText)).setText("Sakura");
		tap(edit, "Sakura Cafe");

		// One place and no building: the list of that one type.
		SearchResultTypeListActivity places = open(SearchResultTypeListActivity.class, next());
		shown(places, "Sakura Cafe");
		shown(places, "Sakura Station-North Concourse-1F");

		// The second search screen has no text typed, so "Sakura Cafe" must come from what the
		// first search left behind. Tapping it must lead to the same type list.
		edit = open(SearchEditActivity.class, new Intent(main, SearchEditActivity.class));
		tap(edit, "Sakura Cafe");
		assertEquals(SearchResultTypeListActivity.class.getName(), next().getComponent().getClassName());
	}

	private static MainGridActivity home() throws InterruptedException {
		return open(MainGridActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainGridActivity.class));
	}

	/** The screen a query typed into the search screen and sent with the keyboard's search key leads to. */
	private static Intent search(String query) throws InterruptedException {
		// Each call builds a new search screen from the application context, independent of any
		// earlier screen.
		SearchEditActivity edit = open(SearchEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchEditActivity.class));
		((TextView) edit.findViewById(R.id.editText)).setText(query);
		((TextView) edit.findViewById(R.id.editText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return next();
	}

	@Test
	public void aQueryOfBuildingsAndPlacesListsBothAndAPlaceOpensOnTheMapWithItsDetail() throws Exception {
		SearchResultListActivity results = open(SearchResultListActivity.class, search("Sakura"));
		shown(results, "Sakura Mall");
		tap(results, "Sakura Cafe");

		// The place's detail from the backend: its hours, and its picture opens in the viewer.
		SearchResultMapActivity map = open(SearchResultMapActivity.class, next());
		// The hours text shows that the place's detail has loaded. The first picture in the detail
		// view then opens the image viewer.
		shown(map, "every day 07:00 ~ 22:00");
		((ViewGroup) map.findViewById(R.id.LinearLayout_SearchResultDetailView_imgView)).getChildAt(0).performClick();
		ImageViewerActivity viewer = open(ImageViewerActivity.class, next());
		shown(viewer, "1/1");
		ViewGroup page = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.ViewPager_line_map_image_activity)).getChildAt(0);
		// Page 0's first child is the ImageView, and its picture arrives after setup, so the test
		// waits for its drawable.
		until(() -> ((ImageView) page.getChildAt(0)).getDrawable() != null);
		assertNotNull(((ImageView) page.getChildAt(0)).getDrawable());
	}

	@Test
	public void aQueryThatFindsNothingSaysSo() throws Exception {
		// A query with no matches opens the type list, which shows the app's no-result string.
		shown(open(SearchResultTypeListActivity.class, search("bookshop")), RuntimeEnvironment.getApplication().getString(R.string.result_no_result));
	}

	@Test
	public void theTypeListIsFilteredByTheBuildingChosenInTheFilter() throws Exception {
		filterTheCafesToTheMall(open(SearchResultTypeListActivity.class, search("Cafe")));
	}

	@Test
	public void aCategoryOfTheHomeGridListsItsPlacesWithAFilter() throws Exception {
		tap(home(), "Cafe");
		// The home grid's category reaches CategorySearchResultListActivity, which must filter the
		// same way as the type list.
		filterTheCafesToTheMall(open(CategorySearchResultListActivity.class, next()));
	}

	/** The cafes of both buildings, then of the mall alone once the screen's filter has chosen it. */
	private static void filterTheCafesToTheMall(Activity list) throws InterruptedException {
		// Mame Coffee Stand is a cafe outside the mall. It is shown before filtering and must be
		// gone afterwards.
		shown(list, "Mame Coffee Stand");
		list.findViewById(R.id.filterButton).performClick();
		Intent filter = next();
		SearchFilterActivity choice = open(SearchFilterActivity.class, filter);
		tap(choice, "Sakura Mall");
		// The filter's choice is handed back by hand, and that delivery makes the list load again.
		shadowOf(list).receiveResult(filter, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		// The list loads again and names the building.
		shown(list, "Sakura Mall");
		shown(list, "Sora Cafe");
		// find, unlike shown, does not wait, so absence is checked once Sora Cafe has appeared
		// after the reload.
		assertNull(find(list.getWindow().getDecorView(), "Mame Coffee Stand"));
	}

	@Test
	public void aCategoryOfAMapListsThePlacesOfItsComplexAndOneOpensOnTheMap() throws Exception {
		// Tapping Sakura Station on the home screen opens its map. The categories there are
		// limited to that complex.
		tap(home(), "Sakura Station");
		DefaultMapActivity map = open(DefaultMapActivity.class, next());
		tap(map, "Categories");
		tap(map, "Cafe");
		CategorySearchResultListActivity cafes = open(CategorySearchResultListActivity.class, next());
		// The two cafes of the station, not the mall's.
		shown(cafes, "Total: 2 results");
		shown(cafes, "Sakura Cafe");
		tap(cafes, "Mame Coffee Stand");
		SearchResultMapActivity result = open(SearchResultMapActivity.class, next());
		shown(result, "B1F-South Concourse");
	}
}
