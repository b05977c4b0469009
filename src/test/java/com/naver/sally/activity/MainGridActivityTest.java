/*
 * Runs the app under Robolectric against a Backend started on the working directory. The test
 * requires the splash screen to lead to MainGridActivity. It recreates that screen and checks that
 * the restored rows and town title match the sample: two complexes in Shibuya, ordered by name.
 * Clicking the station row must start DefaultMapActivity with that complex's id. Each started
 * intent is taken with Steps.next.
 */
package com.naver.sally.activity;

import static com.naver.sally.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.view.MainListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import jp.linecorp.LINEMAPS.dev.R;

@RunWith(RobolectricTestRunner.class)
public class MainGridActivityTest {

    @Test
    public void splashLeadsToTheComplexesOfTheDefaultTownAndARowOpensItsMap() throws Exception {
        Backend.start(new File("."));
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent home = next();
        assertNotNull(home);
        assertEquals(MainGridActivity.class.getName(), home.getComponent().getClassName());
        // The list and its town stay when the screen is recreated, as on a rotation.
        MainGridActivity main = Robolectric.buildActivity(MainGridActivity.class, home).setup().recreate().get();

        // Shibuya holds the sample's two complexes, by name since no location is known yet.
        ListView list = ((MainListView) main.findViewById(R.id.MainListView_main_grid_activity)).getListView();
        List<String> titles = new ArrayList<String>();
        // The index is a list position, and positions count the category header. It stays -1 if no
        // row has the station's title.
        int station = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof LocalSearchModel) {
                titles.add(((LocalSearchModel) list.getItemAtPosition(i)).title);
                // i is kept instead of an index into titles, because performItemClick expects a
                // list position.
                station = titles.get(titles.size() - 1).equals("Sakura Station") ? i : station;
            }
        }
        // With no location, the rows are ordered by name.
        assertEquals("[Sakura Mall, Sakura Station]", titles.toString());
        assertEquals("Shibuya", ((TextView) main.findViewById(R.id.TextView_main_grid_activity_town)).getText().toString());

        list.performItemClick(null, station, 0);
        Intent map = next();
        assertNotNull(map);
        assertEquals(DefaultMapActivity.class.getName(), map.getComponent().getClassName());
        // The map intent must carry the station's complex id under the "complexId" extra.
        assertEquals("392001001001001", map.getStringExtra("complexId"));
    }
}
