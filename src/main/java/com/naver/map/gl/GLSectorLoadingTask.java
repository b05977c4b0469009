/*
 * Loads one map sector on a sector-loading thread and hands the result to the GL thread. run
 * checks that the sector still intersects the view, sets the sector-to-pixel scale and the
 * sector's width in meters in init, then walks the surface's layers. Tiled image layers paint into
 * a pooled surface bitmap, and feature layers turn each feature's matching rules into surface
 * renderables, which draw onto that bitmap, and floating renderables, which are shared through the
 * renderable cache. complete then runs on the GL thread to upload the textures and mark the sector
 * loaded. While features are iterated, the task also serves as the renderers' loading context and
 * unit converter, answering for whichever feature setFeature last selected.
 */
package com.naver.map.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;

import com.naver.map.gl.floating.GLFloatingGroup;
import com.naver.map.gl.floating.GLFloatingRenderable;
import com.naver.map.gl.surface.GLSurfaceRenderable;
import com.naver.map.nml.NMLMap;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.feature.FeatureIterator;
import com.naver.maroon.filter.Filter;
import com.naver.maroon.nml.NMLSurface;
import com.naver.maroon.nml.layer.NMLFeatureLayer;
import com.naver.maroon.nml.layer.NMLGroupLayer;
import com.naver.maroon.nml.layer.NMLLayer;
import com.naver.maroon.nml.layer.NMLTiledImageLayer;
import com.naver.maroon.nml.layer.NMLTiledLayer;
import com.naver.maroon.nml.style.NMLFeatureStyle;
import com.naver.maroon.nml.style.NMLFloatingSymbolizer;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.util.UnitOfMeasureSupport;
import com.naver.maroon.referencing.CRSHelper;
import com.naver.maroon.referencing.operation.ConcatenatedTransform;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.util.GeometryHelper;
import com.naver.sally.data.DataProvider;
import com.naver.sally.util.HttpHelper;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

/**
 * The task passes itself to renderers as both context and unit converter. Its per-feature fields
 * are overwritten for each feature, so the context getters only describe the feature currently
 * being rendered.
 */
public class GLSectorLoadingTask implements Runnable, GLSectorLoadingContext, UnitOfMeasureSupport {

    private final GLMapView fMapView;
    private final GLViewState fViewState;
    private GLContext fContext;
    private GLMapContext fMapContext;
    private GLSector fSector;
    private NMLMap fModel;
    private NMLSurface fSurface;
    private GLSectorLoadingThread fThread;
    private GLRenderableCache fRenderableCache;
    /**
     * Taken from the loading thread's pool the first time a tiled image layer is drawn. If no
     * tiled image layer draws, it stays null, fCanvas stays null, and no surface texture is
     * uploaded.
     */
    private Bitmap fSurfaceImage;
    private Canvas fCanvas;
    private Feature fFeature;
    /**
     * Product of the feature type name's hash and the feature's hash, computed in setFeature. It
     * is a factor in every renderable cache key.
     */
    private int fFeatureKey;
    private NMLFeatureLayer fNMLFeatureLayer;
    private List<GLSurfaceRenderable> fSurfaceRenderables = new ArrayList<GLSurfaceRenderable>();
    private List<GLFloatingRenderable> fFloatingRenderables = new ArrayList<GLFloatingRenderable>();
    /**
     * Incremented once for each feature layer that passes the enabled, level, style and link
     * checks. It is stamped on that layer's floating renderables as their layer order.
     */
    private int fOrder;
    private Path fSectorGeometryPath;
    private MathTransform fSurfaceToFeatureLayerTransform;
    private MathTransform fFeatureLayerToCartesianTransform;
    private MathTransform fSurfaceToCanvasMathTransform;
    private double fOriginX;
    private double fOriginY;
    /**
     * fOriginX and fOriginY are the top-left corner of the sector's bounding box. fScaleX and
     * fScaleY are surface units per pixel, set by init; Y is negative because bitmap rows grow
     * downward while map Y grows upward.
     */
    private double fScaleX = 1;
    private double fScaleY = 1;
    private double[] fCartesianPoint;
    private Geometry fCartesianGeometry;
    /**
     * Sector width in Mercator units, or in surface units when no transform to Mercator exists. It
     * is the basis of every meter/pixel conversion below.
     */
    private double fWidthInMeter;

    /**
     * The model and surface are read once here, so a later change of the view's model does not
     * reach this task.
     */
    public GLSectorLoadingTask(GLMapContext mapContext, GLSector sector) {
        fMapContext = mapContext;
        fMapView = mapContext.getMapView();
        fViewState = fMapContext.getViewState();
        fSector = sector;
        fModel = mapContext.getMapView().getModel();
        fSurface = fModel.getSurface();
    }

    @Override
    public void run() {
        try {
            fContext = GLContext.getInstance();
            // Every startLoading here is balanced by exactly one endLoading: on the early return,
            // in the catch, or in complete's finally block.
            fContext.startLoading();

            // A sector that has left the view is abandoned without being loaded, but its loading
            // flag is still cleared.
            if (!fMapContext.getMapView().intersects(fSector)) {
                fSector.setLoading(false);
                fContext.endLoading();
                return;
            }

            // This task must run on a GLSectorLoadingThread. Any other thread makes this cast
            // throw, and the catch below logs it, clears the loading flag and ends loading.
            fThread = (GLSectorLoadingThread) Thread.currentThread();
            // The renderable cache is shared with other loading tasks, which is why floating
            // renderables are built under its lock.
            fRenderableCache = fMapView.getRenderableCache();

            // init must come first because fCanvasTransform and the unit conversions read the
            // scale and meter width it sets. drawOutline comes last so the outline sits on top of
            // everything rendered.
            init();
            render();
            drawOutline();

            // Texture upload needs the GL thread, so the sector stays marked as loading until this
            // queued runnable has finished.
            fMapView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    complete(fMapView.getGL());
                }
            });
        }
        catch (Throwable e) {
            // Any exception or error aborts the load. The sector is left not loaded and not
            // loading, and endLoading is skipped only when the context was never obtained.
            Log.e("SALLY", "sector loading failed", e);
            fSector.setLoading(false);
            if (fContext != null)
                fContext.endLoading();
        }
    }

    /**
     * An early return (view paused or a failed upload) leaves the sector unloaded. The finally
     * block still clears the loading flag, ends loading and requests a repaint in every case.
     */
    private void complete(GL11 gl) {
        try {
            if (fMapView.isPaused()) {
                Log.d("SALLY", "purgeSector - paused");
                return;
            }

            // texture
            if (fSurfaceImage != null) {
                GLTexture texture = fMapView.newTexture(fSurfaceImage);
                if (!texture.upload(gl)) {
                    Log.d("SALLY", "purgeSector - surfaceImage");
                    return;
                }

                fSector.setSurfaceTexture(texture);
            }

            // floating
            if (fFloatingRenderables != null) {
                // One failed floating upload aborts the whole sector, so setLoaded is reached only
                // when every texture uploaded.
                for (GLFloatingRenderable floatingRenderable : fFloatingRenderables) {
                    if (!floatingRenderable.uploadTexture(gl)) {
                        Log.d("SALLY", "purgeSector - floatingRenderable");
                        return;
                    }
                }
            }

            fSector.setFloatingRederers(fFloatingRenderables);
            fSector.setLoaded(true);

            if (fSurfaceImage != null) {
                // The surface bitmap goes back to the thread pool only after its texture uploaded;
                // on an early return it is not restored here.
                fThread.restoreSurfaceImage(fSurfaceImage);
            }
        }
        finally {
            fSector.setLoading(false);
            fContext.endLoading();
            fMapContext.repaint();
        }
    }

    /**
     * The list is cleared so that the floating renderables of an earlier run are not carried over.
     */
    private void init() {
        fFloatingRenderables.clear();

        // surface to canvas transform
        Envelope boundingBox = fSector.getBoundingBox();
        // Example: a bounding box 1000 units wide on a 256-pixel-wide image gives fScaleX = 1000 /
        // 256 ≈ 3.906 units per pixel.
        fScaleX = boundingBox.getWidth() / fSurface.getSurfaceImageWidth();
        fScaleY = -boundingBox.getHeight() / fSurface.getSurfaceImageHeight();
        fOriginX = boundingBox.getMinX();
        fOriginY = boundingBox.getMaxY();

        // surfaceSize on the meter
        MathTransform mt = CRSHelper.getMathTransform(fSurface.getCRS(), CRSHelper.MERCATOR);
        // The box is reprojected as a polygon and its envelope width taken. For example, a sector
        // spanning 2560 Mercator meters gives fWidthInMeter = 2560.
        if (mt != null) {
            Geometry g = GeometryHelper.toGeometry(boundingBox);
            g = GeometryHelper.transform(g, mt, false);
            Envelope meterBBox = g.getEnvelopeInternal();
            fWidthInMeter = meterBBox.getWidth();
        }
        else {
            fWidthInMeter = boundingBox.getWidth();
        }
    }

    private void render() throws Exception {
        // layers
        List<NMLLayer> layers = fSurface.getLayers();
        if (layers == null)
            return;

        // Layers are visited from last to first. Later canvas draws cover earlier ones, so the
        // layer at index 0 ends up on top; group layers repeat this order for their children.
        for (int i = layers.size() - 1; i >= 0; i--) {
            renderLayer(layers.get(i));
        }
    }

    private void renderLayer(NMLLayer layer) throws Exception {
        if (layer instanceof NMLGroupLayer) {
            renderGroupLayer((NMLGroupLayer) layer);
        }
        else if (layer instanceof NMLFeatureLayer) {
            renderFeatureLayer((NMLFeatureLayer) layer);
        }
        else if (layer instanceof NMLTiledImageLayer) {
            renderTiledImageLayer((NMLTiledImageLayer) layer);
        }
    }

    private void renderGroupLayer(NMLGroupLayer groupLayer) throws Exception {
        if (!groupLayer.isEnabled())
            return;

        int level = fSector.getLevel();
        // Levels are inclusive on both ends. A group outside its range hides all of its children,
        // whatever their own ranges are.
        if (level < groupLayer.getMinLevel() || level > groupLayer.getMaxLevel())
            return;

        List<NMLLayer> layers = groupLayer.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            renderLayer(layers.get(i));
        }
    }

    private void renderTiledImageLayer(NMLTiledImageLayer tiledImageLayer) {
        if (!tiledImageLayer.isEnabled())
            return;

        int level = fSector.getLevel();
        if (level < tiledImageLayer.getMinLevel() || level > tiledImageLayer.getMaxLevel())
            return;

        // set bitmap buffer
        String urlPattern = tiledImageLayer.getURLPattern();
        // The URI is built from the expanded pattern, so any placeholder left unreplaced goes into
        // the request unchanged.
        urlPattern = replaceURLPattern(urlPattern, fSector, tiledImageLayer);

        URI tileURI = URI.create(urlPattern);

        // The first tiled layer to draw borrows the surface bitmap and fills it with the model's
        // background color. Later tiled layers paint over it.
        if (fSurfaceImage == null) {
            fSurfaceImage = fThread.releaseSurfaceImage(fSurface.getSurfaceImageWidth(), fSurface.getSurfaceImageHeight());
            fSurfaceImage.eraseColor(fModel.getBGColor());

            fCanvas = new Canvas(fSurfaceImage);
        }

        // A local resource for the same URI is preferred over an HTTP fetch. It is stretched to
        // fill the whole surface image.
        Bitmap localImage = fContext.getLocalResources(tileURI);
        if (localImage != null) {
            Rect rect = fThread.getRect();
            rect.set(0, 0, fSurfaceImage.getWidth(), fSurfaceImage.getHeight());
            fCanvas.drawBitmap(localImage, null, rect, null);
        }
        else {
            // set the resource
            ByteBuffer bb = HttpHelper.read(tileURI, tiledImageLayer.isZipCompressedFormat());
            if (bb != null) {
                // set the bitmap factory
                if (tiledImageLayer.getContentType() == 0) {
                    byte[] array = bb.array();

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The decode reuses a pooled bitmap of the tile's size as its buffer. The
                    // decoded tile is then stretched over the full surface image.
                    opts.inBitmap = fThread.releaseSurfaceImage(tiledImageLayer.getTileWidth(), tiledImageLayer.getTileHeight());

                    Bitmap image = BitmapFactory.decodeByteArray(array, 0, array.length, opts);

                    if (image != null) {
                        Rect rect = fThread.getRect();
                        rect.set(0, 0, fSurfaceImage.getWidth(), fSurfaceImage.getHeight());
                        fCanvas.drawBitmap(image, null, rect, null);

                        // dimmed
                        int dimmedColor = tiledImageLayer.getDimmedColor();
                        // A nonzero ARGB dimmed color is filled over the whole surface rect, so it
                        // also tints layers painted before this one.
                        if (dimmedColor != 0) {
                            Paint paint = fThread.getPaint();
                            paint.setColor(dimmedColor);
                            paint.setStyle(Paint.Style.FILL);
                            fCanvas.drawRect(rect, paint);
                        }
                        fThread.restoreSurfaceImage(opts.inBitmap);
                    }
                }
            }
            else {
                // A missing tile from a base layer marks the sector's surface image as empty;
                // other layers just log the sector key.
                if (tiledImageLayer.isBaseLayer())
                    fSector.setEmptySurfaceImage(true);
                Log.d("SALLY", fSector.getKey().toString());
            }
        }
    }

    private void renderFeatureLayer(NMLFeatureLayer featureLayer) throws Exception {
        if (!featureLayer.isEnabled())
            return;

        int level = fSector.getLevel();
        if (level < featureLayer.getMinLevel() || level > featureLayer.getMaxLevel())
            return;

        // get styles
        NMLFeatureStyle style = featureLayer.getFeatureStyle();
        if (style == null)
            return;

        List<NMLRule> rules = style.getRules();
        if (rules == null || rules.size() == 0)
            return;

        // rendering link
        if (!GLContext.getInstance().isRenderingLink()) {
            if ("LINE".equals(featureLayer.getFeatureTypeName()))
                return;
        }

        // increase f_order
        fOrder++;

        fNMLFeatureLayer = featureLayer;

        // query features
        fSurfaceToCanvasMathTransform = fSurfaceToFeatureLayerTransform == null ?
                fCanvasTransform : new ConcatenatedTransform(fSurfaceToFeatureLayerTransform, fCanvasTransform);
        // The envelope is copied so that expanding it does not change the sector's own bounding
        // box.
        Envelope queryBoundingBox = new Envelope(fSector.getBoundingBox());

        if (fSurfaceToFeatureLayerTransform != null) {
            Geometry g = GeometryHelper.toGeometry(queryBoundingBox);
            g = GeometryHelper.transform(g, fSurfaceToFeatureLayerTransform, false);
            queryBoundingBox = g.getEnvelopeInternal();
        }
        // expandBy grows both axes by the same distance on each side. A 100 × 80 box becomes 140 ×
        // 120, so features just outside the sector, such as labels, are still fetched.
        queryBoundingBox.expandBy(queryBoundingBox.getWidth() * 0.2);

        List<GLFloatingRenderable> group = new ArrayList<GLFloatingRenderable>();

        FeatureIterator iter = null;
        try {
            DataProvider dataProvider = fContext.getDataProvider();
            iter = dataProvider.getFeatures(fModel.getComplexGroupId(), fViewState.getGroupZOrder(), featureLayer, queryBoundingBox);
            if (iter == null)
                return;

            List<NMLSymbolizer> floatingSymbolizers = new ArrayList<NMLSymbolizer>();

            // iterate features
            while (iter.hasNext()) {
                Feature feature = iter.next();
                // This must precede any renderer call, because acceptFeature and the context
                // getters read the current feature and its key.
                setFeature(feature);

                // apply styles
                boolean matched = false;
                // Rules are tried from last to first. A failing filter resets matched, so an else
                // rule applies when the rule just before it in this order failed. For example,
                // with R2 matching, R1 failing and R0 an else rule, R0 still applies.
                for (int i = rules.size() - 1; i >= 0; i--) {
                    NMLRule rule = rules.get(i);

                    // skip if it is disabled
                    if (!rule.isEnabled())
                        continue;

                    // zoom level check
                    if (level < rule.getMinLevel() || level > rule.getMaxLevel())
                        continue;

                    // filter check
                    if (!rule.isElseFilter() || matched) {
                        Filter filter = rule.getFilter();
                        if (filter != null && !filter.evaluate(feature)) {
                            matched = false;
                            continue;
                        }
                    }

                    // the rule has been applied
                    matched = true;

                    List<NMLSymbolizer> symbolizers = rule.getSymbolizers();
                    // A rule without symbolizers still counts as matched for the else rules after
                    // it.
                    if (symbolizers.isEmpty())
                        continue;

                    String pairedRuleTitle = null;

                    // Rules titled with the suffix "_2" and "_10" are paired. For example,
                    // "road_2" pairs with "road_10" and the reverse; any other title has no pair.
                    String title = rule.getTitle();
                    if (title.endsWith("_2")) {
                        pairedRuleTitle = title.substring(0, title.length() - 2) + "_10";
                    }
                    else if (title.endsWith("_10")) {
                        pairedRuleTitle = title.substring(0, title.length() - 3) + "_2";
                    }

                    // style
                    floatingSymbolizers.clear();

                    // Non-floating symbolizers become surface renderables at once. They are drawn
                    // only after the whole layer has been iterated.
                    for (int j = symbolizers.size() - 1; j >= 0; j--) {
                        NMLSymbolizer symbolizer = symbolizers.get(j);

                        if (!symbolizer.isEnabled())
                            continue;

                        if (symbolizer instanceof NMLFloatingSymbolizer) {
                            floatingSymbolizers.add(symbolizer);
                        }
                        else {
                            GLRenderable renderer = convertToGLRenderer(rule, symbolizer, feature);
                            if (renderer != null && renderer instanceof GLSurfaceRenderable)
                                fSurfaceRenderables.add((GLSurfaceRenderable) renderer);
                        }
                    }

                    // The key combines the view, the rule and the feature. The check is repeated
                    // under the cache lock so that two loading threads do not both build and store
                    // a renderable for the same key.
                    if (!floatingSymbolizers.isEmpty()) {
                        Integer renderableKey = createRenderableKey(fMapView, rule, fFeatureKey);
                        GLFloatingRenderable renderer = fRenderableCache.getCache(renderableKey);
                        if (renderer == null) {
                            synchronized (fRenderableCache) {
                                renderer = fRenderableCache.getCache(renderableKey);
                                if (renderer == null) {
                                    // Several floating symbolizers of one rule are combined into a
                                    // group. A single survivor is used on its own.
                                    if (floatingSymbolizers.size() > 1) {
                                        group.clear();
                                        for (NMLSymbolizer floatingSymbolizer : floatingSymbolizers) {
                                            GLFloatingRenderable tmp = (GLFloatingRenderable) convertToGLRenderer(rule, floatingSymbolizer, feature);
                                            if (tmp != null) {
                                                tmp.setKey(renderableKey);
                                                tmp.setFeature(fFeature);
                                                tmp.setGroupZOrder(fSector.getZOrder());
                                                group.add(tmp);
                                            }
                                        }

                                        // This continue moves on to the next rule, so nothing is
                                        // cached or added for this rule.
                                        if (group.isEmpty())
                                            continue;

                                        if (group.size() == 1) {
                                            renderer = group.get(0);
                                        }
                                        else {
                                            renderer = new GLFloatingGroup<GLFloatingRenderable>(group);
                                        }
                                    }
                                    else {
                                        renderer = (GLFloatingRenderable) convertToGLRenderer(rule, floatingSymbolizers.get(0), feature);
                                    }

                                    if (renderer != null) {
                                        renderer.setKey(renderableKey);
                                        renderer.setFeature(fFeature);
                                        renderer.setGroupZOrder(fSector.getZOrder());
                                        fRenderableCache.putCache(renderableKey, renderer);

                                        // An ellipsized renderable only records the paired key.
                                        // Otherwise the same renderable is also cached under the
                                        // paired rule's key.
                                        if (pairedRuleTitle != null) {
                                            Integer pariedKey = createPairedRenderableKey(fMapView, pairedRuleTitle, fFeatureKey);
                                            if (renderer.isEllipsized())
                                                renderer.setPairedKey(pariedKey);
                                            else
                                                fRenderableCache.putCache(pariedKey, renderer);
                                        }
                                    }
                                }
                            }
                        }
                        // Cached renderables, including ones built by other sectors, are stamped
                        // with this layer's order and added to this sector's list.
                        if (renderer != null) {
                            renderer.setLayerOrder(fOrder);
                            fFloatingRenderables.add(renderer);
                        }
                    }
                }
            }
            // The surface renderables collected for this layer draw onto the canvas in the order
            // they were collected, before the next layer starts.
            renderSurfaceRenderables();
        }
        finally {
            // The iterator is closed even on the early return taken when a rule produces nothing.
            if (iter != null)
                iter.close();
        }
    }

    /**
     * Keys are products of hash codes. int multiplication wraps on overflow, and a zero factor
     * makes the key zero.
     */
    private Integer createPairedRenderableKey(GLMapView mapView, String ruleId, int featureKey) {
        return mapView.hashCode() * ruleId.hashCode() * featureKey;
    }

    private Integer createRenderableKey(GLMapView mapView, NMLRule rule, int featureKey) {
        return mapView.hashCode() * rule.hashCode() * featureKey;
    }

    /**
     * The lazily computed path, point and geometry are reset so that the getters compute them
     * again for the new feature.
     */
    private void setFeature(Feature feature) {
        fFeature = feature;
        fFeatureKey = getFeatureKey(fNMLFeatureLayer, feature);
        fSectorGeometryPath = null;
        fCartesianPoint = null;
        fCartesianGeometry = null;

    }

    private void renderSurfaceRenderables() {
        for (GLSurfaceRenderable surfaceRenderable : fSurfaceRenderables) {
            surfaceRenderable.render(fMapContext, this);
        }
        fSurfaceRenderables.clear();
    }

    /**
     * GLBindings chooses a renderer class from the symbolizer's class and the feature. The class
     * is created through its no-argument constructor, and acceptFeature may still reject the
     * feature, in which case null is returned.
     */
    private GLRenderable convertToGLRenderer(NMLRule rule, NMLSymbolizer symbolizer, Feature feature) throws Exception {
        Class<?> rendererClass = GLBindings.getGLRenderer(symbolizer.getClass(), feature);
        if (rendererClass == null)
            return null;

        GLRenderable renderer = (GLRenderable) rendererClass.newInstance();
        if (renderer == null)
            return null;
        if (!renderer.acceptFeature(fMapContext, this, feature, rule, symbolizer))
            return null;

        // floating renderables of features without "local_num" are not pickable
        if (renderer instanceof GLFloatingRenderable) {
            // Floating renderables of features without a "local_num" value are made not pickable.
            String localNum = feature.getString("local_num", null);
            if (localNum == null)
                ((GLFloatingRenderable) renderer).setPickable(false);
        }

        return renderer;
    }

    private int getFeatureKey(NMLFeatureLayer featureLayer, Feature feature) {
        return featureLayer.getFeatureTypeName().hashCode() * feature.hashCode();
    }

    /**
     * Draws a 2-pixel red border around the surface image, only when a surface image exists and
     * the surface asks for sector outlines.
     */
    private void drawOutline() {
        if (fSurfaceImage != null) {
            if (!fSurface.isDrawSectorOutline())
                return;

            int w = fSurfaceImage.getWidth();
            int h = fSurfaceImage.getHeight();

            Paint p = fThread.getPaint();
            // reset clears any color or style left on the shared paint, for example by dimming.
            p.reset();
            p.setAntiAlias(true);
            p.setStrokeWidth(2f);
            p.setColor(Color.RED);

            Canvas c = new Canvas(fSurfaceImage);
            c.drawRect(0f, 0f, w, h, p);
        }
    }

    /**
     * In bounding-box mode, "$(bbox)" becomes "minX,minY,maxX,maxY". Otherwise "$(x)", "$(y)" and
     * "$(z)" are replaced by the sector's values.
     */
    private String replaceURLPattern(String pattern, GLSector glSector, NMLTiledLayer tiledLayer) {
        String result = null;

        if (tiledLayer.isMappingBoundingBox()) {
            Envelope bbox = glSector.getBoundingBox();

            StringBuffer sb = new StringBuffer();
            sb.append(bbox.getMinX()).append(",");
            sb.append(bbox.getMinY()).append(",");
            sb.append(bbox.getMaxX()).append(",");
            sb.append(bbox.getMaxY());

            result = pattern.replaceAll("\\$\\(bbox\\)", sb.toString());
        }
        else {
            result = pattern.replaceAll("\\$\\(x\\)", String.valueOf(fSector.getX()));
            result = result.replaceAll("\\$\\(y\\)", String.valueOf(fSector.getY()));

            // With reversed levels and max level 18, sector level 5 and offset 0, z = 13. Without
            // reversal, z = offset + level = 5.
            if (tiledLayer.isReverseLevel())
                result = result.replaceAll("\\$\\(z\\)", String.valueOf(tiledLayer.getMaxLevel() - glSector.getLevel() + tiledLayer.getLevelOffset()));
            else
                result = result.replaceAll("\\$\\(z\\)", String.valueOf(tiledLayer.getLevelOffset() + glSector.getLevel()));
        }

        return result;
    }

    @Override
    public Feature getFeature() {
        return fFeature;
    }

    @Override
    public int getFeatureKey() {
        return fFeatureKey;
    }

    @Override
    public Canvas getCanvas() {
        return fCanvas;
    }

    @Override
    public GLSectorLoadingThread getSectorLoadingThread() {
        return fThread;
    }

    /**
     * The feature's default geometry is converted to a canvas path with the transform set by
     * renderFeatureLayer. It is cached until the next setFeature.
     */
    @Override
    public Path getSectorGeometryPath() {
        if (fSectorGeometryPath == null) {
            Geometry geometry = fFeature.getDefaultGeometry();
            fSectorGeometryPath = GLHelper.toPath(geometry, fSurfaceToCanvasMathTransform, null);
        }
        return fSectorGeometryPath;
    }

    /**
     * The first coordinate is cloned before transforming, so the feature's geometry is not
     * changed, and z is always 0. Each caller gets its own copy of the cached array.
     */
    @Override
    public double[] getCartesianPoint() {
        if (fCartesianPoint == null) {
            Coordinate coord = (Coordinate) fFeature.getDefaultGeometry().getCoordinate().clone();
            if (fFeatureLayerToCartesianTransform != null)
                fFeatureLayerToCartesianTransform.transform(coord, coord);
            fCartesianPoint = new double[]{coord.x, coord.y, 0d};
        }
        return fCartesianPoint.clone();
    }

    /**
     * The geometry is cloned and transformed in place. geometryChanged drops the clone's cached
     * envelope. Unlike the point, the same cached instance is returned to every caller.
     */
    @Override
    public Geometry getCartesianGeometry() {
        if (fCartesianGeometry == null) {
            Geometry geo = (Geometry) fFeature.getDefaultGeometry().clone();
            Coordinate[] coords = geo.getCoordinates();
            if (fFeatureLayerToCartesianTransform != null)
                fFeatureLayerToCartesianTransform.transform(coords, coords);
            geo.geometryChanged();
            fCartesianGeometry = geo;
        }
        return fCartesianGeometry;
    }

    @Override
    public NMLFeatureLayer getFeatureLayer() {
        return fNMLFeatureLayer;
    }

    @Override
    public UnitOfMeasureSupport getUnitOfMeasureSupport() {
        return this;
    }

    @Override
    public float fromPixelToPixel(float value) {
        return value;
    }

    /**
     * 96 pixels per 72 points, so 12 pt becomes 16 px.
     */
    @Override
    public float fromPointToPixel(float value) {
        return 96f / 72 * value;
    }

    @Override
    public float fromCentiMeterToPixel(float value) {
        return fromMeterToPixel(value / 100);
    }

    /**
     * Meters per pixel is fWidthInMeter divided by the surface image width. With 2560 m across 256
     * px that is 10 m/px, so 50 m gives 5 px.
     */
    @Override
    public float fromMeterToPixel(float value) {
        return (float) (value / (fWidthInMeter / fSurface.getSurfaceImageWidth()));
    }

    @Override
    public float fromPixelToMeter(float value) {
        return (float) (value * (fWidthInMeter / fSurface.getSurfaceImageWidth()));
    }

    @Override
    public float fromPointToMeter(float value) {
        return fromPixelToMeter(96f / 72 * value);
    }

    @Override
    public float fromCentiMeterToMeter(float value) {
        return value / 100;
    }

    @Override
    public float fromMeterToMeter(float value) {
        return value;
    }

    @Override
    public GLSector getSector() {
        return fSector;
    }

    /**
     * Density-independent pixels are scaled by the context's display density. For example, 10 dp
     * at density 2 gives 20 px.
     */
    @Override
    public float fromDpToPixel(float value) {
        return value * fContext.getDensity();
    }

    @Override
    public float fromDpToMeter(float value) {
        return fromPixelToMeter(value * fContext.getDensity());
    }

    @Override
    public float fromSpToPixel(float value) {
        return value * fContext.getContextScaledDensity();
    }

    @Override
    public float fromSpToMeter(float value) {
        return fromPixelToMeter(value * fContext.getContextScaledDensity());
    }

    /**
     * Maps interleaved x,y surface coordinates to surface-bitmap pixels. size counts points, not
     * values. The origin and scale are read at call time, so init must have run first. Example:
     * origin (100, 200) with scales 2 and -2 maps (150, 180) to (25, 10).
     */
    private MathTransform fCanvasTransform = new MathTransform() {

        private static final long serialVersionUID = 1L;

        @Override
        public void transform(final double[] source, int sourceOffset, final double[] dest, int destOffset, final int size) {
            for (int i = 0; i < size; i++) {
                dest[destOffset++] = (source[sourceOffset++] - fOriginX) / fScaleX;
                dest[destOffset++] = (source[sourceOffset++] - fOriginY) / fScaleY;
            }
        }

        @Override
        public int getTargetDimensions() {
            return 2;
        }

        @Override
        public int getSourceDimensions() {
            return 2;
        }
    };
}
