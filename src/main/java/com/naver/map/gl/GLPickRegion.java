/*
 * A pickable with a fixed key and bounds array, plus a feature and an item set afterwards. getItem
 * returns whatever setItem stored.
 */
package com.naver.map.gl;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.Filter;

public class GLPickRegion implements GLPickable {

	private final Object fKey;
	private Object fImage;
	private Feature fFeature;
	private final float[] fBounds;

	public GLPickRegion(Object sourceKey, float[] bounds) {
		fKey = sourceKey;
		fBounds = bounds;
	}

	public float[] getBounds() {
		return fBounds;
	}

	@Override
	public Object getKey() {
		return fKey;
	}

	@Override
	public void setLastFilter(Filter filter) {
		//do nothing;
	}

	@Override
	public Feature getFeature() {
		return fFeature;
	}

	public void setFeature(Feature feature) {
		this.fFeature = feature;
	}

	@Override
	public Object getItem() {
		return fImage;
	}

	public void setItem(Object item) {
		this.fImage = item;
	}

}
