/*
 * Snapshot of an NMLMap's camera, taken once at construction: center, tilt, heading, level and
 * group z-order. Only the center can be replaced later, through the package-private setCenter, and
 * scale stays 1.0.
 */
package com.naver.map.gl;

import com.naver.map.nml.NMLMap;

public class GLViewState {

	double[] fCenter;
	double fTilt;
	double fHeading;
	double fLevel;
	double fScale = 1.0;
	int fGroupZOrder;
	
	public GLViewState(NMLMap model) {
		fCenter = model.getCenter();
		fTilt = model.getTilt();
		fHeading = model.getHeading();
		fLevel = model.getLevel();
		fGroupZOrder = model.getGroupZOrder();
	}
	
	void setCenter(double[] center) {
		fCenter = center;
	}
	
	public int getGroupZOrder() {
		return fGroupZOrder;
	}

	public double[] getCenter() {
		return fCenter;
	}
	
	public double getLevel() {
		return fLevel;
	}
	
	public double getTilt() {
		return fTilt;
	}
	
	public double getHeading() {
		return fHeading;
	}
	
	public double getScale() {
		return fScale;
	}
}
