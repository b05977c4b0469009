// Stand-in for Google Play services' GoogleMap (maps SDK; no registry here serves it). No map is
// rendered: it keeps the flags, camera and markers it is given, and a marker's info window is
// the fragment's plain view showing the marker's title.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final UiSettings fUiSettings = new UiSettings();
	private final List<Marker> fMarkers = new ArrayList<Marker>();
	private boolean fIndoorEnabled = true;
	private boolean fMyLocationEnabled;
	private CameraUpdate fCamera;
	TextView fView;

	GoogleMap() {
	}

	public void setIndoorEnabled(boolean enabled) {
		fIndoorEnabled = enabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		fMyLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return fUiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		// The update is only stored and nothing moves, while the SDK redraws the map at the new
		// target and zoom.
		fCamera = update;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, fView);
		fMarkers.add(marker);
		return marker;
	}
}
