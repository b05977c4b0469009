// Stand-in for Google Play services' FusedLocationProviderApi (no registry here serves the SDK).
// There is no fused provider: the last location is the newest one the platform LocationManager
// knows over all its providers, and updates come from all its providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	/** Null while the client is not connected or when no provider knows a location. */
	public Location getLastLocation(GoogleApiClient client) {
		if (!client.isConnected()) {
			return null;
		}
		LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : lm.getAllProviders()) {
			Location loc = lm.getLastKnownLocation(provider);
			if (loc != null && (newest == null || loc.getTime() > newest.getTime())) {
				newest = loc;
			}
		}
		return newest;
	}

	/** Updates from every provider of the platform, until the client disconnects. */
	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		// There is no connection check here, while Play services throws IllegalStateException for
		// a client that is not connected.
		final LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		final android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		// A disconnected client has no requests left.
		client.addOnDisconnect(new Runnable() {
			@Override
			public void run() {
				lm.removeUpdates(forward);
			}
		});
		for (String provider : lm.getAllProviders()) {
			// The request's priority is not used; each platform provider gets only the interval
			// and the smallest displacement.
			lm.requestLocationUpdates(provider, request.fInterval, request.fSmallestDisplacement, forward, client.getContext().getMainLooper());
		}
	}
}
