/*
 * Reads and drives, for the top activity of Host, the window views that Robolectric's
 * WindowManagerGlobal holds. It lists, finds and draws them, and sends them touches, keys and
 * typed text. Unlike a device's input system, it hands every event straight to a window's root
 * view. Touches are chosen by the window bounds and layout flags seen here.
 */
package device;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's screen, touch panel and keyboard: lists what the windows of the
 * activity on top show (views with their ids and texts), finds a view by id or text and touches it
 * with real motion events at its centre, types into fields, presses back, draws the windows into a
 * PNG and drives the map view's renderer on the recording GL.
 */
final class Screen {
    private final Host fHost;
    private Bitmap fDisplay;

    Screen(Host host) {
        fHost = host;
    }

    /** The windows shown, bottom first: the top activity's, then its dialogs and pop-ups. */
    List<View> windows() {
        List<View> list = new ArrayList<View>();
        Activity top = fHost.top();
        if (top == null) {
            return list;
        }
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() != View.VISIBLE || !root.isAttachedToWindow()) {
                continue;
            }
            Activity owner = null;
            for (Activity a : fHost.activities()) {
                if (a.getWindow().peekDecorView() == root) {
                    owner = a;
                }
            }
            if (owner == null) {
                owner = activityOf(root.getContext());
            }
            if (owner == top && root == top.getWindow().peekDecorView()) {
                list.add(0, root);
            } else if (owner == null || owner == top) {
                list.add(root);
            }
        }
        return list;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    String describe() {
        StringBuilder sb = new StringBuilder();
        Activity top = fHost.top();
        sb.append("== ").append(top == null ? "(no screen)" : top.getClass().getSimpleName()).append('\n');
        List<View> windows = windows();
        for (View root : windows) {
            if (top != null && root != top.getWindow().peekDecorView()) {
                sb.append("  [window ").append(root.getContext() instanceof Activity || activityOf(root.getContext()) != null
                        ? windowKind(root) : "system").append("]\n");
            }
            describe(root, 1, sb);
        }
        return sb.toString();
    }

    private static String windowKind(View root) {
        Object lp = root.getLayoutParams();
        return lp instanceof android.view.WindowManager.LayoutParams
                && ((android.view.WindowManager.LayoutParams) lp).type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
                ? "pop-up" : "dialog";
    }

    private void describe(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 && v.getHeight() == 0 && !(v instanceof ViewGroup)) {
            return;
        }
        String id = idName(v);
        String text = text(v);
        boolean shown = id != null || !text.isEmpty() || v.isClickable() || v.isLongClickable() || v instanceof GLSurfaceView
                || v instanceof android.webkit.WebView;
        if (shown) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(id != null ? id : "-").append(' ').append(v.getClass().getSimpleName());
            if (!text.isEmpty()) {
                sb.append(" \"").append(text).append('"');
            }
            if (v instanceof TextView && ((TextView) v).getText().length() == 0 && ((TextView) v).getHint() != null) {
                sb.append(" hint=\"").append(((TextView) v).getHint()).append('"');
            }
            if (v instanceof android.webkit.WebView) {
                sb.append(" url=").append(((android.webkit.WebView) v).getUrl());
            }
            int[] c = centre(v);
            sb.append(" @").append(c[0]).append(',').append(c[1]);
            if (v.isClickable()) sb.append(" clickable");
            if (v.isLongClickable()) sb.append(" long-clickable");
            if (!v.isEnabled()) sb.append(" disabled");
            if (v.isSelected()) sb.append(" selected");
            if (v instanceof Checkable && ((Checkable) v).isChecked()) sb.append(" checked");
            if (v.isFocused() && v instanceof EditText) sb.append(" focused");
            sb.append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), depth, sb);
            }
        }
    }

    static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "#" + v.getId();
        }
    }

    static String text(View v) {
        CharSequence t = null;
        if (v instanceof TextView) {
            t = ((TextView) v).getText();
        } else if (v != null && !(v instanceof ViewGroup)) {
            t = v.getContentDescription();
        }
        return t == null ? "" : t.toString().replace('\n', ' ').trim();
    }

    private static int[] centre(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        return new int[] { xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2 };
    }

    /** The view named by id (with or without "@id/"), by its whole text (or hint) or, failing that, by part of it. */
    View find(String what) {
        String name = what.startsWith("@id/") ? what.substring(4) : what.startsWith("#") ? what.substring(1) : what;
        List<View> byText = new ArrayList<View>();
        List<View> byPart = new ArrayList<View>();
        View byId = null;
        List<View> windows = windows();
        for (View root : windows) {
            List<View> all = new ArrayList<View>();
            collect(root, all);
            for (View v : all) {
                String t = text(v);
                if (t.isEmpty() && v instanceof TextView && ((TextView) v).getHint() != null) {
                    t = ((TextView) v).getHint().toString();
                }
                if (name.equals(idName(v))) {
                    byId = v;
                } else if (t.equalsIgnoreCase(what)) {
                    byText.add(v);
                } else if (!t.isEmpty() && t.toLowerCase().contains(what.toLowerCase())) {
                    byPart.add(v);
                }
            }
        }
        if (byId != null) {
            return byId;
        }
        // The last match lies in the topmost window.
        if (!byText.isEmpty()) {
            return byText.get(byText.size() - 1);
        }
        if (byPart.size() >= 1) {
            return byPart.get(byPart.size() - 1);
        }
        throw new IllegalArgumentException("not on the screen: " + what);
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** A finger down and up at the view's centre (or at X,Y on the screen), held long for a long tap. */
    void tap(String what, boolean longTap) {
        int[] point;
        if (what.matches("\\d+\\s*,\\s*\\d+")) {
            String[] xy = what.split("\\s*,\\s*");
            point = new int[] { Integer.parseInt(xy[0]), Integer.parseInt(xy[1]) };
        } else {
            point = centre(find(what));
        }
        View root = target(point);
        int[] at = new int[2];
        root.getLocationOnScreen(at);
        float x = point[0] - at[0];
        float y = point[1] - at[1];
        long down = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        long hold = longTap ? ViewConfiguration.getLongPressTimeout() + 200 : 60;
        for (long t = 0; t < hold; t += 20) {
            Device.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * The window a touch at that point goes to: the topmost one over it, unless a window above
     * is modal (a dialog), which then takes the touch as one outside it.
     */
    private View target(int[] point) {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            throw new IllegalArgumentException("no window on the screen");
        }
        for (int i = windows.size() - 1; i > 0; i--) {
            View root = windows.get(i);
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            boolean inside = point[0] >= at[0] && point[1] >= at[1] && point[0] < at[0] + root.getWidth()
                    && point[1] < at[1] + root.getHeight();
            Object lp = root.getLayoutParams();
            boolean modal = lp instanceof android.view.WindowManager.LayoutParams
                    && (((android.view.WindowManager.LayoutParams) lp).flags
                            & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) == 0;
            // On a device, a window flagged FLAG_NOT_TOUCHABLE receives no touches at all. Here
            // that flag only keeps the window from counting as modal. A touch that falls inside
            // its bounds is still sent to it.
            if (inside || modal) {
                return root;
            }
        }
        return windows.get(0);
    }

    /**
     * One finger (X,Y X,Y: from, to) or two (X,Y X,Y X,Y X,Y: the first finger from, to, then the
     * second) moving over the topmost window in ten steps: pans, pinches, tilts and turns.
     */
    void drag(String rest) {
        String[] p = rest.trim().split("\\s+");
        if (p.length != 2 && p.length != 4) {
            throw new IllegalArgumentException("drag takes X,Y X,Y (one finger) or X,Y X,Y X,Y X,Y (two)");
        }
        int fingers = p.length / 2;
        float[][] from = new float[fingers][];
        float[][] to = new float[fingers][];
        for (int f = 0; f < fingers; f++) {
            from[f] = point(p[f * 2]);
            to[f] = point(p[f * 2 + 1]);
        }
        List<View> windows = windows();
        View root = windows.get(windows.size() - 1);
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, from, 1);
        if (fingers == 2) {
            touch(root, down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, from, 2);
        }
        for (int step = 1; step <= 10; step++) {
            float[][] at = new float[fingers][];
            for (int f = 0; f < fingers; f++) {
                at[f] = new float[] { from[f][0] + (to[f][0] - from[f][0]) * step / 10, from[f][1] + (to[f][1] - from[f][1]) * step / 10 };
            }
            Device.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            touch(root, down, MotionEvent.ACTION_MOVE, at, fingers);
        }
        if (fingers == 2) {
            touch(root, down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, to, 2);
        }
        touch(root, down, MotionEvent.ACTION_UP, to, 1);
    }

    private static float[] point(String xy) {
        String[] a = xy.split(",");
        if (a.length != 2) {
            throw new IllegalArgumentException("not a point: " + xy);
        }
        return new float[] { Float.parseFloat(a[0]), Float.parseFloat(a[1]) };
    }

    private static void touch(View root, long down, int action, float[][] at, int count) {
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0] - origin[0];
            coords[i].y = at[i][1] - origin[1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** "type TEXT" types into the focused field (else the first one); "type ID TEXT" into that field. */
    void type(String rest) {
        EditText field = null;
        String text = rest;
        String[] w = rest.split("\\s+", 2);
        if (w.length == 2) {
            try {
                View v = find(w[0]);
                if (v instanceof EditText) {
                    field = (EditText) v;
                    text = w[1];
                }
            } catch (IllegalArgumentException e) {
                // not a field's id or text: the whole line is typed
            }
        }
        if (field == null) {
            field = focusedField();
        }
        field.requestFocus();
        for (int i = 0; i < text.length(); i++) {
            // Each character goes straight into the field's Editable at the cursor. On a device,
            // typing reaches the field through the input method's connection.
            field.getText().insert(Math.max(0, field.getSelectionEnd()), text.substring(i, i + 1));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(30));
        }
    }

    private EditText focusedField() {
        EditText first = null;
        for (View root : windows()) {
            List<View> all = new ArrayList<View>();
            collect(root, all);
            for (View v : all) {
                if (v instanceof EditText && v.isShown()) {
                    if (v.isFocused()) {
                        return (EditText) v;
                    }
                    if (first == null) {
                        first = (EditText) v;
                    }
                }
            }
        }
        if (first == null) {
            throw new IllegalArgumentException("no text field on the screen");
        }
        return first;
    }

    /** The keyboard's action key (search, go, done) on the focused field. */
    void enter() {
        EditText field = focusedField();
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
    }

    /** The back key, to the topmost window (a dialog, else the activity). */
    void back() {
        List<View> windows = windows();
        key(windows.get(windows.size() - 1), KeyEvent.KEYCODE_BACK);
    }

    private static void key(View root, int code) {
        long now = SystemClock.uptimeMillis();
        // On a device, a key event comes with its source and device. Here the events are built
        // bare and dispatched to the root view, outside the window's input pipeline.
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
    }

    /**
     * The display's refresh: draws the shown windows, as the screen does at each frame. Scrolls
     * and drawer slides advance while their views are drawn (computeScroll), which Robolectric,
     * drawing nothing, leaves still.
     */
    Bitmap refresh(boolean withMap) {
        if (windows().isEmpty()) {
            return null;
        }
        android.util.DisplayMetrics dm = fHost.top().getResources().getDisplayMetrics();
        if (fDisplay == null || fDisplay.getWidth() != dm.widthPixels || fDisplay.getHeight() != dm.heightPixels) {
            fDisplay = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(fDisplay);
        canvas.drawColor(Color.BLACK);
        for (View root : windows()) {
            drawAt(canvas, root, null);
            if (!withMap) {
                continue;
            }
            List<View> all = new ArrayList<View>();
            collect(root, all);
            for (View v : all) {
                GLRecorder gl = GLRecorder.of(v);
                if (gl != null) {
                    drawAt(canvas, v, gl);
                    // The views above the map (buttons, floor bar) are drawn again over it.
                    drawAbove(canvas, v);
                }
            }
        }
        return fDisplay;
    }

    /** Draws the shown windows, each at its place, into a PNG; the map view gets its last frame. */
    void screenshot(File file) throws Exception {
        Bitmap bitmap = refresh(true);
        if (bitmap == null) {
            throw new IllegalArgumentException("nothing on the screen");
        }
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private static void drawAbove(Canvas canvas, View v) {
        for (View child = v; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup g = (ViewGroup) child.getParent();
            for (int i = g.indexOfChild(child) + 1; i < g.getChildCount(); i++) {
                View s = g.getChildAt(i);
                if (s.getVisibility() == View.VISIBLE) {
                    drawAt(canvas, s, null);
                }
            }
        }
    }

    /** Draws the view at its place on the screen, or the frame the GL recorded for it. */
    private static void drawAt(Canvas canvas, View v, GLRecorder gl) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        canvas.save();
        canvas.translate(xy[0], xy[1]);
        canvas.clipRect(0, 0, v.getWidth(), v.getHeight());
        if (gl != null) {
            gl.paint(canvas);
        } else {
            v.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Draws map frames on the map view's recording GL (frames come by themselves when the view
     * asks; these are more) until what they draw stops changing, or N of them, the looper running
     * between them so that sector loading and pick answers come in; then tells what was drawn.
     */
    void frame(int count, Device device) {
        GLRecorder gl = null;
        View view = null;
        for (View root : windows()) {
            List<View> all = new ArrayList<View>();
            collect(root, all);
            for (View v : all) {
                if (GLRecorder.of(v) != null && v.isShown()) {
                    view = v;
                    gl = GLRecorder.of(v);
                }
            }
        }
        if (gl == null) {
            throw new IllegalArgumentException("no map view on this screen");
        }
        String last = null;
        int same = 0;
        for (int n = 0; n < (count > 0 ? count : 60); n++) {
            gl.drawFrame();
            String summary = gl.summary();
            same = summary.equals(last) ? same + 1 : 0;
            last = summary;
            if (count == 0 && same >= 3) {
                break;
            }
            for (int i = 0; i < 3; i++) {
                Device.sleep(20);
                device.pump();
            }
        }
        System.out.print(gl.report(view));
    }
}
