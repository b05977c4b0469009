/*
 * Opens screens directly from their own intents under Robolectric, with the Backend started from
 * the working directory before each test. Each test drives its screen through taps, raw touches or
 * back, picks up the intent of any screen it starts, and checks stored preferences, tab titles,
 * extras or whether the screen is finishing. Where work finishes after setup(), the test waits
 * with until() before reading views.
 */
package com.naver.sally.activity;

import static com.naver.sally.Steps.run;
import static com.naver.sally.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLHelper;
import com.naver.sally.LineMapConstant;
import com.naver.sally.model.CategoryModelList.CategoryModel;
import com.naver.sally.model.LocationModel;
import com.naver.sally.preference.LineMapPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.Backend;
import jp.linecorp.LINEMAPS.dev.R;

/** The screens that no other screen starts: each opens when started and does what its code does. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts the Backend again, so screens that load data at start-up can reach it.
        Backend.start(new File("."));
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingsTurnTheReminderOffAndOpenTheMapDataTabs() throws Exception {
        // Location consent is set to 0, so a tap on the reminder first shows the agreement dialog.
        LineMapPreferences.setLocationServiceAllow(0);
        // The reminder asks for the device's high-accuracy location.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        View reminder = settings.findViewById(R.id.CheckBox_main_setting_view_geofence);
        // A down and an up at (5,5) are sent as raw touches instead of performClick, so the view's
        // own touch handling sees the tap.
        reminder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0);
        reminder.dispatchTouchEvent(up);
        // The tap waits for the agreement; meanwhile its event is recycled and the next touch reuses it.
        up.recycle();
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 5, 0);
        // Confirming the agreement completes the deferred tap, which leaves the reminder off.
        ShadowDialog.getLatestDialog().findViewById(R.id.LinearLayout_user_location_agree_dialog_Confirm).performClick();
        assertFalse(LineMapPreferences.isAllowedGeofence());

        // The map manager row starts the download screen, which is built here from the started
        // intent.
        settings.findViewById(R.id.RelativeLayout_main_setting_view_map_manager).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        DownloadSwipeActivity download = Robolectric.buildActivity(DownloadSwipeActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) download.findViewById(R.id.ViewPager_download_activity);
        run(1);
        // Tokyo's group is not on the device yet: the download tab counts it and offers it.
        assertEquals("Download 1", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Update", pager.getAdapter().getPageTitle(1).toString());
        // The adapter puts each new page in front, so the download page is the last child.
        View tokyo = ((ListView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.ListView_download_swipe_activity)).getChildAt(0);
        assertEquals("Tokyo", ((TextView) tokyo.findViewById(R.id.TextView_map_download_update_parent_city)).getText().toString());
        // Starting Tokyo's download must clear the tab's count: "Download 1" has 10 characters,
        // and the title is polled until it is no longer than "Download" at 8.
        tokyo.findViewById(R.id.Button_map_download_update_parent_download).performClick();
        until(() -> pager.getAdapter().getPageTitle(0).length() <= "Download".length());
        assertEquals("Download", pager.getAdapter().getPageTitle(0).toString());
    }

    @Test
    public void categoryListOpensTheResultsOfATappedCategory() throws Exception {
        LocationModel here = new LocationModel();
        here.fComplexId = "392001001001001";
        Intent intent = new Intent(app, CategoryListActivity.class).putExtra("receiveLocationModel", here);
        // The complex id of the current location is sent, so the grid loads the categories for
        // that place.
        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.CategoryListContentView_category_list_activity);
        // Categories load after setup(), so the test waits for the first cell before reading its
        // title.
        until(() -> grid.getChildCount() > 0);
        TextView first = (TextView) grid.getChildAt(0);
        String title = first.getText().toString();
        first.performClick();

        // The tap starts the results screen for a result; its intent must carry the map-place
        // result type and the tapped category, whose title must match.
        Intent results = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(CategorySearchResultListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(LineMapConstant.SearchResultType.MAP_PLACE, results.getSerializableExtra("searchResultType"));
        assertEquals(title, ((CategoryModel) results.getParcelableExtra("categoryModel")).getCategoryTitle());
    }

    @Test
    public void mapConfigurationKeepsTheUserStyleOnBack() {
        MapConfigurationActivity config = Robolectric.buildActivity(MapConfigurationActivity.class).setup().get();
        ((EditText) config.findViewById(R.id.verticalExaggeration)).setText("2.5");
        // Back saves the typed exaggeration both to the mapConfig preferences and to the GL
        // context's user style, and then finishes the screen.
        config.onBackPressed();
        assertTrue(config.isFinishing());
        // A delta of 0 asks for an exact match, which holds because 2.5 is exact in float.
        assertEquals(2.5f, app.getSharedPreferences("mapConfig", Context.MODE_PRIVATE).getFloat("verticalExaggeration", 0), 0);
        assertEquals(2.5f, GLContext.getInstance().getUserStyle().getVerticalExaggeration(), 0);
    }

    @Test
    public void googleMapAndHelpBoardOpenAndShow() throws Exception {
        // The location extra takes the cartesian form of a geodetic triple, converted here with
        // GLHelper.
        Intent intent = new Intent(app, LineGoogleMapActivity.class)
                .putExtra("location", GLHelper.geodeticToCartesian(new double[] {139.7508, 35.6827, 0}, null))
                .putExtra("complexGroupName", "Sakura Station Area");
        LineGoogleMapActivity map = Robolectric.buildActivity(LineGoogleMapActivity.class, intent).setup().get();
        run(1);
        assertEquals("Sakura Station Area", ((TextView) map.findViewById(R.id.TextView_google_map_title)).getText().toString());

        CustomHelpBoardActivity help = Robolectric.buildActivity(CustomHelpBoardActivity.class).setup().get();
        // The header is the first child of the content root's first child; tapping it closes the
        // help board.
        ViewGroup header = (ViewGroup) ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        header.performClick();
        assertTrue(help.isFinishing());
    }
}
