// Stand-in for Google Analytics v3's Logger (no registry here serves the SDK): at VERBOSE the
// trackers write each hit to the Android log.
package com.google.analytics.tracking.android;

public class Logger {

	public enum LogLevel {
		/**
		 * Only two levels here; the v3 SDK's LogLevel also has INFO and ERROR.
		 */
		VERBOSE, WARNING
	}

	private LogLevel fLogLevel = LogLevel.WARNING;

	public void setLogLevel(LogLevel level) {
		fLogLevel = level;
	}

	boolean isVerbose() {
		return fLogLevel == LogLevel.VERBOSE;
	}
}
