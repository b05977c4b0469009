// Stand-in for Google Play services' UiSettings (maps SDK; no registry here serves it): keeps what
// is set; no map controls are drawn.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean fZoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		fZoomControlsEnabled = enabled;
	}
}
