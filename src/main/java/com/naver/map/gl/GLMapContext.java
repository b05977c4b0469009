/*
 * Per-view rendering state shared by the map's draw passes: a frame clock, throttles for scene and
 * intersection updates, per-renderable fade alpha, the set of picked objects, and a screen region
 * used for label collision. clear() starts each frame by resetting the region and recomputing the
 * throttles. Then updateVisiblityAndUpdateRegion is called for each floating renderable, which
 * grows fRegion and steps that renderable's fade by 0.2. Fade and pick state are keyed by
 * getKey(), so renderables with equal keys share one entry. Scratch matrices and the Path are
 * handed out for reuse, not copied.
 */
package com.naver.map.gl;

import android.graphics.Path;
import android.graphics.Region;

import com.naver.map.gl.floating.GLFacingImage;
import com.naver.map.gl.floating.GLFadingState;
import com.naver.map.gl.floating.GLFloatingRenderable;
import com.naver.maroon.filter.Filter;
import com.naver.maroon.nml.util.ColorHelper;
import com.naver.maroon.util.LruCache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL11;

public class GLMapContext {

	/**
	 * One shared instance that supplies density, user style and loading state to this context.
	 */
	private static GLContext sContext = GLContext.getInstance();
	private final GLMapView fMapView;

	/**
	 * Recomputed in clear(). The normal flag turns true at most every 300 ms, and the flag used
	 * while animating at most every 600 ms.
	 */
	private boolean fIntersectionUpdateFlag;
	private long fLastIntersectionUpdateTime;
	private boolean fIntersectionUpdateFlagWhileAnimating;
	private long fLastIntersectionUpdateTimeWhileAnimating;

	/**
	 * True on frames where at least 100 ms have passed since the last scene update. Set by
	 * checkSceneUpdateFlag.
	 */
	private boolean fSceneUpdateFlag;
	private long fLastSceneUpdateTime;

	private boolean fPickMode;

	/**
	 * fLastTick is the wall-clock ms of the previous clear(), and fTick is the elapsed ms since
	 * then.
	 */
	private long fLastTick;
	private float fTick;

	private final GLPickColor fPickColor = new GLPickColor();
	/**
	 * Fade state per renderable key. It is kept across frames so alpha can ramp in 0.2 steps. The
	 * cache is built with a bound of 10000.
	 */
	private final LruCache<Object, GLFadingInfo> fFadingInfos = new LruCache<Object, GLFadingInfo>(10000);

	/**
	 * Picked renderables keyed by getKey(). A second put with the same key replaces the first
	 * entry.
	 */
	private Map<Object, GLPickable> fPickedObjects = new HashMap<Object, GLPickable>();
	private Path fPath = new Path();

	private float fBackgroundColor[];

	/**
	 * Scratch matrices are handed out without copying, so a caller must not hold one across
	 * another caller's use.
	 */
	private float[] fFloatMatrixBuffer1 = new float[16];
	private float[] fFloatMatrixBuffer2 = new float[16];

	private double[] fDoubleMatrixBuffer1 = new double[16];
	private double[] fDoubleMatrixBuffer2 = new double[16];

	private Filter fPickingFilter;

	/**
	 * Union of the screen regions claimed by renderables drawn this frame, emptied in clear().
	 * fGLTempRegion is scratch space for intersects.
	 */
	private Region fRegion = new Region();
	private Region fGLTempRegion = new Region();
	private GLRelativeImageManager fRelativeImageManager;
	private GLViewState fGLViewState;

	public GLMapContext(GLMapView mapView) {
		fMapView = mapView;
	}

	public void updateRelativeImage(GLFacingImage renderable) {
		if (fRelativeImageManager != null) {
			fRelativeImageManager.updateRelativeImage(renderable);
		}
	}

	public GLRelativeImageManager getRelativeImageManager() {
		return fRelativeImageManager;
	}

	public void setRelativeImageManager(GLRelativeImageManager imageManager) {
		fRelativeImageManager = imageManager;
	}

	public GLMapView getMapView() {
		return fMapView;
	}

	public GL11 getGL() {
		return fMapView.getGL();
	}

	public void repaint() {
		fMapView.requestRender();
	}

	public boolean getSceneUpdateFlag() {
		return fSceneUpdateFlag;
	}

	public void clear() {
		// fTick is the ms since the last clear, but 0 after a gap of more than one second. For
		// example, 16 ms gives 16 and 1500 ms gives 0, so a long pause yields no step.
		long tick = System.currentTimeMillis();
		float t = (float) (tick - fLastTick);
		if (t > 1000) {
			fTick = 0;
		} else {
			fTick = t;
		}
		fLastTick = tick;

		// Collision starts each frame with no occupied area.
		fRegion.setEmpty();
		fBackgroundColor = ColorHelper.toFloatRGBA(fMapView.getModel().getBGColor());

		checkIntersectionUpdateFlag();
		checkSceneUpdateFlag();
	}

	public void resetSceneUpdateTime() {
		this.fLastSceneUpdateTime = 0;
	}

	public void resetIntersectionUpdateTime() {
		fLastIntersectionUpdateTime = 0;
		fLastIntersectionUpdateTimeWhileAnimating = 0;
	}

	/**
	 * Example: with both last updates at 1000 ms, a check at 1250 gives false for both flags. At
	 * 1300 the normal flag turns true and its stamp becomes 1300, while the animating flag waits
	 * until 1600. Each stamp moves only when its flag turns true.
	 */
	public void checkIntersectionUpdateFlag() {
		long t1 = System.currentTimeMillis();
		if (t1 - fLastIntersectionUpdateTime >= 300) {
			fLastIntersectionUpdateTime = t1;
			fIntersectionUpdateFlag = true;
		} else {
			fIntersectionUpdateFlag = false;
		}
		if (t1 - fLastIntersectionUpdateTimeWhileAnimating >= 600) {
			fLastIntersectionUpdateTimeWhileAnimating = t1;
			fIntersectionUpdateFlagWhileAnimating = true;
		} else {
			fIntersectionUpdateFlagWhileAnimating = false;
		}
	}

	public void checkSceneUpdateFlag() {
		long t1 = System.currentTimeMillis();
		if (t1 - fLastSceneUpdateTime >= 100) {
			fLastSceneUpdateTime = t1;
			fSceneUpdateFlag = true;
		} else {
			fSceneUpdateFlag = false;
		}
	}

	public void setPickMode(boolean pickMode) {
		fPickMode = pickMode;
	}

	public boolean isPickMode() {
		return fPickMode;
	}

	public GLPickColor getPickColor() {
		return fPickColor;
	}

	public GLFadingInfo getFadingInfo(GLFloatingRenderable renderer) {
		return fFadingInfos.get(renderer.getKey());
	}

	/**
	 * A key with no fade info reads as the model's minimum. While alpha lies strictly between that
	 * minimum and the renderer's opacity, a repaint is requested so the fade keeps advancing.
	 */
	public float getFadingAlpha(GLFloatingRenderable renderer) {
		GLFadingInfo fi = fFadingInfos.get(renderer.getKey());
		float min = fMapView.getModel().getMinFadingValue();
		float f = fi == null ? min : fi.getFadingAlpha();
		if (f > min && f < renderer.getOpacity()) {
			repaint();
		}
		return f;
	}

	/**
	 * Only existing entries fade. Alpha drops by 0.2 per call, floored at the user style's minimum
	 * (given the model minimum as its argument); for example, 0.5 becomes 0.3.
	 */
	public void fadeOut(GLFloatingRenderable renderer) {
		GLFadingInfo fi = fFadingInfos.get(renderer.getKey());
		if (fi != null) {
			float minFadingValue = GLContext.getInstance().getUserStyle().getMinFadingValue(fMapView.getModel().getMinFadingValue());
			float r = 0.2f;
			fi.setFadingAlpha(Math.max(minFadingValue, fi.getFadingAlpha() - r));
			fi.setFadingState(GLFadingState.FadingOut);
		}
	}

	/**
	 * Creates the entry if it is missing, then raises alpha by 0.2 per call, capped at the
	 * renderer's opacity. For example, 0.9 with opacity 1 becomes 1.
	 */
	public void fadeIn(GLFloatingRenderable renderer) {
		Object key = renderer.getKey();
		GLFadingInfo fi = fFadingInfos.get(key);
		if (fi == null) {
			fi = new GLFadingInfo();
			fFadingInfos.put(key, fi);
		}
		fi.setFadingState(GLFadingState.FadingIn);
		float r = 0.2f;
		fi.setFadingAlpha(Math.min(renderer.getOpacity(), fi.getFadingAlpha() + r));
	}

	/**
	 * Sets alpha straight to the model minimum, clamped at 0, without stepping. Returns true only
	 * when that value is exactly 0.
	 */
	public boolean hide(GLFloatingRenderable renderer) {
		float alpha = Math.max(fMapView.getModel().getMinFadingValue(), 0);
		Object key = renderer.getKey();
		GLFadingInfo fi = fFadingInfos.get(key);
		if (fi == null) {
			fi = new GLFadingInfo();
			fFadingInfos.put(key, fi);
		}
		fi.setFadingState(GLFadingState.FadingOut);
		fi.setFadingAlpha(alpha);

		return alpha == 0.0f;
	}

	/**
	 * Resets each picked object's last filter before dropping them all. No pick event is fired.
	 */
	public void clearPickedKeys() {
		for (GLPickable inst : fPickedObjects.values()) {
			inst.setLastFilter(null);
		}
		fPickedObjects.clear();
	}

	public void addPickedObjects(Set<GLPickable> result) {
		for (GLPickable r : result) {
			fPickedObjects.put(r.getKey(), r);
		}
	}

	/**
	 * Fires a pick event only when the key was not already picked.
	 */
	public void addPickedObject(GLFloatingRenderable r, boolean fireEvent) {
		if (fPickedObjects.put(r.getKey(), r) == null) {
			if (fireEvent) {
				fMapView.firePickEvent();
			}
		}
	}

	/**
	 * The last filter is reset even when the key was not picked, but the event fires only if an
	 * entry was removed.
	 */
	public void removePickedObject(GLFloatingRenderable r, boolean fireEvent) {
		r.setLastFilter(null);
		if (fPickedObjects.remove(r.getKey()) != null) {
			if (fireEvent) {
				fMapView.firePickEvent();
			}
		}
	}

	public boolean isPicked(GLPickable renderable) {
		return fPickedObjects.containsKey(renderable.getKey());
	}

	public Path getPath() {
		return fPath;
	}

	public double[] getDoubleMatrixBuffer1() {
		return fDoubleMatrixBuffer1;
	}

	public double[] getDoubleMatrixBuffer2() {
		return fDoubleMatrixBuffer2;
	}

	public float[] getFloatMatrixBuffer1() {
		return fFloatMatrixBuffer1;
	}

	public float[] getFloatMatrixBuffer2() {
		return fFloatMatrixBuffer2;
	}

	/**
	 * Cases: a renderable with no region fades in, and an empty region fades out. An unpicked
	 * renderable that disallows overlaps claims its region only if it misses everything claimed so
	 * far. Picked or overlap-allowed renderables claim their region unless their paired key is
	 * picked. Call order matters, because earlier renderables win the space.
	 */
	public void updateVisiblityAndUpdateRegion(GLFloatingRenderable renderable, Region r) {
		if (renderable.hasRegion() == false) {
			fadeIn(renderable);
		} else if (r.isEmpty()) {
			fadeOut(renderable);
		} else if (renderable.isAllowOverlaps() == false && isPicked(renderable) == false) {
			if (intersects(r, fGLTempRegion) == false) {
				fadeIn(renderable);
				fRegion.op(r, Region.Op.UNION); // 영역 추가
			} else {
				fadeOut(renderable);
			}
		} else {
			// 페어도 겹쳐도 무방할 경우
			if (isPairedPicked(renderable)) {
				fadeOut(renderable);
			} else {
				fRegion.op(r, Region.Op.UNION); // 영역 추가
				fadeIn(renderable);
			}
		}
	}

	/**
	 * True only when the paired key is in the picked map and the map view also reports it as a
	 * picked renderable.
	 */
	public boolean isPairedPicked(GLFloatingRenderable renderable) {
		Object pairedKey = renderable.getPairedKey();
		if (pairedKey != null && fPickedObjects.containsKey(pairedKey)) {
			return fMapView.isPickedRenderable(pairedKey);
		} else {
			return false;
		}
	}

	/**
	 * quickReject gives a cheap miss when the bounds cannot meet. Otherwise the real intersection
	 * is computed into temp, and op returns true when that intersection is non-empty.
	 */
	private boolean intersects(Region r, Region temp) {
		if (r.quickReject(fRegion)) {
			return false;
		} else {
			temp.setEmpty();
			return temp.op(fRegion, r, Region.Op.INTERSECT);
		}
	}

	/**
	 * Keep repainting while a sector is loading, or while something is picked and the picked style
	 * flickers.
	 */
	public boolean checkNeedRepaint() {
		return sContext.hasLoadingSector() || !fPickedObjects.isEmpty() && sContext.getUserStyle().getPickedObjectStyle().getFlickering();
	}

	public boolean isPicked() {
		return !fPickedObjects.isEmpty();
	}

	public void setPickingFilter(Filter pickingFilter) {
		fPickingFilter = pickingFilter;
		repaint();
	}

	public Filter getPickingFilter() {
		return fPickingFilter;
	}

	public Collection<GLPickable> getPickedObjects() {
		return fPickedObjects.values();
	}

	public float[] getBackgroundColor() {
		return fBackgroundColor;
	}

	public float getTick() {
		return fTick;
	}

	public float getDensity() {
		return sContext.getDensity();
	}

	/**
	 * While animating, the 600 ms flag is used, so intersections are recomputed half as often.
	 */
	public boolean getIntesectionUpdateFlag() {
		return fMapView.isAnimating() ? fIntersectionUpdateFlagWhileAnimating : fIntersectionUpdateFlag;
	}

	/**
	 * A renderable that was never faded in counts as fading out.
	 */
	public GLFadingState getFadingState(GLFloatingRenderable renderer) {
		GLFadingInfo fi = getFadingInfo(renderer);
		return fi == null ? GLFadingState.FadingOut : fi.getFadingState();
	}

	public void setViewState(GLViewState viewState) {
		fGLViewState = viewState;
	}

	public GLViewState getViewState() {
		return fGLViewState;
	}
}
