/*
 * Drives the app's geofence reminder through its alarm. setUp starts Backend, allows location use
 * and places a network location fix inside a complex. setClock moves the device's local time by
 * changing the default time zone. checkGeofence schedules an alarm; fire sends that alarm's
 * PendingIntent and then drains the main looper, so the broadcast and anything it starts have run.
 * The first test expects a push only on the second check inside the complex. The second test
 * expects nothing outside the hours, or when the reminder is off. tearDown restores the zone saved
 * when the class loaded.
 */
package com.naver.sally.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.naver.sally.LineMapApplication;
import com.naver.sally.activity.PushActivity;
import com.naver.sally.activity.SplashActivity;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.preference.LineMapPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import backend.Backend;
import jp.linecorp.LINEMAPS.dev.R;

/** The geofence reminder: the alarm's broadcast checks the last location against the complexes. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private static final String STATION = "392001001001001";

    /**
     * Captured once when the class loads, so that tearDown can put back the zone the JVM started
     * with after setClock has changed it.
     */
    private static final TimeZone sZone = TimeZone.getDefault();
    private LineMapApplication app;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Backend.start(new File("."));
        app = (LineMapApplication) RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        LineMapPreferences.setLocationServiceAllow(1);
        // The user stands in Sakura Station.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(139.7508);
        here.setLatitude(35.6827);
        here.setTime(1);
        // The simulated fix becomes the location that the check reads.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(sZone);
    }

    /** The app reads the wall clock: a time zone puts the device's local time at this hour. */
    private static void setClock(int hour) {
        // Takes the current UTC hour; the zone offset is the target hour minus it, folded into the
        // range -12 to +11. For example, target 12 at 03 UTC gives (12 - 3 + 36) % 24 - 12 = 9,
        // which is GMT+09:00, local 12. Target 23 at 20 UTC gives 3, which is GMT+03:00. Adding 36
        // keeps the operand positive, since hour - utc is never below -23, and %+03d writes a sign
        // and two digits, as in +09.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (hour - utc + 36) % 24 - 12)));
    }

    /** Fires the alarm that is set, as the system does at its time. */
    private void fire() throws Exception {
        // getNextScheduledAlarm takes the alarm off the shadow's list, so a later peek sees only
        // what this broadcast schedules.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        // Idling the main looper runs the broadcast, and any activity start it posts, before the
        // test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inAComplexOnTwoChecksInARowItPushesThatComplex() throws Exception {
        setClock(12);
        app.checkGeofence(); // as the splash does on every start
        shadowOf(Looper.getMainLooper()).idle();
        // The first check inside the complex starts nothing; only the check that follows it
        // pushes.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Inside a complex the next check comes a minute later: the alarm's broadcast.
        assertEquals(60000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 5000);
        fire();

        Intent push = shadowOf(app).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(STATION, push.getStringExtra("complexId"));
        PushActivity banner = Robolectric.buildActivity(PushActivity.class, push).setup().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String name = ChunkDataManager.getInstance().getMetadata().getComplexNode(STATION).getName().toFullNameString();
        // The notification with id 0 must carry the geofence string filled in with the complex's
        // full name from the metadata.
        assertEquals(app.getString(R.string.common_push_geofence, name),
                shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A tap on the banner opens the app on that complex, tracking the user.
        banner.findViewById(R.id.push_view).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(STATION, open.getStringExtra("complexId"));
        assertTrue(open.getBooleanExtra("startTracking", false));
    }

    @Test
    public void outsideTheHoursOrWithTheReminderOffNothingIsPushed() throws Exception {
        setClock(23);
        app.checkGeofence();
        // The next check is at ten the next morning, without looking at the location.
        assertTrue(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 10 * 3600000);
        fire();
        assertNull(shadowOf(app).getNextStartedActivity());

        setClock(12);
        // With the reminder off, the check that fire runs pushes nothing and schedules no further
        // alarm, so peek returns null.
        LineMapPreferences.setGeofenceAllow(false);
        fire();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
