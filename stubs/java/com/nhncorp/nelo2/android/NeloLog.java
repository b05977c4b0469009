// Stand-in for the NELO2 crash and log collector's NeloLog (com.nhncorp.nelo2.android; no registry
// here serves it). Nothing is collected or sent: init only notes in the Android log where reports would go.
package com.nhncorp.nelo2.android;

import android.content.Context;
import android.util.Log;

public final class NeloLog {

	private NeloLog() {
	}

	public static void init(Context context, String reportServer, int reportPort, String projectName, String projectVersion) {
		Log.i("NeloLog", projectName + " " + projectVersion + " would report to " + reportServer + ":" + reportPort);
	}
}
