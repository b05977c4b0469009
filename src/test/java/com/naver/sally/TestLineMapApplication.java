/*
 * Replaces the app class under Robolectric so that each test starts from a fresh process state. It
 * clears the cached singletons and loading flags, runs the real start-up, and then points the map
 * classes at the GLContext that start-up made.
 */
package com.naver.sally;

import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLMapView;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.db.OnceADayDBManager;
import com.naver.sally.db.RecentSearchDBManager;
import com.naver.sally.location.LineMapLocationManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric runs this in place of the manifest's LineMapApplication (its "Test" name). Tests share
 * one process, so the singletons that the app builds once per process are dropped before each
 * start; then the app's own onCreate runs as on a device.
 */
public class TestLineMapApplication extends LineMapApplication {

    @Override
    public void onCreate() {
        for (Class<?> c : new Class<?>[] {RecentSearchDBManager.class, OnceADayDBManager.class, GLContext.class,
                LineMapLocationManager.class, ChunkDataManager.class}) {
            // Nulling these instances makes super.onCreate build new ones for this test instead of
            // reusing those of the previous test.
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        // The loading flags are reset too, so a failure or a load left running by an earlier test
        // does not carry over.
        ReflectionHelpers.setStaticField(ChunkDataManager.class, "sHasExeption", false);
        ReflectionHelpers.setStaticField(ChunkDataManager.class, "sLoading", false);
        super.onCreate();
        // The map classes keep the GLContext of the first start in static fields.
        for (Class<?> c : new Class<?>[] {GLMapView.class, GLMapContext.class}) {
            // This must run after super.onCreate, when GLContext.getInstance already returns the
            // new context.
            ReflectionHelpers.setStaticField(c, "sContext", GLContext.getInstance());
        }
    }
}
