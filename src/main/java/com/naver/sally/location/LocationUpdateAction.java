/*
 * Base for a location request's settings and callbacks. By default it asks for NIPS only, without
 * navigation, and never accepts device fixes. Subclasses supply the update, timeout, cancel and
 * not-found handlers, while onNipsTimeout does nothing unless overridden.
 */
package com.naver.sally.location;

import com.naver.sally.model.LocationModel;

public abstract class LocationUpdateAction {

	public boolean isNipsOnly() {
		return true;
	}

	public boolean isNavigation() {
		return false;
	}

	public boolean canUseDeviceLocation(LocationModel aLocationModel) {
		return false;
	}

	public abstract void onUpdate(LineMapLocationManager aLocationManager, LocationModel aLocationModel);
	public abstract void onTimeout(LineMapLocationManager aLocationManager);

	public abstract void onCancel(LineMapLocationManager aLocationManager);

	public void onNipsTimeout(LineMapLocationManager aLocationManager) {
	}

	public abstract void onLocationNotFound(LineMapLocationManager aLocationManager);

	public boolean isUseNips() {
		return true;
	}

	public boolean isClientNipsOnly() {
		return false;
	}
}
