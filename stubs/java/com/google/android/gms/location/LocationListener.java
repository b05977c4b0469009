// Stand-in for Google Play services' LocationListener (no registry here serves the SDK).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
