// Stand-in for Google Play services' CameraUpdate (maps SDK; no registry here serves it): the
// target and zoom a camera move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng fTarget;
	final float fZoom;

	CameraUpdate(LatLng target, float zoom) {
		fTarget = target;
		fZoom = zoom;
	}
}
