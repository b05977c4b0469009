/*
 * Eases the map center toward a target by moving a fixed fraction of the remaining distance each
 * frame through GLMapView.updateCenter. start sets the target and requests a render. Each next
 * reads the current center from the view state, so progress is exponential. It ends once the gap
 * is under one pixel's worth of meters.
 */
package com.naver.map.gl.animator;

import com.naver.map.gl.GLMapView;
import com.naver.maroon.util.MathUtil;

public class GLCenterAnimator implements GLAnimator {
	
	private final GLMapView fMapView;

	private boolean fHasNext;

	private double fSmoothing;

	private double[] fEndPosition;
	
	private boolean fUserAction;
	
	public GLCenterAnimator(GLMapView mapView) {
		fMapView = mapView;
	}

	@Override
	public boolean hasNext() {
		return fHasNext;
	}

	@Override
	public void next() {
		double[] curCenter = fMapView.getViewState().getCenter();
		double mpp = fMapView.getMetersPerPixel();
		
		// fSmoothing is 1 - smoothing. For example, smoothing 0.8 covers 20% of the gap each
		// frame: going from x=0 toward 100 gives 20, then 36.
		double x = (curCenter[0] * (1 - fSmoothing) + fEndPosition[0] * fSmoothing);
		double y = (curCenter[1] * (1 - fSmoothing) + fEndPosition[1] * fSmoothing);
		double z = (curCenter[2] * (1 - fSmoothing) + fEndPosition[2] * fSmoothing);
		
		double dist = MathUtil.getLength(fEndPosition, curCenter);
		
		// The distance is measured before this step; a gap below one meter-per-pixel would not
		// show on screen.
		boolean stopMoving = (dist < mpp) ? true : false;
		
		double[] nextPosition = new double[] { x, y, z };
				
		// stop(true) clears hasNext and sets the center to the end position.
		if (stopMoving) {
			stop(true);
		}
				
		// A rejected update ends the animation without jumping to the target.
		boolean updated = fMapView.updateCenter(nextPosition, fUserAction);
		if (!updated) {
			stop(false);
		}
	}

	public void start(double[] endPosition, double smoothing, boolean userAction) {
		double[] newEndPosition = new double[3];
		newEndPosition[0] = endPosition[0];
		newEndPosition[1] = endPosition[1]; 
		// A two-element target gets z = 0, because next interpolates three coordinates.
		newEndPosition[2] = endPosition.length > 2 ? endPosition[2] : 0;
			
		fUserAction = userAction;
		fEndPosition = newEndPosition;
		fHasNext = true;
		fSmoothing = 1 - smoothing;
		
		fMapView.requestRender();
	}

	@Override
	public void stop(boolean complateAnimation) {
		fHasNext = false;
		
		if (complateAnimation) {
			fMapView.updateCenter(fEndPosition, fUserAction);
		}
	}
}
