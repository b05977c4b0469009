/*
 * Checks the map download-and-update screen. The home menu's download item starts it, and the
 * first city row offers an update. Pressing update clears the invalidated mark for the city's data
 * and shows the newest marker. Expanding the city then lists its towns, and a town row starts the
 * home screen for that town. The main looper is idled after setup and after expanding, so work
 * posted on it has run before rows are read. The update itself is waited on with until(), because
 * it is not done when the click returns.
 */
package com.naver.sally.activity;

import static com.naver.sally.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.naver.sally.data.ChunkDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.Backend;
import jp.linecorp.LINEMAPS.dev.R;

@RunWith(RobolectricTestRunner.class)
public class MapDownLoadAndUpdateActivityTest {

    @Test
    public void aCityIsUpdatedAndATownRowOpensTheHomeScreenForThatTown() throws Exception {
        Backend.start(new File("."));
        MainGridActivity main = Robolectric.buildActivity(MainGridActivity.class).setup().get();
        main.findViewById(R.id.LinearLayout_main_menu_view_downloadAndUpdate).performClick();
        // The menu click is read back from the application's shadow as the intent that
        // MapDownLoadAndUpdateActivity is then built from.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MapDownLoadAndUpdateActivity screen = Robolectric.buildActivity(MapDownLoadAndUpdateActivity.class, next).setup().get();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.ExpandableListView_map_download_update_activity);
        // Without this idle, the list's rows may not exist yet and getChildAt(0) could return
        // null.
        shadowOf(Looper.getMainLooper()).idle();

        // Tokyo has been used before but holds no group yet: it offers an update.
        View city = list.getChildAt(0);
        assertEquals("Tokyo", ((TextView) city.findViewById(R.id.TextView_map_download_update_parent_city)).getText().toString());
        View update = city.findViewById(R.id.Button_map_download_update_parent_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        // The update button hiding is the sign that the update has finished. The invalidation and
        // newest-marker checks below depend on that order.
        until(() -> update.getVisibility() != View.VISIBLE);
        assertFalse(ChunkDataManager.getInstance().isInvalidated("392001001001"));
        assertEquals(View.VISIBLE, city.findViewById(R.id.Button_map_download_update_parent_newest).getVisibility());

        // The city opens on its towns; a town row shows the home screen for that town.
        list.performItemClick(city, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView town = (TextView) list.getChildAt(1).findViewById(R.id.TextView_map_download_update_child_group);
        assertEquals("Shibuya(1)", town.getText().toString());
        list.getChildAt(1).performClick();
        // The town row starts the home screen from the download screen itself, so that activity's
        // shadow holds the intent, with the town's id and name as extras.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainGridActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("392001001", home.getStringExtra("mainTownId"));
        assertEquals("Shibuya", home.getStringExtra("mainTownName"));
    }
}
