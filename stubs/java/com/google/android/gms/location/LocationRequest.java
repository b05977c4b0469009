// Stand-in for Google Play services' LocationRequest (no registry here serves the SDK): keeps what
// is set for the fused location stand-in.
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	/**
	 * Both start at 0 here, while Play services' create() starts with an interval of one hour.
	 */
	long fInterval;
	float fSmallestDisplacement;
	private int fPriority = PRIORITY_BALANCED_POWER_ACCURACY;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		fInterval = millis;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		fSmallestDisplacement = meters;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		fPriority = priority;
		return this;
	}
}
