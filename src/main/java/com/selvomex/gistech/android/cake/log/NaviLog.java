/*
 * Info-level logcat wrapper that checks the Config.enableNaviLog flag on every call and writes
 * only while it is set.
 */
package com.selvomex.gistech.android.cake.log;

import android.util.Log;

import com.selvomex.gistech.android.cake.navigation.Config;

/**
 * Logcat output of the positioning engine, written only while Config.enableNaviLog is on.
 */
public class NaviLog {
	public static void i(String tag, String msg) {
		if (Config.enableNaviLog) {
			Log.i(tag, msg);
		}
	}
}
