/*
 * Keeps one back stack of Robolectric activity controllers and replays, in sync, the starts and
 * finishes the app recorded, moving each activity through its lifecycle. Unlike the Android
 * activity manager, it runs a single task. Every new-task start lands on that one stack, so no
 * other task comes to the front.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Stands in for the system's activity manager, which Robolectric leaves out: it starts the
 * activities the app asks for (with the task flags the app uses: clear top, single top, reorder to
 * front, new/clear task), finishes them, hands results back to their callers and keeps the back
 * stack. One task; the activity on top is the one shown.
 */
final class Host {
    private static final class Entry {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Entry caller;
        int requestCode = -1;
    }

    private final Application fApp;
    private final List<Entry> fStack = new ArrayList<Entry>();

    Host(Application app) {
        fApp = app;
    }

    Activity top() {
        return fStack.isEmpty() ? null : fStack.get(fStack.size() - 1).activity;
    }

    List<Activity> activities() {
        List<Activity> list = new ArrayList<Activity>();
        for (Entry e : fStack) {
            list.add(e.activity);
        }
        return list;
    }

    /** Starts the manifest's launcher activity, as the phone's home screen does. */
    void launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(fApp.getPackageName());
        ResolveInfo ri = fApp.getPackageManager().resolveActivity(main, 0);
        if (ri == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        main.setComponent(new ComponentName(fApp.getPackageName(), ri.activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main, null, -1);
    }

    /** Starts what handles an intent sent from outside the app. */
    void open(Intent intent) {
        start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
    }

    /** Does what the app asked since the last call; tells whether the stack changed. */
    boolean sync() {
        boolean changed = false;
        for (int guard = 0; guard < 20; guard++) {
            // Robolectric logs each start twice: with its request code, and plainly.
            IntentForResult r = shadowOf(fApp).getNextStartedActivityForResult();
            if (r != null) {
                shadowOf(fApp).getNextStartedActivity();
                // It records the request, not who made it: the activity on top asks.
                Entry top = fStack.isEmpty() ? null : fStack.get(fStack.size() - 1);
                start(r.intent, r.requestCode >= 0 ? top : null, r.requestCode);
                changed = true;
                continue;
            }
            Entry finished = null;
            for (Entry e : fStack) {
                if (e.activity.isFinishing() || e.activity.isDestroyed()) {
                    finished = e;
                }
            }
            if (finished == null) {
                break;
            }
            remove(finished);
            changed = true;
        }
        return changed;
    }

    private void start(Intent intent, Entry caller, int requestCode) {
        if (intent.getComponent() == null) {
            ResolveInfo ri = fApp.getPackageManager().resolveActivity(intent, 0);
            // On a device, a start that nothing resolves makes startActivity throw
            // ActivityNotFoundException, and a start that another app's activity handles runs that
            // activity. Here either one is only printed. A caller that asked for a result gets
            // RESULT_CANCELED at once.
            if (ri == null || !fApp.getPackageName().equals(ri.activityInfo.packageName)) {
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("leaves the app: " + intent.toUri(0) + (inner != null ? " with " + inner.toUri(0) : ""));
                if (caller != null) {
                    shadowOf(caller.activity).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                }
                return;
            }
            intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
        }
        String name = intent.getComponent().getClassName();
        ActivityInfo info;
        try {
            info = fApp.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (Exception e) {
            throw new IllegalStateException("not declared in the manifest: " + name);
        }
        int flags = intent.getFlags();
        Entry found = null;
        for (Entry e : fStack) {
            if (e.activity.getClass().getName().equals(name) && !e.activity.isFinishing()) {
                found = e;
            }
        }
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!fStack.isEmpty()) {
                remove(fStack.get(0));
            }
            found = null;
        } else if (found != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (fStack.get(fStack.size() - 1) != found) {
                remove(fStack.get(fStack.size() - 1));
            }
            // Of the manifest's launch modes only single top is read. On a device, singleTask and
            // singleInstance route the intent to an existing instance, clearing what lies above
            // it. Here they start a new instance unless the intent's flags say otherwise.
            boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
            if (singleTop) {
                resumeWith(found, intent);
                return;
            }
            remove(found);
        } else if (found != null && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            Entry top = fStack.get(fStack.size() - 1);
            if (found != top) {
                top.controller.pause();
                fStack.remove(found);
                fStack.add(found);
                found.controller.restart();
                top.controller.stop();
            }
            resumeWith(found, intent);
            return;
        } else if (found != null && found == fStack.get(fStack.size() - 1)
                && ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            resumeWith(found, intent);
            return;
        }
        Entry prev = fStack.isEmpty() ? null : fStack.get(fStack.size() - 1);
        if (prev != null && !prev.activity.isFinishing()) {
            prev.controller.pause();
        }
        Entry e = new Entry();
        e.caller = caller;
        e.requestCode = requestCode;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
            e.controller = Robolectric.buildActivity(c, intent);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException("no class " + name);
        }
        e.activity = e.controller.get();
        fStack.add(e);
        // An activity that finishes in onCreate gets no onStart and onResume, as on a device.
        e.controller.create();
        if (!e.activity.isFinishing()) {
            e.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        if (prev != null && !prev.activity.isFinishing()) {
            prev.controller.stop();
        }
    }

    /** An activity already there gets the intent through onNewIntent and comes back on screen. */
    private void resumeWith(Entry e, Intent intent) {
        if (!e.activity.isFinishing()) {
            e.controller.pause();
            e.controller.newIntent(intent);
            e.controller.resume();
        }
    }

    /** Takes an activity off the stack; the one below comes back with the result, if it asked. */
    private void remove(Entry e) {
        boolean wasTop = fStack.get(fStack.size() - 1) == e;
        fStack.remove(e);
        if (!e.activity.isDestroyed()) {
            e.controller.pause();
        }
        Entry below = fStack.isEmpty() ? null : fStack.get(fStack.size() - 1);
        if (e.caller != null && fStack.contains(e.caller)) {
            shadowOf(e.caller.activity).callOnActivityResult(e.requestCode, shadowOf(e.activity).getResultCode(),
                    shadowOf(e.activity).getResultIntent());
        }
        if (wasTop && below != null && !below.activity.isFinishing()) {
            below.controller.restart();
            below.controller.resume();
        }
        if (!e.activity.isDestroyed()) {
            e.controller.stop();
            e.controller.destroy();
        }
        if (fStack.isEmpty()) {
            System.out.println("the app has closed its last screen");
        }
    }

    void quit() {
        while (!fStack.isEmpty()) {
            remove(fStack.get(fStack.size() - 1));
        }
    }
}
