// Stand-in for Google Analytics v3's Tracker (no registry here serves the SDK). It keeps the
// fields set on it and every hit it is sent (the fields merged with the hit's own), and sends
// nothing over the network.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fFields = new HashMap<String, String>();
	private final List<Map<String, String>> fSentHits = new ArrayList<Map<String, String>>();
	private final Logger fLogger;

	Tracker(String trackingId, String clientId, Logger logger) {
		fFields.put("&tid", trackingId);
		fFields.put("&cid", clientId);
		fLogger = logger;
	}

	public void set(String key, String value) {
		if (value == null) {
			fFields.remove(key);
		} else {
			fFields.put(key, value);
		}
	}

	public String get(String key) {
		return fFields.get(key);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fFields);
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null) {
				hit.remove(e.getKey());
			} else {
				hit.put(e.getKey(), e.getValue());
			}
		}
		// The hit is only kept in memory; the v3 SDK's tracker queues it for dispatch to the
		// Analytics servers.
		fSentHits.add(hit);
		if (fLogger.isVerbose()) {
			Log.v("GAv3", "hit: " + hit);
		}
	}
}
