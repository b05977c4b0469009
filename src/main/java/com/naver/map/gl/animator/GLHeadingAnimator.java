/*
 * Eases the map heading toward a target angle through GLMapView.updateHeading. In linear mode it
 * blends the raw degree values. Otherwise it normalizes both angles with MathUtil and steps by a
 * signed delta, so a turn can cross the 0/360 seam. It snaps to the target and stops once a step
 * would change the heading by less than 0.01 degrees, and it also stops if the view rejects the
 * update.
 */
package com.naver.map.gl.animator;

import com.naver.map.gl.GLMapView;
import com.naver.maroon.util.MathUtil;

public class GLHeadingAnimator implements GLAnimator {
	
	/**
	 * Stop threshold in degrees; because it is written as a float literal, it holds the float
	 * closest to 0.01.
	 */
	private static final double ANGLE_MIN_EPSILON = 0.01f;
	private final GLMapView fMapView;
	private boolean fHasNext;
	private double fSmoothing;
	private double fHeading;
	private boolean fUserAction;
	private boolean fLinear;

	public GLHeadingAnimator(GLMapView mapView) {
		fMapView = mapView;
	}

	@Override
	public void stop(boolean complateAnimation) {
		fHasNext = false;
		if (complateAnimation) {
			fMapView.updateHeading(fHeading, fUserAction);	
		}
	}

	@Override
	public boolean hasNext() {
		return fHasNext;
	}

	@Override
	public void next() {
		// Linear mode blends raw numbers, so going from 350 to 10 sweeps down through 180 rather
		// than turning 20 degrees.
		if (fLinear) {
			double curHeading = fMapView.getViewState().getHeading();		
			double newValue = (curHeading * (1 - fSmoothing) + fHeading * fSmoothing);
			
			if (Math.abs(newValue - curHeading) < ANGLE_MIN_EPSILON) {
				newValue = fHeading;
				stop(true);
			}
			
			boolean updated = fMapView.updateHeading(newValue, fUserAction);
			if(!updated) {
				stop(false);
			}
		} else {
			double heading = MathUtil.toPositiveDegree(fHeading);
			double curHeading = MathUtil.toPositiveDegree(fMapView.getViewState().getHeading());
	
			double index = MathUtil.getSignedDeltaDegree(curHeading, heading);
	
			double indexAbs = index;
	
			indexAbs = Math.abs(indexAbs);
	
			// 차이가 음수이거나 179도를 넘으면
			// 회전 방향을 반대로 함.
			if (index < 0 || index > 179) {
				// A negative delta, or one above 179, makes the step negative; a positive delta up
				// to 179 keeps it positive.
				indexAbs = -indexAbs;
			}
	
			// The unnormalized target, current heading plus step, which may lie outside 0–360.
			double newvalue = curHeading + indexAbs; // 회전중일때의 방향값
			// For example, current 10, step +40 and fSmoothing 0.25 give 10*0.75 + 50*0.25 = 20.
			double newvalue2 = curHeading * (1 - fSmoothing) + newvalue * fSmoothing;
	
			// Here the snap goes to newvalue, the curHeading-relative target, rather than to
			// fHeading itself.
			if (Math.abs(newvalue2 - curHeading) < ANGLE_MIN_EPSILON) {
				newvalue2 = newvalue;
				stop(true);
			}
	
			boolean updated = fMapView.updateHeading(newvalue2, fUserAction);
			if(!updated) {
				stop(false);
			}
		}
	}
	
	public void start(double heading, double smoothing, boolean userAction) {
		start(heading, smoothing, userAction, false);
	}

	public void start(double heading, double smoothing, boolean userAction, boolean linear) {
		fUserAction = userAction;
		fLinear =linear;
		fHeading = heading;
		// Callers pass the share of the gap to keep each frame; fSmoothing is the share to cover.
		fSmoothing = 1 - smoothing;
		fHasNext = true;
		
		fMapView.requestRender();
	}
}
