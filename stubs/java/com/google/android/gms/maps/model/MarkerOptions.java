// Stand-in for Google Play services' MarkerOptions (maps SDK; no registry here serves it).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	String fTitle;
	LatLng fPosition;

	public MarkerOptions title(String title) {
		fTitle = title;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		fPosition = position;
		return this;
	}
}
