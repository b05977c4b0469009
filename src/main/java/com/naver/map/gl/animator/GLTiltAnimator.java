/*
 * Eases the map tilt toward a target angle through GLMapView.updateTilt. start stores the target
 * and requests a render. Each next blends the current tilt from the view state with the target. It
 * stops when a step is below 0.01 degrees or when the view rejects the update.
 */
package com.naver.map.gl.animator;

import com.naver.map.gl.GLMapView;

public class GLTiltAnimator implements GLAnimator {
	
	private static final double ANGLE_MIN_EPSILON = 0.01f;
	private final GLMapView fMapView;
	private boolean fHasNext;
	private double fSmoothing;
	private double fTilt;
	private boolean fUserAction;

	public GLTiltAnimator(GLMapView mapView) {
		fMapView = mapView;
	}

	@Override
	public void stop(boolean completeAmination) {
		fHasNext = false;
		if (completeAmination) {
			fMapView.updateTilt(fTilt, fUserAction);	
		}
	}

	@Override
	public boolean hasNext() {
		return fHasNext;
	}

	@Override
	public void next() {
		double curTilt = fMapView.getViewState().getTilt();		
		double newValue = (curTilt * (1 - fSmoothing) + fTilt * fSmoothing);
		
		// With fSmoothing 0.2, going from 0 to 30 gives 6, 10.8, 14.64 and so on.
		if (Math.abs(newValue - curTilt) < ANGLE_MIN_EPSILON) {
			newValue = fTilt;
			stop(true);
		}

        boolean updated = fMapView.updateTilt(newValue, fUserAction);
        if(!updated) {
        	stop(false);
        }
	}

	public void start(double tilt, double smoothing, boolean userAction) {
		fUserAction = userAction;
		fTilt = tilt;
		fHasNext = true;
		// Smoothing 1 makes every step zero, so the first next snaps straight to the target;
		// smoothing 0 reaches it in one step.
		fSmoothing = 1 - smoothing;
				
		fMapView.requestRender();
	}
}
