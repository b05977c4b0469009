// Stand-in for Google Analytics v3's GoogleAnalytics (no registry here serves the SDK): one
// instance per process, one tracker per tracking id, and a client id that stays the same
// across starts (kept in the app's shared preferences).
package com.google.analytics.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final Context fContext;
	private final Logger fLogger = new Logger();
	private final Map<String, Tracker> fTrackers = new HashMap<String, Tracker>();

	private GoogleAnalytics(Context context) {
		fContext = context.getApplicationContext();
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics(context);
		}
		return sInstance;
	}

	public Logger getLogger() {
		return fLogger;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = fTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId, getClientId(), fLogger);
			fTrackers.put(trackingId, tracker);
		}
		return tracker;
	}

	private String getClientId() {
		SharedPreferences sp = fContext.getSharedPreferences("google_analytics_v3", Context.MODE_PRIVATE);
		String clientId = sp.getString("clientId", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString();
			sp.edit().putString("clientId", clientId).commit();
		}
		return clientId;
	}
}
