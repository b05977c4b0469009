/*
 * Holds the process-wide rendering context: display metrics and size read from the Android
 * Context, a URI-keyed bitmap cache and loader, a two-thread sector loading pool, a counter of
 * sectors in flight, and the EGL config chooser. initContext must run once before getInstance, and
 * each throws otherwise. Images flow from acceptRasterData through getImage into
 * resolveRasterData, which picks a source by URI scheme, and the result is cached under that URI.
 */
package com.naver.map.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.util.LruCache;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.data.DataProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.media.opengl.glu.GLU;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.apache.commons.codec.binary.Base64;

public class GLContext implements GLSurfaceView.EGLConfigChooser
{
    private static GLContext sInstance;
    /**
     * Decoded bitmaps keyed by URI, shared by both decoding getImage overloads. The drawable:/
     * keys from getImage(int) live alongside the others.
     */
    private final LruCache<URI, Bitmap> fImageCaches = new LruCache<URI, Bitmap>(100);
    private DataProvider fDataProvider = new DataProvider();
    private DisplayMetrics fMetrics = new DisplayMetrics();
    private Context fContext;
    private float fContextScaledDensity;
    private boolean fUsesCoverageAa;
    private LinkedBlockingQueue<Runnable> fSectorLoadingQueue;
    private ThreadPoolExecutor fSectorLoadingThreadPool;
    private boolean fRenderingLink;
    private int fDisplayWidth;
    private int fDisplayHeight;
    private GLUserStyle fUserStyle = new GLUserStyle();
    /**
     * Bitmaps registered by the caller for URIs whose scheme is local. resolveRasterData returns
     * them as is, and getImage then also caches them under the same URI.
     */
    private final Map<URI, Bitmap> fLocalResources = new HashMap<URI, Bitmap>();
    /**
     * Counts sectors currently loading. startLoading and endLoading must be called in pairs, or
     * hasLoadingSector reports the wrong state.
     */
    private AtomicInteger fLoadingCount = new AtomicInteger();
    private boolean fShowingGoogleMap = false;

    public void registerLocalResources(URI uri, Bitmap image)
    {
        fLocalResources.put(uri, image);
    }

    public Bitmap getLocalResources(URI uri)
    {
        return fLocalResources.get(uri);
    }

    private GLContext(Context context)
    {
        super();

        fContext = context;
        fMetrics = context.getResources().getDisplayMetrics();
        fContextScaledDensity = fMetrics.scaledDensity;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        fDisplayWidth = display.getWidth();
        fDisplayHeight = display.getHeight();

        new GLU();

        ThreadFactory threadFactory = new ThreadFactory()
        {
            private int fIndex = 0;

            @Override
            public Thread newThread(Runnable r)
            {
                return new GLSectorLoadingThread(r, fIndex++);
            }
        };

        fSectorLoadingQueue = new LinkedBlockingQueue<Runnable>(20);
        // Two fixed workers share a queue bounded at 20. With both workers busy and 20 tasks
        // waiting, the next execute is rejected, which under the executor's default policy throws
        // RejectedExecutionException.
        fSectorLoadingThreadPool = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, fSectorLoadingQueue);
        fSectorLoadingThreadPool.setThreadFactory(threadFactory);

        fUserStyle.updateMapConfig(fContext);
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        return chooseMultiSampleConfig(egl, display);
    }

    public static GLContext getInstance()
    {
        if (sInstance == null)
        {
            throw new RuntimeException();
        }
        return sInstance;
    }

    /**
     * Drops every queued GLSectorLoadingTask that no worker has started and resets its sector's
     * loading flag to false. Tasks already running are untouched, and other Runnables stay queued.
     */
    public void purgeSectorQueue()
    {
        synchronized (fSectorLoadingQueue)
        {
            Iterator<Runnable> iterator = fSectorLoadingQueue.iterator();
            while (iterator.hasNext())
            {
                Runnable runnable = iterator.next();
                if (runnable == null)
                {
                    iterator.remove();
                }
                if (runnable instanceof GLSectorLoadingTask)
                {
                    GLSectorLoadingTask task = (GLSectorLoadingTask) runnable;
                    task.getSector().setLoading(false);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Scratch array shared by chooseMultiSampleConfig and findConfigAttrib. It is allocated in
     * chooseMultiSampleConfig, so findConfigAttrib must only run after that.
     */
    private int[] fValue;

    private EGLConfig chooseMultiSampleConfig(EGL10 egl, EGLDisplay display)
    {
        EGLConfig config = null;
        fValue = new int[1];

        // An attribute list holding only the terminator puts no constraint on the configs, so
        // every config of the display is listed.
        int[] configSpec = new int[] { EGL10.EGL_NONE };

        // The first call passes no array and only writes the config count into fValue[0]. The
        // second call then fills an array of that size.
        if (!egl.eglChooseConfig(display, configSpec, null, 0, fValue))
        {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        int numConfigs = fValue[0];
        EGLConfig[] configs = new EGLConfig[numConfigs];

        if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, fValue))
        {
            throw new IllegalArgumentException("data eglChooseConfig failed");
        }

        int index = -1;
        // look for a multisampled config with 8-bit red and a green channel
        for (int i = 0; i < configs.length; ++i)
        {
            // Takes the first config with one sample buffer, 8-bit red and nonzero green. For
            // example, red 8 and green 8 with sample buffers 1 is taken, while red 5 is skipped. A
            // failed attribute query yields 0, which excludes the config.
            if (findConfigAttrib(egl, display, configs[i], EGL10.EGL_SAMPLE_BUFFERS, 0) == 1
                    && findConfigAttrib(egl, display, configs[i], EGL10.EGL_RED_SIZE, 0) == 8
                    && findConfigAttrib(egl, display, configs[i], EGL10.EGL_GREEN_SIZE, 0) != 0)
            {
                index = i;
                break;
            }
        }

        if (index == -1)
        {
            // if we didn't find one then take the first one
            index = 0;
        }

        // With zero configs, config stays null and the next check throws.
        config = configs.length > 0 ? configs[index] : null;

        if (config == null)
        {
            throw new IllegalArgumentException("No config chosen");
        }

        return config;
    }

    private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int dflt)
    {
        if (egl.eglGetConfigAttrib(display, config, attribute, fValue))
        {
            return fValue[0];
        }

        return dflt;
    }

    public boolean usesCoverageAa()
    {
        return fUsesCoverageAa;
    }

    public DataProvider getDataProvider()
    {
        return fDataProvider;
    }

    /**
     * Decodes the drawable resource on the first request and serves later requests from the cache,
     * keyed as drawable:/ followed by the id.
     */
    public Bitmap getImage(int resId)
    {
        URI uri = URI.create(String.valueOf("drawable:/" + resId));

        Bitmap rd = fImageCaches.get(uri);

        if (rd == null)
        {
            rd = BitmapFactory.decodeResource(fContext.getResources(), resId);
            fImageCaches.put(uri, rd);
        }

        return rd;
    }

    /**
     * Only consults the cache and never decodes, so it returns null for a URI that no other
     * overload has loaded yet.
     */
    public Bitmap getImage(URI uri)
    {
        return fImageCaches.get(uri);
    }

    /**
     * On a cache miss, resolves the bitmap from its source and stores it, so each URI is decoded
     * once while it stays cached.
     */
    public Bitmap getImage(URI uri, byte[] inlineContents)
    {
        Bitmap rd = fImageCaches.get(uri);

        if (rd == null)
        {
            rd = resolveRasterData(uri, inlineContents);
            fImageCaches.put(uri, rd);
        }

        return rd;
    }

    public Bitmap resolveRasterData(URI uri, byte[] inlineContents)
    {
        Bitmap rd = null;

        String scheme = uri.getScheme().toLowerCase();

        boolean local = "local".equals(scheme);

        if (local)
        {
            rd = fLocalResources.get(uri);
        }
        else
        {
            boolean resource = "resource".equals(scheme);
            boolean chunk = "chunk".equals(scheme);

            InputStream is = null;

            try
            {
                // The chunk scheme reads a file under the chunk data resource directory, and the
                // resource scheme reads from the class path. The inline scheme wraps the given
                // bytes. Any other scheme, including inline without contents, is opened as a URL
                // with 3000 ms connect and 5000 ms read timeouts.
                if (chunk)
                {
                    is = new FileInputStream(new File(ChunkDataManager.getInstance().getResourceDir(), uri.getPath()));
                }
                else if (resource)
                {
                    is = getClass().getClassLoader().getResourceAsStream(uri.getPath());
                }
                else if ("inline".equals(scheme) && inlineContents != null)
                {
                    is = new ByteArrayInputStream(inlineContents);
                }
                else
                {
                    URLConnection conn = uri.toURL().openConnection();

                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(5000);

                    is = conn.getInputStream();
                }
                rd = BitmapFactory.decodeStream(is);
            }
            catch (Throwable e)
            {
                // Any thrown failure, such as a timeout or a missing file, is logged with the URI
                // and rethrown wrapped in RuntimeException.
                Log.e("SALLY", uri.toString());
                throw new RuntimeException(e);
            }
            finally
            {
                // Close errors are ignored, including the exception raised when no stream was
                // opened.
                try
                {
                    is.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        return rd;
    }

    /**
     * Returns defaultValue when fromUri is null or evaluates to null. Otherwise both expressions
     * are evaluated against the feature and passed to getImage, so a cached URI skips image
     * decoding, though the inline base64 text is still decoded. A malformed URI string makes
     * URI.create throw.
     */
    public Bitmap acceptRasterData(Expression fromUri, Expression fromInline, Feature feature, Bitmap defaultValue)
    {
        Bitmap rasterData = defaultValue;

        if (fromUri != null)
        {
            Object uriElement = fromUri.evaluate(feature);

            if (uriElement != null)
            {
                Object inlineContentsElement = null;

                if (fromInline != null)
                {
                    inlineContentsElement = fromInline.evaluate(feature);
                }

                byte[] inlineContents = null;

                if (inlineContentsElement != null)
                {
                    try
                    {
                        // The evaluated value is converted to text and base64-decoded from its
                        // UTF-8 bytes.
                        inlineContents = Base64.decodeBase64(inlineContentsElement.toString().getBytes("utf-8"));
                    }
                    catch (UnsupportedEncodingException e)
                    {
                    }
                }

                URI uri = URI.create(uriElement.toString());
                rasterData = getImage(uri, inlineContents);
            }
        }

        return rasterData;
    }

    /**
     * Must be called exactly once, before any getInstance call; a second call throws.
     */
    public static void initContext(Context context)
    {
        if (sInstance != null)
        {
            throw new RuntimeException();
        }

        sInstance = new GLContext(context);
    }

    public Context getContext()
    {
        return fContext;
    }

    public float getDensity()
    {
        return fMetrics.density;
    }

    public float getContextScaledDensity()
    {
        return fContextScaledDensity;
    }

    public GLUserStyle getUserStyle()
    {
        return fUserStyle;
    }

    /**
     * Multiplies by density: for example, 10 at density 2.0 gives 20.0.
     */
    public float toDP(int pixel)
    {
        return pixel * getDensity();
    }

    public DisplayMetrics getDisplayMetrics()
    {
        return fMetrics;
    }

    public int getDisplayWidth()
    {
        return fDisplayWidth;
    }

    public int getDisplayHeight()
    {
        return fDisplayHeight;
    }

    public void startLoading()
    {
        fLoadingCount.incrementAndGet();
    }

    public void endLoading()
    {
        fLoadingCount.decrementAndGet();
    }

    public boolean hasLoadingSector()
    {
        return (fLoadingCount.get() > 0);
    }

    public boolean isRenderingLink()
    {
        return fRenderingLink;
    }

    public void setRenderingLink(boolean b)
    {
        fRenderingLink = b;
    }

    public void execute(Runnable runnable)
    {
        fSectorLoadingThreadPool.execute(runnable);
    }

    public boolean isShowingGoogleMap()
    {
        return fShowingGoogleMap;
    }

    public void setShowingGoogleMap(boolean showingGoogleMap)
    {
        fShowingGoogleMap = showingGoogleMap;
    }
}
