/*
 * Records the GL calls of a GLSurfaceView renderer under Robolectric instead of rendering them.
 * The GLSurfaceView shadow builds one GLRecorder per view in setRenderer, and the view's layout
 * supplies the surface size. requestRender and queueEvent then post frames to the main looper,
 * where queued events run before onDrawFrame. Every GL call lands in invoke, which either updates
 * the tracked state or records a draw. GLUtils uploads go to the recorder that was made current
 * most recently (sCurrent), and summary, report, paint and glReadPixels read back the recorded
 * draws.
 */
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stands in for the GPU behind GLSurfaceView, which Robolectric cannot give: a GL10/GL11/
 * GL11ExtensionPack proxy that keeps the state the fixed-function pipeline needs (matrix stacks,
 * viewport, colour, bound textures and buffers, client arrays), hands out names, reports complete
 * framebuffers, and for each draw call records who drew it (the app's class and method), how many
 * triangles it drew and where on the screen they landed, with their flat colour or the part of a
 * texture that their texture coordinates pick. From that it prints what a frame drew, paints it into
 * screenshots and answers glReadPixels (the map's picking) with the colour of the last triangle
 * drawn over that pixel. No depth test, lighting or blending: the last triangle drawn wins.
 */
public final class GLRecorder implements InvocationHandler {
    /** The recorder whose GL is current: texture uploads through GLUtils land there. */
    static GLRecorder sCurrent;
    private static final Map<GLSurfaceView, GLRecorder> SURFACES = new WeakHashMap<GLSurfaceView, GLRecorder>();

    /** GLUtils' bitmap uploads go to the texture bound on the recording GL. */
    @Implements(GLUtils.class)
    public static class ShadowGLUtils {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // Unlike GLUtils, which uploads to the GPU texture, this ignores target, level and
            // border. It only keeps an ARGB_8888 copy of the bitmap under the bound texture name,
            // and does nothing while no recorder is current.
            if (sCurrent != null) {
                sCurrent.fTextures.put(sCurrent.fBoundTexture, bitmap.copy(Bitmap.Config.ARGB_8888, false));
            }
        }
    }

    /**
     * GLSurfaceView's GL thread: no thread and no EGL; the surface comes with the view's layout
     * (onSurfaceCreated, onSurfaceChanged), and frames are drawn on the main looper when the view
     * asks for them, right away, or a display frame (16 ms) later when asked while drawing.
     */
    @Implements(GLSurfaceView.class)
    public static class ShadowSurface extends ShadowGLSurfaceView {
        @RealObject
        private GLSurfaceView fView;
        private int fRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

        @Implementation
        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            // Unlike GLSurfaceView, which starts a GL thread and throws IllegalStateException when
            // a renderer was already set, this starts no thread and makes a new recorder on every
            // call, replacing the one kept for the view. The surface only comes with a later
            // layout that gives the view a new, non-zero size.
            final GLRecorder gl = new GLRecorder(renderer);
            SURFACES.put(fView, gl);
            fView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    gl.surface(r - l, b - t);
                }
            });
        }

        @Implementation
        protected void setRenderMode(int mode) {
            // GLSurfaceView rejects a mode other than RENDERMODE_WHEN_DIRTY or
            // RENDERMODE_CONTINUOUSLY with IllegalArgumentException; here any int is stored.
            // Continuous mode never redraws by itself: this asks for one frame, and later frames
            // come only from requestRender or queueEvent.
            fRenderMode = mode;
            requestRender();
        }

        @Implementation
        protected int getRenderMode() {
            return fRenderMode;
        }

        @Implementation
        protected void requestRender() {
            // Frames run on the main looper, not on a GL thread. They are posted at once, or 16 ms
            // later when asked for during a frame, and a request made before the surface has a
            // size is dropped.
            final GLRecorder gl = SURFACES.get(fView);
            final Object pick = Looper.myLooper() == Looper.getMainLooper() ? field(fView, "fPickRequest") : null;
            if (pick != null) {
                // A pick (GLMapView.pickObjects) waits on its request for the GL thread's frame:
                // that frame is drawn on a thread of its own once the main thread waits.
                new Thread(new Runnable() {
                    public void run() {
                        synchronized (pick) {
                            gl.drawFrame();
                        }
                    }
                }, "GLThread").start();
            } else if (gl != null) {
                gl.schedule();
            }
        }

        @Implementation
        protected void queueEvent(Runnable r) {
            // Unlike GLSurfaceView, which runs the event on its GL thread and throws
            // IllegalArgumentException for null, the event is kept and run on the main looper at
            // the start of the next frame. When no renderer was set, it is dropped.
            GLRecorder gl = SURFACES.get(fView);
            if (gl != null) {
                gl.fEvents.add(r);
                gl.schedule();
            }
        }
    }

    static GLRecorder of(View view) {
        return SURFACES.get(view);
    }

    private static final class Pointer {
        int size;
        int type;
        int stride;
        Buffer buffer;
        int vbo;
        int offset;
    }

    private static final class Draw {
        String by;
        int mode;
        int vertices;
        int triangles;
        int texture;
        /** Window coordinates (y down), three points a triangle; a line strip for lines. */
        float[] xy = new float[0];
        int[] colors = new int[0];
        RectF box;
        /** The part of the texture drawn, as fractions of it (texture coordinates through the texture matrix). */
        RectF uv;
    }

    private final GL10 fGL;
    private int fNextName = 1;
    private int fMode = GL10.GL_MODELVIEW;
    private final Map<Integer, Deque<float[]>> fStacks = new HashMap<Integer, Deque<float[]>>();
    private final int[] fViewport = new int[4];
    private final float[] fColor = { 1, 1, 1, 1 };
    private final float[] fClearColor = { 0, 0, 0, 0 };
    private int fBoundTexture;
    private boolean fTexturing;
    private final Map<Integer, Bitmap> fTextures = new HashMap<Integer, Bitmap>();
    private int fArrayBuffer;
    private int fElementBuffer;
    private final Map<Integer, ByteBuffer> fBuffers = new HashMap<Integer, ByteBuffer>();
    private final Pointer fVertex = new Pointer();
    private final Pointer fColors = new Pointer();
    private final Pointer fTexCoords = new Pointer();
    private boolean fVertexArray;
    private boolean fColorArray;
    private boolean fTexCoordArray;
    private int fFramebuffer;
    /** Draws since the last clear, per framebuffer (0 is the screen). */
    private final Map<Integer, List<Draw>> fDrawn = new HashMap<Integer, List<Draw>>();
    private List<Draw> fFrame = new ArrayList<Draw>();
    private List<Draw> fScreen = new ArrayList<Draw>();
    private int fCalls;
    private int fReads;

    private final GLSurfaceView.Renderer fRenderer;
    private final Handler fHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> fEvents = new java.util.concurrent.CopyOnWriteArrayList<Runnable>();
    private int fWidth;
    private int fHeight;
    private boolean fScheduled;
    private boolean fDrawing;
    private int fFrames;
    private final Runnable fDraw = new Runnable() {
        public void run() {
            fScheduled = false;
            drawFrame();
        }
    };

    GLRecorder(GLSurfaceView.Renderer renderer) {
        fRenderer = renderer;
        fGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] { GL10.class, GL11.class, GL11ExtensionPack.class }, this);
        for (int mode : new int[] { GL10.GL_MODELVIEW, GL10.GL_PROJECTION, GL10.GL_TEXTURE }) {
            Deque<float[]> d = new ArrayDeque<float[]>();
            d.push(identity());
            fStacks.put(mode, d);
        }
    }

    /** The surface is there, or has a new size. */
    void surface(int width, int height) {
        if (width <= 0 || height <= 0 || width == fWidth && height == fHeight) {
            return;
        }
        sCurrent = this;
        if (fWidth == 0) {
            fRenderer.onSurfaceCreated(fGL, null);
        }
        fWidth = width;
        fHeight = height;
        fRenderer.onSurfaceChanged(fGL, width, height);
        schedule();
    }

    synchronized void schedule() {
        if (!fScheduled && fWidth > 0) {
            fScheduled = true;
            fHandler.postDelayed(fDraw, fDrawing ? 16 : 0);
        }
    }

    /** One frame: the queued events, then the renderer's onDrawFrame. */
    void drawFrame() {
        if (fWidth == 0) {
            return;
        }
        sCurrent = this;
        for (Runnable r : fEvents) {
            fEvents.remove(r);
            r.run();
        }
        fFrame = new ArrayList<Draw>();
        fCalls = 0;
        fReads = 0;
        fDrawing = true;
        try {
            fRenderer.onDrawFrame(fGL);
        } finally {
            fDrawing = false;
            fFrames++;
        }
    }

    int frames() {
        return fFrames;
    }

    public synchronized Object invoke(Object proxy, Method m, Object[] a) {
        // Only the calls named below change anything. Every other GL call does nothing and returns
        // false, 0 or null, so glGetError always reports GL_NO_ERROR and queries leave their
        // output arrays untouched.
        fCalls++;
        String n = m.getName();
        switch (n) {
            case "glGenTextures":
            case "glGenBuffers":
            case "glGenFramebuffersOES":
            case "glGenRenderbuffersOES":
                // Textures, buffers, framebuffers and renderbuffers share one counter starting at
                // 1, so a name never repeats across kinds.
                if (a[1] instanceof int[]) {
                    for (int i = 0; i < (Integer) a[0]; i++) {
                        ((int[]) a[1])[(Integer) a[2] + i] = fNextName++;
                    }
                } else {
                    IntBuffer b = (IntBuffer) a[1];
                    for (int i = 0; i < (Integer) a[0]; i++) {
                        b.put(b.position() + i, fNextName++);
                    }
                }
                return null;
            case "glCheckFramebufferStatusOES":
                // Every framebuffer is reported complete, whatever is attached to it.
                return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
            case "glGetString":
                // The same string comes back for every name asked for (vendor, renderer, version
                // or extensions), where GL answers each separately.
                return "GL_OES_framebuffer_object GL_OES_matrix_get recording";
            case "glBindTexture":
                fBoundTexture = (Integer) a[1];
                return null;
            case "glDeleteTextures":
                // Only the int[] form is read here. glDeleteBuffers and glDeleteFramebuffersOES
                // fall to the default, so deleted buffers keep their data.
                for (int i = 0; i < (Integer) a[0]; i++) {
                    fTextures.remove(((int[]) a[1])[(Integer) a[2] + i]);
                }
                return null;
            case "glBindBuffer":
                if ((Integer) a[0] == GL11.GL_ARRAY_BUFFER) {
                    fArrayBuffer = (Integer) a[1];
                } else {
                    fElementBuffer = (Integer) a[1];
                }
                return null;
            case "glBufferData":
                bufferData((Integer) a[0], (Integer) a[1], (Buffer) a[2], 0, true);
                return null;
            case "glBufferSubData":
                bufferData((Integer) a[0], (Integer) a[2], (Buffer) a[3], (Integer) a[1], false);
                return null;
            case "glBindFramebufferOES":
                fFramebuffer = (Integer) a[1];
                return null;
            case "glEnable":
            case "glDisable":
                if ((Integer) a[0] == GL10.GL_TEXTURE_2D) {
                    fTexturing = n.equals("glEnable");
                }
                return null;
            case "glEnableClientState":
            case "glDisableClientState":
                boolean on = n.equals("glEnableClientState");
                if ((Integer) a[0] == GL10.GL_VERTEX_ARRAY) {
                    fVertexArray = on;
                } else if ((Integer) a[0] == GL10.GL_COLOR_ARRAY) {
                    fColorArray = on;
                } else if ((Integer) a[0] == GL10.GL_TEXTURE_COORD_ARRAY) {
                    fTexCoordArray = on;
                }
                return null;
            case "glVertexPointer":
                pointer(fVertex, a);
                return null;
            case "glColorPointer":
                pointer(fColors, a);
                return null;
            case "glTexCoordPointer":
                pointer(fTexCoords, a);
                return null;
            case "glColor4f":
                for (int i = 0; i < 4; i++) {
                    fColor[i] = (Float) a[i];
                }
                return null;
            case "glColor4ub":
                for (int i = 0; i < 4; i++) {
                    fColor[i] = ((Byte) a[i] & 0xff) / 255f;
                }
                return null;
            case "glClearColor":
                for (int i = 0; i < 4; i++) {
                    fClearColor[i] = (Float) a[i];
                }
                return null;
            case "glClear":
                // Clearing only forgets the draws of the bound framebuffer; the depth and stencil
                // bits change nothing.
                if (((Integer) a[0] & GL10.GL_COLOR_BUFFER_BIT) != 0) {
                    fDrawn.put(fFramebuffer, new ArrayList<Draw>());
                }
                return null;
            case "glViewport":
                for (int i = 0; i < 4; i++) {
                    fViewport[i] = (Integer) a[i];
                }
                return null;
            case "glMatrixMode":
                fMode = (Integer) a[0];
                return null;
            case "glPushMatrix":
                stack().push(stack().peek().clone());
                return null;
            case "glPopMatrix":
                // GL reports GL_STACK_UNDERFLOW for a pop of the last matrix, and
                // GL_STACK_OVERFLOW past its stack depth. Here the pop is silently ignored and
                // pushes have no limit.
                if (stack().size() > 1) {
                    stack().pop();
                }
                return null;
            case "glLoadIdentity":
                set(identity());
                return null;
            case "glLoadMatrixf":
                set(matrix(a));
                return null;
            case "glMultMatrixf":
                set(mul(top(), matrix(a)));
                return null;
            case "glTranslatef":
                float[] t = identity();
                t[12] = (Float) a[0];
                t[13] = (Float) a[1];
                t[14] = (Float) a[2];
                set(mul(top(), t));
                return null;
            case "glScalef":
                float[] s = identity();
                s[0] = (Float) a[0];
                s[5] = (Float) a[1];
                s[10] = (Float) a[2];
                set(mul(top(), s));
                return null;
            case "glRotatef":
                float[] r = new float[16];
                android.opengl.Matrix.setRotateM(r, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3]);
                set(mul(top(), r));
                return null;
            case "glOrthof":
                float[] o = new float[16];
                android.opengl.Matrix.orthoM(o, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3], (Float) a[4], (Float) a[5]);
                set(mul(top(), o));
                return null;
            case "glFrustumf":
                float[] f = new float[16];
                android.opengl.Matrix.frustumM(f, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3], (Float) a[4], (Float) a[5]);
                set(mul(top(), f));
                return null;
            case "glDrawArrays":
                draw((Integer) a[0], (Integer) a[1], null, 0, (Integer) a[2]);
                return null;
            case "glDrawElements":
                draw((Integer) a[0], 0, a[3], (Integer) a[2], (Integer) a[1]);
                return null;
            case "glReadPixels":
                // The format and type arguments are ignored. A ByteBuffer always gets RGBA bytes,
                // an IntBuffer gets ints with red in the low byte, and any other buffer is left as
                // it is.
                readPixels((Integer) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3], (Buffer) a[6]);
                return null;
            default:
                Class<?> rt = m.getReturnType();
                return rt == boolean.class ? Boolean.FALSE : rt == int.class ? Integer.valueOf(0) : null;
        }
    }

    private Deque<float[]> stack() {
        return fStacks.get(fMode);
    }

    private float[] top() {
        return stack().peek();
    }

    private void set(float[] m) {
        stack().pop();
        stack().push(m);
    }

    private static float[] identity() {
        float[] m = new float[16];
        android.opengl.Matrix.setIdentityM(m, 0);
        return m;
    }

    private static float[] mul(float[] a, float[] b) {
        float[] r = new float[16];
        android.opengl.Matrix.multiplyMM(r, 0, a, 0, b, 0);
        return r;
    }

    private static float[] matrix(Object[] a) {
        float[] m = new float[16];
        if (a[0] instanceof float[]) {
            System.arraycopy((float[]) a[0], (Integer) a[1], m, 0, 16);
        } else {
            FloatBuffer b = (FloatBuffer) a[0];
            for (int i = 0; i < 16; i++) {
                m[i] = b.get(b.position() + i);
            }
        }
        return m;
    }

    private void pointer(Pointer p, Object[] a) {
        p.size = (Integer) a[0];
        p.type = (Integer) a[1];
        p.stride = (Integer) a[2];
        if (a[3] instanceof Buffer) {
            p.buffer = (Buffer) a[3];
            p.vbo = 0;
        } else {
            p.buffer = null;
            p.vbo = fArrayBuffer;
            p.offset = (Integer) a[3];
        }
    }

    private void bufferData(int target, int size, Buffer data, int offset, boolean replace) {
        int name = target == GL11.GL_ARRAY_BUFFER ? fArrayBuffer : fElementBuffer;
        ByteBuffer store = fBuffers.get(name);
        if (replace || store == null) {
            store = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
            fBuffers.put(name, store);
        }
        if (data == null) {
            return;
        }
        ByteBuffer bytes = store.duplicate().order(ByteOrder.nativeOrder());
        bytes.position(offset);
        if (data instanceof FloatBuffer) {
            FloatBuffer d = ((FloatBuffer) data).duplicate();
            while (d.hasRemaining() && bytes.remaining() >= 4) bytes.putFloat(d.get());
        } else if (data instanceof ShortBuffer) {
            ShortBuffer d = ((ShortBuffer) data).duplicate();
            while (d.hasRemaining() && bytes.remaining() >= 2) bytes.putShort(d.get());
        } else if (data instanceof IntBuffer) {
            IntBuffer d = ((IntBuffer) data).duplicate();
            while (d.hasRemaining() && bytes.remaining() >= 4) bytes.putInt(d.get());
        } else if (data instanceof ByteBuffer) {
            ByteBuffer d = ((ByteBuffer) data).duplicate();
            while (d.hasRemaining() && bytes.hasRemaining()) bytes.put(d.get());
        }
    }

    private static int bytes(int type) {
        return type == GL10.GL_FLOAT || type == GL10.GL_FIXED ? 4 : type == GL10.GL_SHORT || type == GL10.GL_UNSIGNED_SHORT ? 2 : 1;
    }

    /** Component k of element i of a client array, from its buffer or its VBO. */
    private float component(Pointer p, int i, int k) {
        int stride = p.stride != 0 ? p.stride : p.size * bytes(p.type);
        if (p.buffer == null || p.buffer instanceof ByteBuffer) {
            ByteBuffer b = p.buffer == null ? fBuffers.get(p.vbo) : ((ByteBuffer) p.buffer).duplicate().order(ByteOrder.nativeOrder());
            int at = (p.buffer == null ? p.offset : p.buffer.position()) + i * stride + k * bytes(p.type);
            switch (p.type) {
                case GL10.GL_FLOAT: return b.getFloat(at);
                case GL10.GL_FIXED: return b.getInt(at) / 65536f;
                case GL10.GL_SHORT: return b.getShort(at);
                case GL10.GL_UNSIGNED_BYTE: return (b.get(at) & 0xff) / 255f;
                default: return b.get(at);
            }
        }
        int el = stride / bytes(p.type);
        int at = p.buffer.position() + i * el + k;
        if (p.buffer instanceof FloatBuffer) return ((FloatBuffer) p.buffer).get(at);
        if (p.buffer instanceof ShortBuffer) return ((ShortBuffer) p.buffer).get(at);
        return ((IntBuffer) p.buffer).get(at) / 65536f;
    }

    private int index(Object indices, int type, int i) {
        if (indices instanceof Integer) {
            ByteBuffer b = fBuffers.get(fElementBuffer);
            int at = (Integer) indices + i * bytes(type);
            return type == GL10.GL_UNSIGNED_SHORT ? b.getShort(at) & 0xffff : b.get(at) & 0xff;
        }
        Buffer b = (Buffer) indices;
        if (b instanceof ShortBuffer) return ((ShortBuffer) b).get(b.position() + i) & 0xffff;
        if (b instanceof IntBuffer) return ((IntBuffer) b).get(b.position() + i);
        ByteBuffer bb = ((ByteBuffer) b).duplicate().order(ByteOrder.nativeOrder());
        return type == GL10.GL_UNSIGNED_SHORT ? bb.getShort(b.position() + i * 2) & 0xffff : bb.get(b.position() + i) & 0xff;
    }

    /** glDrawArrays from first (type 0), or glDrawElements with indices of that type. */
    private void draw(int mode, int first, Object indices, int type, int count) {
        Draw d = new Draw();
        d.by = caller();
        d.mode = mode;
        d.vertices = count;
        d.texture = fTexturing ? fBoundTexture : 0;
        d.triangles = mode == GL10.GL_TRIANGLES ? count / 3 : mode == GL10.GL_TRIANGLE_STRIP || mode == GL10.GL_TRIANGLE_FAN ? Math.max(0, count - 2) : 0;
        if (fVertexArray) {
            try {
                project(d, mode, first, indices, type, count);
            } catch (RuntimeException e) {
                d.by += " (vertices out of range: " + e + ")";
            }
        }
        fFrame.add(d);
        List<Draw> drawn = fDrawn.get(fFramebuffer);
        if (drawn == null) {
            drawn = new ArrayList<Draw>();
            fDrawn.put(fFramebuffer, drawn);
        }
        drawn.add(d);
        if (fFramebuffer == 0) {
            fScreen = drawn;
        }
    }

    /** Transforms the drawn vertices through modelview, projection and viewport into window pixels. */
    private void project(Draw d, int mode, int first, Object indices, int type, int count) {
        float[] pmv = mul(fStacks.get(GL10.GL_PROJECTION).peek(), fStacks.get(GL10.GL_MODELVIEW).peek());
        float[] xy = new float[count * 2];
        int[] rgba = new int[count];
        boolean[] behind = new boolean[count];
        float[] v = new float[4];
        float[] c = new float[4];
        for (int i = 0; i < count; i++) {
            int at = type == 0 ? first + i : index(indices, type, i);
            for (int k = 0; k < 4; k++) {
                v[k] = k < fVertex.size ? component(fVertex, at, k) : k == 3 ? 1 : 0;
            }
            android.opengl.Matrix.multiplyMV(c, 0, pmv, 0, v, 0);
            // Unlike GL, nothing is clipped. A vertex at w <= 0 still gets a window position,
            // taken with w = 1 when w is 0, but is left out of the bounding box used for picking
            // and painting.
            behind[i] = c[3] <= 0;
            float w = c[3] == 0 ? 1 : c[3];
            xy[i * 2] = fViewport[0] + (c[0] / w + 1) / 2 * fViewport[2];
            float wy = fViewport[1] + (c[1] / w + 1) / 2 * fViewport[3];
            xy[i * 2 + 1] = fFramebuffer == 0 ? fHeight - wy : wy;
            rgba[i] = fColorArray ? argb(component(fColors, at, 0), component(fColors, at, 1), component(fColors, at, 2),
                    fColors.size > 3 ? component(fColors, at, 3) : 1) : argb(fColor[0], fColor[1], fColor[2], fColor[3]);
            if (d.texture != 0 && fTexCoordArray) {
                float[] uv = { component(fTexCoords, at, 0), component(fTexCoords, at, 1), 0, 1 };
                android.opengl.Matrix.multiplyMV(c, 0, fStacks.get(GL10.GL_TEXTURE).peek(), 0, uv, 0);
                if (d.uv == null) {
                    d.uv = new RectF(c[0], c[1], c[0], c[1]);
                }
                d.uv.union(c[0], c[1]);
            }
        }
        List<Integer> order = new ArrayList<Integer>();
        if (mode == GL10.GL_TRIANGLES) {
            for (int i = 0; i < count - count % 3; i++) order.add(i);
        } else if (mode == GL10.GL_TRIANGLE_STRIP) {
            for (int i = 0; i + 2 < count; i++) {
                order.add(i);
                order.add(i + 1);
                order.add(i + 2);
            }
        } else if (mode == GL10.GL_TRIANGLE_FAN) {
            for (int i = 1; i + 1 < count; i++) {
                order.add(0);
                order.add(i);
                order.add(i + 1);
            }
        } else {
            for (int i = 0; i < count; i++) order.add(i);
        }
        d.xy = new float[order.size() * 2];
        d.colors = new int[order.size()];
        RectF box = null;
        for (int j = 0; j < order.size(); j++) {
            int i = order.get(j);
            d.xy[j * 2] = xy[i * 2];
            d.xy[j * 2 + 1] = xy[i * 2 + 1];
            d.colors[j] = rgba[i];
            if (!behind[i]) {
                if (box == null) {
                    box = new RectF(xy[i * 2], xy[i * 2 + 1], xy[i * 2], xy[i * 2 + 1]);
                }
                box.union(xy[i * 2], xy[i * 2 + 1]);
            }
        }
        d.box = box;
    }

    private static int argb(float r, float g, float b, float a) {
        return Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
    }

    /** The app's method that drew, under the map view's step that called it. */
    private static String caller() {
        String inner = null;
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            String c = e.getClassName();
            if (c.startsWith("com.naver.") || c.startsWith("com.selvomex.")) {
                String name = c.substring(c.lastIndexOf('.') + 1) + "." + e.getMethodName();
                if (c.endsWith(".GLMapView")) {
                    return inner == null ? e.getMethodName() : e.getMethodName() + " > " + inner;
                }
                if (inner == null) {
                    inner = name;
                }
            }
        }
        return inner == null ? "?" : inner;
    }

    /** Pixels of the framebuffer bound: the colour of the last triangle drawn over each, else the clear colour. */
    private void readPixels(int x, int y, int w, int h, Buffer out) {
        fReads++;
        List<Draw> drawn = fDrawn.get(fFramebuffer);
        ByteBuffer b = out instanceof ByteBuffer ? (ByteBuffer) out : null;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                float px = x + i + 0.5f;
                float py = fFramebuffer == 0 ? fHeight - (y + j + 0.5f) : y + j + 0.5f;
                int color = argb(fClearColor[0], fClearColor[1], fClearColor[2], fClearColor[3]);
                for (int k = drawn == null ? -1 : drawn.size() - 1; k >= 0; k--) {
                    int hit = hit(drawn.get(k), px, py);
                    if (hit >= 0) {
                        color = drawn.get(k).colors[hit];
                        break;
                    }
                }
                int at = (j * w + i) * 4;
                if (b != null) {
                    b.put(b.position() + at, (byte) (color >> 16));
                    b.put(b.position() + at + 1, (byte) (color >> 8));
                    b.put(b.position() + at + 2, (byte) color);
                    b.put(b.position() + at + 3, (byte) (color >>> 24));
                } else if (out instanceof IntBuffer) {
                    IntBuffer ib = (IntBuffer) out;
                    ib.put(ib.position() + j * w + i, (color & 0xff00ff00) | (color >> 16 & 0xff) | (color & 0xff) << 16);
                }
            }
        }
    }

    /** The first vertex of the triangle of d over the point, or -1. */
    private static int hit(Draw d, float px, float py) {
        if (d.triangles == 0 || d.box == null || !d.box.contains(px, py)) {
            return -1;
        }
        for (int t = 0; t + 2 < d.colors.length; t += 3) {
            float[] p = d.xy;
            float d1 = side(px, py, p[t * 2], p[t * 2 + 1], p[t * 2 + 2], p[t * 2 + 3]);
            float d2 = side(px, py, p[t * 2 + 2], p[t * 2 + 3], p[t * 2 + 4], p[t * 2 + 5]);
            float d3 = side(px, py, p[t * 2 + 4], p[t * 2 + 5], p[t * 2], p[t * 2 + 1]);
            boolean neg = d1 < 0 || d2 < 0 || d3 < 0;
            boolean pos = d1 > 0 || d2 > 0 || d3 > 0;
            if (!(neg && pos)) {
                return t;
            }
        }
        return -1;
    }

    private static float side(float px, float py, float ax, float ay, float bx, float by) {
        return (px - bx) * (ay - by) - (ax - bx) * (py - by);
    }

    /** What the last frame drew on the screen, grouped by who drew it. */
    String summary() {
        Map<String, int[]> groups = new LinkedHashMap<String, int[]>();
        for (Draw d : fFrame) {
            String key = d.by + (d.texture != 0 ? " (textured)" : "");
            int[] g = groups.get(key);
            if (g == null) {
                g = new int[4];
                groups.put(key, g);
            }
            g[0]++;
            g[1] += d.triangles;
            g[2] += d.triangles == 0 ? d.vertices : 0;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, int[]> e : groups.entrySet()) {
            int[] g = e.getValue();
            sb.append("  ").append(e.getKey()).append(": ").append(g[0]).append(" draws, ").append(g[1]).append(" triangles");
            if (g[2] > 0) {
                sb.append(", ").append(g[2]).append(" line/point vertices");
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    String report(View view) {
        StringBuilder sb = new StringBuilder();
        sb.append("frame ").append(fFrames).append(", ").append(view.getWidth()).append('x').append(view.getHeight())
                .append(": ").append(fCalls).append(" GL calls, clear colour ")
                .append(String.format("#%08x", argb(fClearColor[0], fClearColor[1], fClearColor[2], fClearColor[3])));
        Object sectors = field(view, "fRenderableSectors");
        if (sectors instanceof Collection) {
            sb.append(", ").append(((Collection<?>) sectors).size()).append(" sectors drawn");
        }
        Object loading = call(view, "hasLoadingSector");
        if (loading != null) {
            sb.append(Boolean.TRUE.equals(loading) ? ", sectors still loading" : "");
        }
        if (fReads > 0) {
            sb.append(", ").append(fReads).append(" pixel reads (pick)");
        }
        sb.append('\n').append(summary());
        sb.append("  textures held: ").append(fTextures.size()).append('\n');
        Map<Integer, String> names = names(view);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int shown = 0;
        for (Draw d : fFrame) {
            if (d.texture == 0 || d.box == null || d.triangles == 0 || !d.by.startsWith("drawFloating")) {
                continue;
            }
            boolean on = d.box.right > 0 && d.box.bottom > 0 && d.box.left < view.getWidth() && d.box.top < view.getHeight();
            if (!on) {
                continue;
            }
            if (shown++ < 40) {
                Bitmap bm = fTextures.get(d.texture);
                String name = names.get(d.texture);
                sb.append("  placed ").append(d.by.substring(d.by.indexOf('>') + 1).trim())
                        .append(name != null ? " \"" + name + "\"" : "")
                        .append(bm != null ? " " + bm.getWidth() + "x" + bm.getHeight() : "")
                        .append(" @").append(at[0] + Math.round(d.box.centerX())).append(',').append(at[1] + Math.round(d.box.centerY()))
                        .append('\n');
            }
        }
        if (shown > 40) {
            sb.append("  ... ").append(shown - 40).append(" more placed\n");
        }
        return sb.toString();
    }

    private static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    private static Object call(Object o, String name) {
        try {
            Method m = o.getClass().getMethod(name);
            return m.invoke(o);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Texture names of the floating renderables (labels, markers) reachable from the map view, to
     * the name of the feature each shows, found by walking the view's own objects.
     */
    private static Map<Integer, String> names(View view) {
        Map<Integer, String> names = new HashMap<Integer, String>();
        Set<Object> seen = java.util.Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        Deque<Object> todo = new ArrayDeque<Object>();
        todo.add(view);
        while (!todo.isEmpty() && seen.size() < 200000) {
            Object o = todo.poll();
            if (o == null || !seen.add(o)) {
                continue;
            }
            if (o instanceof Collection) {
                todo.addAll(new ArrayList<Object>((Collection<?>) o));
                continue;
            }
            if (o instanceof Map) {
                todo.addAll(new ArrayList<Object>(((Map<?, ?>) o).values()));
                continue;
            }
            if (o.getClass().isArray()) {
                if (!o.getClass().getComponentType().isPrimitive()) {
                    for (int i = 0; i < Array.getLength(o); i++) {
                        todo.add(Array.get(o, i));
                    }
                }
                continue;
            }
            String cn = o.getClass().getName();
            if (o != view && !cn.startsWith("com.naver.map.gl") && !cn.startsWith("com.naver.sally.gl")
                    && !cn.startsWith("android.support.v4.util.LruCache")) {
                continue;
            }
            String title = cn.contains(".floating.") || cn.startsWith("com.naver.sally.gl") ? title(call(o, "getFeature")) : null;
            for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
                        continue;
                    }
                    try {
                        f.setAccessible(true);
                        Object v = f.get(o);
                        if (title != null && v != null && v.getClass().getName().endsWith("GLTexture")) {
                            Object ids = field(v, "fTextureNames");
                            if (ids instanceof int[]) {
                                names.put(((int[]) ids)[0], title);
                            }
                        }
                        todo.add(v);
                    } catch (Exception e) {
                        // not readable: skipped
                    }
                }
            }
        }
        return names;
    }

    /** A feature's display name: its name in the display language, else its title or number. */
    private static String title(Object feature) {
        if (feature == null) {
            return null;
        }
        Object keys = call(feature, "getProperyNames");
        if (!(keys instanceof Collection)) {
            return null;
        }
        String best = null;
        String own = "nmdp_" + java.util.Locale.getDefault().toLanguageTag();
        for (Object k : (Collection<?>) keys) {
            String key = String.valueOf(k);
            if (key.equals(own) || best == null && (key.startsWith("nmdp") || key.equals("title") || key.equals("name") || key.equals("local_num"))) {
                try {
                    Method m = feature.getClass().getMethod("getString", String.class, String.class);
                    Object v = m.invoke(feature, key, null);
                    if (v != null) {
                        best = String.valueOf(v);
                    }
                } catch (Exception e) {
                    return best;
                }
            }
        }
        return best;
    }

    /** Paints the last screen frame: flat triangles in draw order, textured quads with their bitmaps. */
    void paint(Canvas canvas) {
        canvas.drawColor(argb(fClearColor[0], fClearColor[1], fClearColor[2], 1));
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        for (Draw d : new ArrayList<Draw>(fScreen)) {
            if (d.box == null) {
                continue;
            }
            Bitmap bm = d.texture != 0 ? fTextures.get(d.texture) : null;
            if (bm != null && d.triangles <= 2) {
                Rect part = d.uv == null ? null : new Rect(Math.round(d.uv.left * bm.getWidth()), Math.round(d.uv.top * bm.getHeight()),
                        Math.round(d.uv.right * bm.getWidth()), Math.round(d.uv.bottom * bm.getHeight()));
                canvas.drawBitmap(bm, part, d.box, paint);
                continue;
            }
            if (d.triangles == 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                paint.setColor(d.colors.length > 0 ? d.colors[0] : 0xff000000);
                Path p = new Path();
                for (int i = 0; i < d.colors.length; i++) {
                    if (i == 0) p.moveTo(d.xy[0], d.xy[1]);
                    else p.lineTo(d.xy[i * 2], d.xy[i * 2 + 1]);
                }
                canvas.drawPath(p, paint);
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            for (int t = 0; t + 2 < d.colors.length; t += 3) {
                Path p = new Path();
                p.moveTo(d.xy[t * 2], d.xy[t * 2 + 1]);
                p.lineTo(d.xy[t * 2 + 2], d.xy[t * 2 + 3]);
                p.lineTo(d.xy[t * 2 + 4], d.xy[t * 2 + 5]);
                p.close();
                paint.setColor(d.colors[t]);
                canvas.drawPath(p, paint);
            }
        }
    }
}
