// Stand-in for Google Play services' Marker (maps SDK; no registry here serves it): keeps its
// title and position; its info window is the map's plain view showing the title.
package com.google.android.gms.maps.model;

import android.widget.TextView;

public final class Marker {

	private final String fTitle;
	private final LatLng fPosition;
	private final TextView fInfoView;

	/** Made by GoogleMap.addMarker; the info view is null while the map has no view. */
	public Marker(MarkerOptions options, TextView infoView) {
		fTitle = options.fTitle;
		fPosition = options.fPosition;
		fInfoView = infoView;
	}

	public void showInfoWindow() {
		if (fInfoView != null) {
			fInfoView.setText(fTitle);
		}
	}
}
