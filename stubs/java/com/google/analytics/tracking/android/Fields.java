// Stand-in for Google Analytics v3's Fields (no registry here serves the SDK): the v3 wire keys
// of custom dimensions and metrics.
package com.google.analytics.tracking.android;

public final class Fields {

	private Fields() {
	}

	public static String customDimension(int index) {
		return "&cd" + index;
	}

	public static String customMetric(int index) {
		return "&cm" + index;
	}
}
