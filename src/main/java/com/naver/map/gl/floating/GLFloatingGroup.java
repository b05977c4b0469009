/*
 * Combines several floating renderables into one unit that is culled, drawn, picked and laid out
 * together. updateMatrix gives each child the group's key and keeps, in fVisbleChildren, the
 * children that pass isVisible and report themselves in view. It also takes the smallest child eye
 * distance as the group's own. render and pick walk only that list, and computeRegion unions the
 * children's screen regions. updateMatrix must therefore run before the others in each frame.
 * Order and layer order come from the first child.
 */
package com.naver.map.gl.floating;

import android.graphics.Region;

import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLSectorLoadingContext;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

public class GLFloatingGroup<Child extends GLFloatingRenderable> extends GLFloatingRenderable implements GLScaledDensityRenderable {

	protected final List<Child> fChildren;
	/**
	 * Rebuilt by every updateMatrix call; computeRegion can also remove entries from it, which
	 * hides those children from later render and pick calls.
	 */
	private final List<Child> fVisbleChildren = new ArrayList<Child>();

	private boolean fHasRegion;

	public GLFloatingGroup(List<Child> children) {
		// Copies the list, so adding to or removing from the caller's list later does not change
		// the group's membership.
		fChildren = new ArrayList<Child>(children);
	}

	@Override
	public void pick(GLMapContext mc) {
		int size = fVisbleChildren.size();
		// Walks backwards, so the last visible child added is handled first.
		for (int i = size - 1; i >= 0; --i) {
			Child child = fVisbleChildren.get(i);
			if (child.isPickable()) {
				child.pick(mc);
			}
		}
	}

	@Override
	public void render(GLMapContext mc) {
		int size = fVisbleChildren.size();
		for (int i = size - 1; i >= 0; --i) {
			Child child = fVisbleChildren.get(i);
			child.render(mc);
		}
	}

	@Override
	protected void destroy() {
		fVisbleChildren.clear();
		for (Child child : fChildren) {
			child.destroy();
		}
		fChildren.clear();
	}

	@Override
	public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLSymbolizer symbolizer) {
		// The group accepts any feature; its children are built and passed in through the
		// constructor instead.
		return true;
	}

	@Override
	public boolean updateMatrix(GLMapContext mc) {
		// Starts at infinity, so a group with no visible child keeps an infinite distance and
		// updateMatrix returns false.
		double minDistance = Double.POSITIVE_INFINITY;
		fVisbleChildren.clear();

		boolean hasRegion = false;

		Object key = getKey();
		for (Child child : fChildren) {
			child.setKey(key);
			// A child that passes isVisible still counts toward hasRegion even when its own
			// updateMatrix returns false and it is left out of the visible list.
			if (isVisible(mc, child)) {
				if (child.updateMatrix(mc)) {
					fVisbleChildren.add(child);
					minDistance = Math.min(minDistance, child.getDistanceFromEye());
				}
				if (child.hasRegion()) {
					hasRegion = true;
				}
			}
		}

		fHasRegion = hasRegion;
		setDistanceFromEye(minDistance);
		return (fVisbleChildren.size() > 0);
	}

	/**
	 * Hook for subclasses to filter children; the default lets every child through.
	 */
	protected boolean isVisible(GLMapContext mc, GLFloatingRenderable child) {
		return true;
	}

	@Override
	public boolean hasRegion() {
		return fHasRegion;
	}

	@Override
	public boolean computeRegion(GLMapContext mc, Region regionResult) {
		// One scratch region is reused for all children and emptied before each one.
		Region region = new Region();
		Iterator<Child> iter = fVisbleChildren.iterator();
		while (iter.hasNext()) {
			GLFloatingRenderable child = iter.next();
			region.setEmpty();
			if (child.hasRegion()) {
				// Children without a region stay visible without adding to the result, while
				// children whose region computation fails are dropped from the visible list.
				if (child.computeRegion(mc, region)) {
					regionResult.op(region, Region.Op.UNION);
				} else {
					iter.remove();
				}
			}
		}
		return (fVisbleChildren.size() > 0);
	}

	@Override
	public float getOrder() {
		// An empty group reports order 0.
		return isEmpty() ? 0 : fChildren.get(0).getOrder();
	}

	public boolean isEmpty() {
		return fChildren.isEmpty();
	}

	public int getNumChildren() {
		return fChildren.size();
	}

	public GLFloatingRenderable getChild(int index) {
		return fChildren.get(index);
	}

	@Override
	public int getLayerOrder() {
		// Unlike getOrder, this reads the first child without checking for emptiness, so an empty
		// group throws IndexOutOfBoundsException.
		return fChildren.get(0).getLayerOrder();
	}

	@Override
	public boolean isEllipsized() {
		for (Child child : fChildren) {
			if (child.isEllipsized()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean uploadTexture(GL11 gl) {
		// Stops at the first child that fails, leaving any earlier children's uploads in place.
		for (Child child : fChildren) {
			if (!child.uploadTexture(gl)) {
				return false;
			}
		}
		return true;
	}

}
