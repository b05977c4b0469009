// Stand-in for Google Analytics v3's MapBuilder (no registry here serves the SDK): builds one hit
// with the v3 wire keys. A null value clears that field of the tracker for this hit only.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> fMap = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
				.set("&ev", value == null ? null : value.toString());
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public MapBuilder set(String key, String value) {
		fMap.put(key, value);
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fMap);
	}
}
