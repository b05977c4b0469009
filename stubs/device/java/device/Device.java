/*
 * main runs the run method once through JUnitCore and exits with 1 if it failed. run prepares the
 * system services, launches the app, then either pumps the looper every 20 ms while standard input
 * is quiet or runs a command, settles and prints.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the phone: Robolectric hosts the app (the real LineMapApplication of the manifest),
 * this class starts it from the manifest's launcher activity, keeps the main looper running at the
 * pace of the wall clock, plays the system's part in starting and finishing activities (Host), and
 * reads one command a line from standard input, printing after each what the screen shows (Screen).
 * The GL surface, which Robolectric cannot give, is the recording GL of GLRecorder. Started by
 * stubs/device/start; not a test (no test runs it), only run through JUnit's runner so that
 * Robolectric builds its sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.naver.sally.LineMapApplication.class, qualifiers = "w360dp-h640dp-xhdpi", shadows = { GLRecorder.ShadowGLUtils.class, GLRecorder.ShadowSurface.class,
        Device.ShadowWifi.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Device {
    static final String HELP = "commands: show | tap ID|TEXT|X,Y | long ID|TEXT|X,Y | drag X,Y X,Y [X,Y X,Y] | type [ID] TEXT | enter | back"
            + " | wifi [BSSID LEVEL]... | gps LAT LON | walk STEPS | wait SECONDS | open URI | notification | screenshot FILE.png"
            + " | frame [N] | quit";

    /**
     * The radio answers each scan the app asks for with what it hears (set by the wifi command), once:
     * Robolectric's own startScan tells of the results when there are some, this when there are none.
     */
    @Implements(WifiManager.class)
    public static class ShadowWifi extends ShadowWifiManager {
        @Implementation
        @Override
        protected boolean startScan() {
            boolean started = super.startScan();
            if (getScanResults() != null && !getScanResults().isEmpty()) {
                return started;
            }
            // The broadcast carries no WifiManager.EXTRA_RESULTS_UPDATED extra, which Android sets
            // on its scan broadcasts, so a receiver reading that extra gets the default it passes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                }
            });
            return started;
        }
    }

    public static void main(String[] args) {
        // Services bound by the app are created and bound for real (NaviSrv, the positioning service).
        System.setProperty("robolectric.bindRealServices", "true");
        int failures = 0;
        for (Failure f : new JUnitCore().run(Request.method(Device.class, "run")).getFailures()) {
            System.out.println("device stopped: " + f.getTrace());
            failures++;
        }
        System.exit(failures == 0 ? 0 : 1);
    }

    private final BlockingQueue<String> fInput = new LinkedBlockingQueue<String>();
    private Host fHost;
    private Screen fScreen;
    private long fLastPump;
    private long fLastRefresh;
    private int fToasts;
    private int fNotifications;

    @Test
    public void run() throws Exception {
        File log = new File("target/device-log.txt");
        ShadowLog.stream = new java.io.PrintStream(log, "UTF-8");
        ShadowAlarmManager.setAutoSchedule(true);
        // A phone in Tokyo, where the sample data lies.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null;) {
                        fInput.add(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fInput.add("quit");
            }
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        Application app = RuntimeEnvironment.getApplication();
        // The phone's Wi-Fi is on, and may scan while off ("scanning always available"); its
        // location setting is on.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setIsScanAlwaysAvailable(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // An app that takes shared text (a messenger).
        android.content.pm.ResolveInfo messenger = new android.content.pm.ResolveInfo();
        messenger.activityInfo = new android.content.pm.ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "com.example.messenger.Send";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), messenger);
        // Its motion sensors, which the positioning service asks for (they report only while the user walks).
        android.hardware.SensorManager sm = (android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Only the accelerometer ever reports, and only while the walk command runs. The gyroscope
        // and magnetometer are registered but never send an event, whereas a phone's sensors
        // report at their rate as long as a listener is registered.
        for (int type : new int[] { android.hardware.Sensor.TYPE_ACCELEROMETER, android.hardware.Sensor.TYPE_MAGNETIC_FIELD,
                android.hardware.Sensor.TYPE_GYROSCOPE }) {
            shadowOf(sm).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(type));
        }
        fHost = new Host(app);
        fScreen = new Screen(fHost);
        System.out.println("device: " + app.getClass().getName() + " (app log in " + log + "); " + HELP);
        try {
            fHost.launch();
        } catch (Throwable t) {
            crash(t);
        }
        settle();
        print();
        while (true) {
            String line = fInput.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                pump();
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                fHost.quit();
                return;
            }
            try {
                command(line);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            } catch (Throwable t) {
                crash(t);
            }
            settle();
            print();
        }
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        Activity top = fHost.top();
        if (top == null && !w[0].matches("wait|show|open|notification|wifi|gps|walk|quit")) {
            throw new IllegalArgumentException("the app shows no screen");
        }
        switch (w[0]) {
            case "show":
                break;
            case "tap":
                fScreen.tap(need(rest), false);
                break;
            case "long":
            case "long-tap":
                fScreen.tap(need(rest), true);
                break;
            case "drag":
                fScreen.drag(need(rest));
                break;
            case "type":
                fScreen.type(need(rest));
                break;
            case "enter":
                fScreen.enter();
                break;
            case "back":
                fScreen.back();
                break;
            case "wifi":
                wifi(rest);
                break;
            case "gps":
                gps(rest);
                break;
            case "walk":
                walk(Integer.parseInt(need(rest)));
                break;
            case "wait":
                long ms = (long) (Double.parseDouble(need(rest)) * 1000);
                // Device time runs ahead: timers and alarms due meanwhile go off (the app reads
                // the wall clock itself, which stays the machine's).
                android.app.AlarmManager am = (android.app.AlarmManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.ALARM_SERVICE);
                for (long t = 0; t < ms; t += 100) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
                    for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
                        boolean wall = a.type == android.app.AlarmManager.RTC || a.type == android.app.AlarmManager.RTC_WAKEUP;
                        if (wall && a.triggerAtTime <= System.currentTimeMillis() + t) {
                            shadowOf(am).fireAlarm(a);
                        }
                    }
                    fHost.sync();
                }
                break;
            case "open":
                // A link opened from another app (a chat, a browser).
                fHost.open(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(browse(need(rest)))));
                break;
            case "notification":
                List<Notification> notes = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                if (notes.isEmpty()) {
                    throw new IllegalArgumentException("no notification");
                }
                // The user opens the newest notification from the status bar.
                notes.get(notes.size() - 1).contentIntent.send();
                break;
            case "screenshot":
                File f = new File(rest.isEmpty() ? "screenshot.png" : rest);
                fScreen.screenshot(f);
                System.out.println("saved " + f.getAbsolutePath());
                break;
            case "frame":
                fScreen.frame(rest.isEmpty() ? 0 : Integer.parseInt(rest), this);
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + w[0] + "; " + HELP);
        }
    }

    private static String need(String arg) {
        if (arg.isEmpty()) {
            throw new IllegalArgumentException("missing argument; " + HELP);
        }
        return arg;
    }

    /** The browser's part: a web link that redirects (a short link) leads where it points. */
    private String browse(String uri) throws java.io.IOException {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri));
        if (!uri.startsWith("http") || RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0) != null) {
            return uri;
        }
        // Only the first redirect's Location is read, whereas a browser follows the chain to its
        // end. A relative Location is returned as it stands.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(uri).openConnection();
        c.setInstanceFollowRedirects(false);
        String location = c.getHeaderField("Location");
        c.disconnect();
        return location != null ? location : uri;
    }

    /** What the radio hears from now on (BSSID and level in dBm), with a scan of it; or the last one. */
    private void wifi(String rest) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        if (rest.isEmpty()) {
            for (ScanResult r : wm.getScanResults()) {
                System.out.println("  " + r.BSSID + " " + r.level + " dBm " + r.SSID);
            }
            return;
        }
        String[] a = rest.split("\\s+");
        if (a.length % 2 != 0) {
            throw new IllegalArgumentException("wifi takes pairs: BSSID LEVEL");
        }
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (int i = 0; i < a.length; i += 2) {
            // Only BSSID and level come from the command. Every access point gets a made-up SSID
            // (ap1, ap2, …), frequency 2412 and capabilities "[ESS]", whatever a real scan would
            // report.
            ScanResult r = new ScanResult();
            r.BSSID = a[i].toLowerCase();
            r.SSID = "ap" + (i / 2 + 1);
            r.level = Integer.parseInt(a[i + 1]);
            r.frequency = 2412;
            r.capabilities = "[ESS]";
            r.timestamp = SystemClock.elapsedRealtime() * 1000;
            results.add(r);
        }
        shadowOf(wm).setScanResults(results);
        // Like the scan answer in ShadowWifi, this broadcast lacks the EXTRA_RESULTS_UPDATED extra
        // that Android adds.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        System.out.println("scan: " + results.size() + " access points");
    }

    /** The location fix of the GPS and network providers. */
    private void gps(String rest) {
        String[] a = rest.split("\\s+");
        if (a.length != 2) {
            throw new IllegalArgumentException("gps takes LAT LON");
        }
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            // Both providers get the same fix, with a fixed 10 m accuracy and no altitude, speed
            // or bearing, whereas a phone's GPS and network fixes differ.
            Location l = new Location(provider);
            l.setLatitude(Double.parseDouble(a[0]));
            l.setLongitude(Double.parseDouble(a[1]));
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(l);
        }
        System.out.println("location: " + a[0] + ", " + a[1]);
    }

    /**
     * The user walks that many steps, two a second on the device's clock, with the phone in the hand
     * (tilted 30 degrees toward the face): its accelerometer reads gravity while the user stands for a
     * moment, then for each step the acceleration's size swings once around gravity, up as the foot
     * strikes and down as the body rises over it, and is still for a moment before the next.
     */
    private void walk(int steps) {
        final long rest = 500, step = 500, swing = 400;
        android.hardware.SensorManager sm = (android.hardware.SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        android.hardware.Sensor acc = sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
        long start = SystemClock.elapsedRealtime();
        for (long now = start; now < start + rest + steps * step; now = SystemClock.elapsedRealtime()) {
            long t = (now - start - rest) % step;
            double size = android.hardware.SensorManager.GRAVITY_EARTH;
            if (now - start >= rest && t < swing) {
                size += 3 * Math.sin(2 * Math.PI * t / swing);
            }
            // No noise: between steps the reading is exactly gravity, split for the 30° tilt into
            // y = 0.5·g and z = √0.75·g, about 4.90 and 8.49 for g = 9.80665. The events come
            // about every 20 ms plus the time taken by pump, not at a fixed rate.
            float[] values = { 0, (float) (size * 0.5), (float) (size * Math.sqrt(0.75)) };
            shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder().setSensor(acc).setValues(values)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), acc);
            sleep(20);
            pump();
        }
        System.out.println("walked " + steps + " steps");
    }

    /** Runs the main looper up to now, then does what the app asked of the system meanwhile. */
    void pump() {
        long now = System.nanoTime();
        long ms = fLastPump == 0 ? 0 : Math.max(0, (now - fLastPump) / 1000000L);
        fLastPump = now;
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            fHost.sync();
            if (now - fLastRefresh > 33000000L) {
                fLastRefresh = now;
                fScreen.refresh(false);
            }
        } catch (Throwable t) {
            crash(t);
        }
    }

    /** Lets the app run until its screen and its background work have been still for a moment. */
    void settle() {
        long start = System.currentTimeMillis();
        long still = start;
        String last = null;
        while (System.currentTimeMillis() - start < 10000) {
            sleep(20);
            pump();
            String now = fScreen.describe();
            if (!now.equals(last) || busy()) {
                last = now;
                still = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - still > 1000) {
                return;
            }
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether a thread other than this one is running the app's code (a download, a search). */
    private static boolean busy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == Thread.currentThread() || t.getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement s : e.getValue()) {
                String c = s.getClassName();
                if (c.startsWith("com.naver.") || c.startsWith("com.selvomex.") || c.startsWith("backend.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void print() {
        Application app = RuntimeEnvironment.getApplication();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; fToasts < toasts.size(); fToasts++) {
            Toast t = toasts.get(fToasts);
            Object text = ReflectionHelpers.getField(Shadow.extract(t), "text");
            System.out.println("toast: " + (text != null ? text : Screen.text(t.getView())));
        }
        List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        for (; fNotifications < notes.size(); fNotifications++) {
            Notification n = notes.get(fNotifications);
            System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / "
                    + n.extras.get(Notification.EXTRA_TEXT) + (n.tickerText != null ? " / " + n.tickerText : ""));
        }
        fNotifications = Math.min(fNotifications, notes.size());
        System.out.print(fScreen.describe());
        System.out.println("ok");
        System.out.flush();
    }

    static void crash(Throwable t) {
        System.out.println("crash (the app would stop here):");
        t.printStackTrace(System.out);
    }
}
