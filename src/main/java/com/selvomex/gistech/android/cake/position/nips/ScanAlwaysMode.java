/*
 * Reports the platform's scan-always setting as a three-way int. The version check keeps the API
 * 18 method from being called on older devices, where it does not exist.
 */
package com.selvomex.gistech.android.cake.position.nips;

import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * Whether Wi-Fi scans still run while Wi-Fi itself is off ("scan always available", API 18).
 */
public class ScanAlwaysMode {
	/**
	 * 1 when scanning is always available, 0 when it is not, -1 before API 18.
	 */
	public static int isScanAlwaysAvailable(WifiManager wifiManager) {
		if (Build.VERSION.SDK_INT < 18) {
			return -1;
		}
		return wifiManager.isScanAlwaysAvailable() ? 1 : 0;
	}
}
