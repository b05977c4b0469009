/*
 * Abstract map input handler that, on a long tap inside a zone, drops a pin with a three-button
 * balloon and turns taps on those buttons into LocalSearchModel results. The constructor builds
 * the pin and balloon once and joins them in a GLGroupControl, so both move and reorder together.
 * onLongTabConfirmed places the group at the tapped point. onPickedObjects passes picks to
 * onPicked, which matches the pick region and calls the subclass start/goal hooks or
 * ShareLocation. Subclasses supply the feature under a screen point, the start/goal handlers and
 * the model enrichment. onPickedObjects also narrows the map's picking filter to the local_num
 * values of the picked features.
 */
package com.naver.sally.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;

import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLInputHandler;
import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLMapView;
import com.naver.map.gl.GLPickListener;
import com.naver.map.gl.GLPickRegion;
import com.naver.map.gl.GLPickable;
import com.naver.map.gl.GLTexture;
import com.naver.map.gl.floating.GLFacingImage;
import com.naver.map.gl.floating.GLMarker;
import com.naver.map.model.Zone;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.Filter;
import com.naver.maroon.filter.Or;
import com.naver.maroon.util.SQLHelper;
import com.naver.sally.ga.GA;
import com.naver.sally.model.LocalSearchModels.Message.Result.LocalSearchModel;
import com.naver.sally.util.function.NameDpLocaleSingle;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import jp.linecorp.LINEMAPS.dev.R;

public abstract class GLDefaultInputHandler extends GLInputHandler implements GLPickListener {

    /**
     * Holds fLocationMark and fBubbleImage, so one setLocation or setZOrder call updates both. A
     * null location is what isLongTabMarkerVisible reports as not visible.
     */
    private GLGroupControl fLocationMarkGroup;
    private GLMarker fLocationMark;
    /**
     * Balloon marker textured with the three-button image. Its three pick regions split it
     * horizontally in proportion to the button widths.
     */
    private GLMarker fBubbleImage;
    private GLPickRegion fStartPickRegion;
    private GLPickRegion fGoalPickRegion;
    private GLPickRegion fSharePickRegion;
    /**
     * When false, the handler is not registered as a pick listener, onLongTabConfirmed returns
     * false, and onPickedObjects skips the balloon buttons.
     */
    private boolean fLongTab;
    /**
     * When false, onPickedObjects returns false without touching the picking filter or the marker.
     */
    private boolean fPOIPicking;

    public GLDefaultInputHandler(Context context, GLMapView mapView, boolean isLongTab, boolean isPOIPicking) {
        super(context, mapView);
        fLongTab = isLongTab;
        fPOIPicking = isPOIPicking;
        // Registers as a pick listener only in long-tap mode, but init() builds the pin and
        // balloon in both modes.
        if (fLongTab) {
            fMapView.addPickListener(this);
        }
        init();
    }

    /**
     * Builds the balloon bitmap, or reuses the one cached under local:/longtab/bubble, then
     * creates both markers, the pick regions and the group. It relies on fMapView having been set
     * by the super constructor.
     */
    private void init() {
        GLContext gc = GLContext.getInstance();

         /*
         * Load long-tap balloon
         */
        URI bubbleURI = URI.create("local:/longtab/bubble");
        // A null result means no bitmap is registered under this URI yet. The bitmap is then drawn
        // below and registered, so later handlers reuse it instead of redrawing.
        Bitmap bubbleImage = gc.getLocalResources(bubbleURI);
        Resources res = gc.getContext().getResources();

        String startText = res.getString(R.string.map_longpress_start);
        String goalText = res.getString(R.string.map_longpress_dest);
        String shareText = res.getString(R.string.map_longpress_share);
        float dp = gc.getDensity();
        Rect startBounds = new Rect();
        Rect goalBounds = new Rect();
        Rect shareBounds = new Rect();
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setTextSize(15 * dp);
        p.getTextBounds(startText, 0, startText.length(), startBounds);
        p.getTextBounds(goalText, 0, goalText.length(), goalBounds);
        p.getTextBounds(shareText, 0, shareText.length(), shareBounds);

        // Each button is its text width plus 30dp of padding, and the bubble width is their sum.
        // For example, at dp=2 with text widths of 60, 80 and 50px, the buttons are 120, 140 and
        // 110px and w=370.
        float startButtonWidth = startBounds.width() + 30 * dp;
        float goalButtonWidth = goalBounds.width() + 30 * dp;
        float shareButtonWidth = shareBounds.width() + 30 * dp;
        int w = (int) (startButtonWidth + goalButtonWidth + shareButtonWidth);
        int h = (int) (54 * dp);
        // The button area leaves out the bottom 8.5dp of the 54dp image. At dp=2, h=108 and
        // bubbleHeight=91.
        int bubbleHeight = (int) (h - 8.5 * dp);

        if (bubbleImage == null) {
            NinePatchDrawable left = (NinePatchDrawable) res.getDrawable(R.drawable.indoormap_map_bubble_bg_left);
            NinePatchDrawable right = (NinePatchDrawable) res.getDrawable(R.drawable.indoormap_map_bubble_bg_right);
            bubbleImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bubbleImage);
            left.setFilterBitmap(true);
            // The left and right nine-patch backgrounds each stretch over half of the bitmap
            // width.
            left.setBounds(0, 0, w / 2, h);
            left.draw(c);
            right.setBounds(w / 2, 0, w, h);
            right.draw(c);

            float barHeight = 18 * dp;
            // Separators are vertical lines (l equals r), 18dp tall and centred within
            // bubbleHeight. They sit at the start/goal and goal/share boundaries.
            float l = startButtonWidth;
            float t = (bubbleHeight - barHeight) / 2f;
            float r = l;
            float b = t + barHeight;
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(0.5f * dp);
            p.setColor(0xFFD7D7D7);
            c.drawLine(l, t, r, b, p);
            r = startButtonWidth + goalButtonWidth;
            l = r;
            c.drawLine(l, t, r, b, p);

            p.setStyle(Paint.Style.FILL);
            p.setTextSize(15 * dp);
            p.setColor(0xFF212834);

            // Each label is centred horizontally in its button. The y value subtracts bounds.top
            // because drawText takes a baseline, and it centres the glyph box within bubbleHeight.
            float x = (startButtonWidth - startBounds.width()) / 2f;
            float y = -startBounds.top + (bubbleHeight - startBounds.height()) / 2;
            c.drawText(startText, x, y, p);

            x = startButtonWidth + (goalButtonWidth - goalBounds.width()) / 2f;
            y = -goalBounds.top + (bubbleHeight - goalBounds.height()) / 2;
            c.drawText(goalText, x, y, p);

            x = (int) (startButtonWidth + goalButtonWidth + (shareButtonWidth - shareBounds.width()) / 2f);
            y = -shareBounds.top + (bubbleHeight - shareBounds.height()) / 2;
            c.drawText(shareText, x, y, p);

            gc.registerLocalResources(bubbleURI, bubbleImage);
        }

        GLTexture markTexture = fMapView.getTexture(R.drawable.indoormap_multi_pin_big);
        GLTexture bubbleTexture = fMapView.getTexture(bubbleURI);
        // The balloon gets a Y displacement of minus the pin height plus 3dp, which offsets it
        // from the shared anchor point by the pin's height.
        float disY = -(markTexture.getActualHeight() + gc.toDP(3));
        fLocationMark = new GLMarker();
        fLocationMark.setNormalTexture(markTexture);
        fLocationMark.setHighlightedTexture(markTexture);
        // Anchor (0.5, 1) puts each marker's bottom centre on the group location.
        fLocationMark.setAnchorX(0.5f);
        fLocationMark.setAnchorY(1);
        fBubbleImage = new GLMarker() {
            @Override
            public int getLayerOrder() {
                return 2147483597;
            }
        };
        fBubbleImage.setNormalTexture(bubbleTexture);
        fBubbleImage.setHighlightedTexture(bubbleTexture);
        fBubbleImage.setAnchorX(0.5f);
        fBubbleImage.setAnchorY(1);
        fBubbleImage.setDisplacementY(disY);

        float rx = 0;
        float ry = 0;
        // Pick regions are given as fractions of the bubble texture, as {x, y, width, height}. In
        // the example above, start is {0, 0, 120/370, 91/108}, goal begins at x=120/370 and share
        // begins at x=260/370.
        float rw = startButtonWidth / w;
        float rh = (float) bubbleHeight / h;
        float[] fs = {rx, ry, rw, rh};
        fStartPickRegion = new GLPickRegion("PR_Start", fs);
        fBubbleImage.addPickRegion(fStartPickRegion);

        rx += rw;
        rw = goalButtonWidth / w;
        float[] fs1 = {rx, ry, rw, rh};
        fGoalPickRegion = new GLPickRegion("PR_Goal", fs1);
        fBubbleImage.addPickRegion(fGoalPickRegion);

        rx += rw;
        rw = shareButtonWidth / w;
        float[] fs2 = {rx, ry, rw, rh};
        fSharePickRegion = new GLPickRegion("PR_Share", fs2);
        fBubbleImage.addPickRegion(fSharePickRegion);

        fMapView.add(fLocationMark);
        fMapView.add(fBubbleImage);

        List<GLFacingImage> list = new ArrayList<GLFacingImage>();
        list.add(fLocationMark);
        list.add(fBubbleImage);
        // Later code places and reorders the pin and balloon only through this group, never
        // separately.
        fLocationMarkGroup = new GLGroupControl(list);

    }

    @Override
    protected boolean onLongTabConfirmed(MotionEvent e) {
        boolean z = false;

        if (fLongTab) {
            GA.sendEvent("Map", "longtap");
            final double[] pick = fMapView.pickLocation(e.getX(), e.getY());

            if (fMapView.isInZone(pick)) {
                // Clears the previous feature first, so a tap with no feature under it does not
                // keep the last one. onPicked later reads this item to enrich start/goal results.
                fLocationMark.setItem(null);
                Feature feature = pickLocalNumFeature((int) e.getX(), (int) e.getY());
                if (feature != null) {
                    fLocationMark.setItem(feature);
                }

                fLocationMarkGroup.setLocation(pick);
                fLocationMarkGroup.setZOrder(fMapView.getViewState().getGroupZOrder());

                GLMapContext mc = fMapView.getMapContext();
                // Drops the local_num picking filter and picked keys left by onPickedObjects
                // before the balloon is shown.
                mc.setPickingFilter(null);
                mc.clearPickedKeys();
                fMapView.stopAnimations();

                reset();

                // The margins reserve half the balloon width on each side, plus the balloon and
                // pin heights above the point. When projectWorld returns null for the point with
                // these margins, the map is recentred on it.
                float hw = fBubbleImage.getNormalTexture().getActualWidth() / 2f;
                float bufferLeft = -hw;
                float bufferTop = -(fBubbleImage.getNormalTexture().getActualHeight() + fLocationMark.getNormalTexture().getActualHeight());
                float bufferRight = -hw;
                float bufferBottom = 0;
                if (fMapView.projectWorld(pick, bufferLeft, bufferTop, bufferRight, bufferBottom, null) == null) {
                    fMapView.changeCenter(pick);
                }

                fMapView.requestRender();

                z = true;
            }

        }
        return z;
    }

    /**
     * Subclass hook that returns the feature at a screen pixel, or null. A non-null feature
     * becomes the pin's item.
     */
    protected abstract Feature pickLocalNumFeature(int x, int y);

    public GLGroupControl getLocationMarkGroup() {
        return fLocationMarkGroup;
    }

    public void setLocationMarkGroup(GLGroupControl locationMarkGroup) {
        this.fLocationMarkGroup = locationMarkGroup;
    }

    @Override
    protected boolean onPickedObjects(MotionEvent e, Set<GLPickable> result) {
        boolean z;
        if (!fPOIPicking) {
            z = false;
        } else {
            GLMapContext mc = fMapView.getMapContext();
            if (fLongTab) {
                for (GLPickable r : result) {
                    if (onPicked(e, mc, r, false)) {
                        break;
                    }
                }
                fLocationMarkGroup.setLocation(null);
            }
            z = super.onPickedObjects(e, result);
            // Builds one local_num equality filter per picked feature that has a local_num and ORs
            // them into the picking filter. If no pick has one, the filter is cleared.
            List<Filter> filters = new ArrayList<Filter>();

            for (GLPickable r : result) {
                Feature feature = r.getFeature();
                if (feature != null) {
                    String localNum = feature.getString("local_num", null);
                    if (localNum != null) {
                        if (r instanceof GLPickable)
                            filters.add(SQLHelper.toFilter(String.format("local_num = '%s'", localNum)));
                    }
                }
            }

            if (filters.isEmpty()) {
                mc.setPickingFilter(null);
            } else {
                mc.setPickingFilter(new Or(filters));
            }
        }
        return z;
    }

    @Override
    public void onPicked(GLMapContext mc, Collection<GLPickable> renderables) {
    }

    /**
     * Compares the source by identity with the three balloon regions. Returns false only when a
     * recent zone exists and the source is none of the regions. With no recent zone it returns
     * true without acting.
     */
    public boolean onPicked(MotionEvent e, GLMapContext mc, GLPickable source, boolean qrCodeMode) {
        boolean z = true;
        Zone zone = fMapView.getModel().getRecentZone();

        if (zone != null) {
            String id = zone.getComplexId();
            // The balloon location is the long-tap point set through the group, and its first two
            // values become mapX and mapY.
            double[] point = fBubbleImage.getLocation(false);
            Feature feature = (Feature) fLocationMark.getItem();

            if (fSharePickRegion == source) {
                GA.sendEvent("MapLongtap", "share");
                LocalSearchModel m = new LocalSearchModel();
                m.title = getTitle(fBubbleImage);
                // The complex z-order is derived from the z-order the group gave the balloon in
                // onLongTabConfirmed.
                m.zOrder = zone.getComplexZOrder(fBubbleImage.getGroupZOrder());
                m.mapX = point[0];
                m.mapY = point[1];
                m.complexId = id;
                // localNum is set to a fixed tag naming the pressed button, not read from a
                // feature.
                m.localNum = "share";
                ShareLocation shareLocation = new ShareLocation(fMapView, fContext, m, qrCodeMode);
                shareLocation.share();
            } else if (fStartPickRegion == source) {
                GA.sendEvent("MapLongtap", "start");
                LocalSearchModel m = new LocalSearchModel();
                m.title = getTitle(fBubbleImage);
                m.zOrder = zone.getComplexZOrder(fBubbleImage.getGroupZOrder());
                m.mapX = point[0];
                m.mapY = point[1];
                m.complexId = id;
                m.localNum = "start";
                // Unlike share, start and goal are filled in from the feature found at long-tap
                // time, through the subclass's updateLocalSearchModel.
                if (feature != null) {
                    updateLocalSearchModel(m, feature);
                }
                onSetStartPicked(m);
            } else if (fGoalPickRegion == source) {
                GA.sendEvent("MapLongtap", "goal");
                LocalSearchModel m = new LocalSearchModel();
                m.title = getTitle(fBubbleImage);
                m.zOrder = zone.getComplexZOrder(fBubbleImage.getGroupZOrder());
                m.mapX = point[0];
                m.mapY = point[1];
                m.complexId = id;
                m.localNum = "goal";
                if (feature != null) {
                    updateLocalSearchModel(m, feature);
                }
                onSetGoalPicked(m);
            } else {
                z = false;
            }
        }

        return z;
    }

    protected abstract void onSetGoalPicked(LocalSearchModel model);

    protected abstract void onSetStartPicked(LocalSearchModel model);

    /**
     * Uses the localized name that NameDpLocaleSingle evaluates for the marker's feature. A
     * missing feature, a null result or any exception falls back to the route_selectlocation
     * string.
     */
    public String getTitle(GLMarker mark) {
        String title = null;
        Feature feature = mark.getFeature();
        if (feature != null) {
            try {
                Object obj = new NameDpLocaleSingle().evaluate(feature, null);
                if (obj != null) {
                    title = obj.toString();
                }
            } catch (Exception ex) {

            }
        }

        if (title == null) {
            title = GLContext.getInstance().getContext().getResources().getString(R.string.route_selectlocation);
        }

        return title;
    }

    protected abstract void updateLocalSearchModel(LocalSearchModel m, Feature feature);


    /**
     * The marker counts as visible only while the group has a non-null location.
     */
    public boolean isLongTabMarkerVisible() {
        return fLocationMarkGroup != null && fLocationMarkGroup.getLocation() != null;
    }

    public void removeLongTabMarker() {
        if (fLocationMarkGroup != null) {
            fLocationMarkGroup.setLocation(null);
        }
    }
}
