// Stand-in for Google Play services' OnMapReadyCallback (maps SDK; no registry here serves it).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
