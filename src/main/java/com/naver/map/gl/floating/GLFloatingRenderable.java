/*
 * Base class for items drawn floating over the map, such as images and text, which share ordering,
 * picking, visibility and screen-region handling. Subclasses supply the per-frame work:
 * updateMatrix, computeRegion, uploadTexture, pick, render and destroy. This class holds the state
 * that the map context reads: opacity, key, order values, the attached feature and the last
 * picking filter seen. Instances sort by order, with ties broken by hashCode. Region handling
 * calls computeRegion only for items that report a region, then passes the result to the map
 * context.
 */
package com.naver.map.gl.floating;

import android.graphics.Region;

import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLPickable;
import com.naver.map.gl.GLRenderable;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.Filter;
import com.naver.maroon.nml.style.NMLRule;

import javax.microedition.khronos.opengles.GL11;

public abstract class GLFloatingRenderable implements GLRenderable, GLPickable, Comparable<GLFloatingRenderable> {

    protected float fOpacity = 1.0f;
    /**
     * Defaults to this object's boxed hashCode, so each instance has its own key until setKey
     * replaces it.
     */
    protected Object fKey = hashCode();
    /**
     * Positive infinity makes items whose order was never set sort after every item with a finite
     * order in compareTo.
     */
    protected float fOrder = Float.POSITIVE_INFINITY;
    protected int fLayerOrder;
    protected int fGroupZOrder;
    protected boolean fPickable = true;
    protected Object fItem;
    protected double fDistanceFromEye;
    protected Filter fLastFilter;
    protected Feature fFeature;
    protected boolean fAllowOverlaps;
    protected Object fPairedKey;

    @Override
    protected void finalize() {
        // Releases subclass resources through destroy when the garbage collector finalizes the
        // object.
        destroy();
    }


    public double getDistanceFromEye() {
        return fDistanceFromEye;
    }


    public void setDistanceFromEye(double dist) {
        fDistanceFromEye = dist;
    }

    public abstract boolean updateMatrix(GLMapContext context);

    public float getOpacity() {
        return fOpacity;
    }

    public boolean checkKeepAlive(GLMapContext mapContext) {
        return false;
    }

    @Override
    public Object getKey() {
        return fKey;
    }

    public void setKey(Object key) {
        fKey = key;
    }

    public void setFeature(Feature feature) {
        fFeature = feature;
    }

    @Override
    public Feature getFeature() {
        return fFeature;
    }

    public abstract boolean uploadTexture(GL11 gl);

    public void setAllowOverlaps(boolean ao) {
        fAllowOverlaps = ao;
    }

    public boolean isAllowOverlaps() {
        return fAllowOverlaps;
    }

    public boolean hasRegion() {
        return true;
    }

    public abstract boolean computeRegion(GLMapContext mapContext, Region region);

    protected void evaluatePickingFilter(GLMapContext mc) {
        if (fFeature != null) {
            Filter pickFilter = mc.getPickingFilter();
            // Works only when the context's filter reference differs from the one last seen; if
            // both are null, nothing happens. Calling again with the same filter A does nothing,
            // so the picked state changes only on filter transitions.
            if ((fLastFilter != null || pickFilter != null) &&
                    fLastFilter != pickFilter) {
                fLastFilter = pickFilter;
                // The item is marked picked only if a filter is present and matches the feature; a
                // change to a null filter or to a non-matching filter removes it.
                if (pickFilter != null && pickFilter.evaluate(fFeature)) {
                    mc.addPickedObject(this, true);
                } else {
                    mc.removePickedObject(this, true);
                }
            }
        }
    }

    public boolean computeAndUpdateRegion(GLMapContext context, Region region) {
        boolean result;
        // Items without a region, such as markers, skip computeRegion and are always passed to the
        // context. Items with a region return false without updating the context when
        // computeRegion fails.
        if (hasRegion() && !computeRegion(context, region)) {
            result = false;
        } else {
            context.updateVisiblityAndUpdateRegion(this, region);
            result = true;
        }
        return result;
    }

    public boolean isVisible(GLMapContext mc) {
        // Both the item's own opacity and the context's fading alpha must be above zero.
        return fOpacity > 0 && mc.getFadingAlpha(this) > 0;
    }

    public abstract void pick(GLMapContext mapContext);

    public abstract void render(GLMapContext mapContext);

    protected abstract void destroy();

    @Override
    public Object getItem() {
        return fItem;
    }

    public void setItem(Object item) {
        fItem = item;
    }

    @Override
    public int compareTo(GLFloatingRenderable another) {
        // Primary key is order; equal orders fall back to hashCode so that distinct items are not
        // treated as equal by sorted collections.
        int comp = Float.compare(getOrder(), another.getOrder());
        if (comp == 0) {
            comp = Float.compare(hashCode(), another.hashCode());
        }
        return comp;
    }

    @Override
    public void setLastFilter(Filter filter) {
        fLastFilter = filter;
    }

    public void setOrder(float order) {
        fOrder = order;
    }

    public float getOrder() {
        return fOrder;
    }

    public void setGroupZOrder(int zOrder) {
        fGroupZOrder = zOrder;
    }

    public int getGroupZOrder() {
        return fGroupZOrder;
    }

    public boolean isPickable() {
        return fPickable;
    }

    public void setPickable(boolean b) {
        fPickable = b;
    }

    protected boolean acceptFilter(Filter pickableFilter, Feature feature, boolean pickable) {
        // A non-null filter overrides the plain pickable flag; only without a filter does the flag
        // decide.
        return (pickableFilter != null) ?
                pickableFilter.evaluate(feature) :
                pickable;
    }

    public void setLayerOrder(int order) {
        fLayerOrder = order;
    }

    public int getLayerOrder() {
        return fLayerOrder;
    }

    public Integer getMultiLevelCacheKey(NMLRule rule, int featureKey) {
        return null;
    }

    public boolean isEllipsized() {
        return false;
    }

    public void setPairedKey(Object pairedKey) {
        fPairedKey = pairedKey;
    }

    public Object getPairedKey() {
        return fPairedKey;
    }

}
