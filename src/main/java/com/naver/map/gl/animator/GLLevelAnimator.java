/*
 * Eases the zoom level toward a target through GLMapView.updateLevel. Each next covers the
 * fraction 1 - smoothing of the remaining gap. It snaps to the target when a step would change the
 * level by less than 0.001, and stops early if the view rejects the update.
 */
package com.naver.map.gl.animator;

import com.naver.map.gl.GLMapView;

public class GLLevelAnimator implements GLAnimator {
	
	private final GLMapView fMapView;
	private boolean fHasNext;
	private double fSmoothing;
	private double fLevel;
	private boolean fUserAction;
	
	public GLLevelAnimator(GLMapView mapView) {
		fMapView = mapView;
	}

	@Override
	public void stop(boolean completeAnimation) {
		fHasNext = false;
		if (completeAnimation) {
			fMapView.updateLevel(fLevel, fUserAction);	
		}
	}

	@Override
	public boolean hasNext() {
		return fHasNext;
	}

	@Override
	public void next() {
		double curLevel = fMapView.getViewState().getLevel();

		// For example, going from level 10 to 14 with smoothing 0.5 gives 12, 13, 13.5 and so on.
		double newValue = curLevel * (1-fSmoothing) + fLevel * fSmoothing;
		if (Math.abs(newValue-curLevel) < 1e-3) {
			newValue = fLevel;
			stop(true);
		}

        // After the snap, stop(true) has already applied the target, and this call applies it
        // again.
        boolean updated = fMapView.updateLevel(newValue, fUserAction);
        if (!updated) {
            stop(false);
        }		
	}

	public void start(double level, double smoothing, boolean userAction) {
		fUserAction = userAction;
		fLevel = level;
		fSmoothing = 1 - smoothing;
		fHasNext = true;
		
		fMapView.requestRender();
	}
}
