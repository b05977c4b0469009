/*
 * Loops until setRunning(false), requesting a Wi-Fi scan every interval milliseconds, and
 * broadcasting a NipsEvent(7) instead when scanning is not possible. Each pass also marks the GPS
 * fix stale once WifiReceiver.updateTime is more than 15 seconds old; WifiReceiver reads that flag
 * on its next scan and switches GPS off.
 */
package com.selvomex.gistech.android.cake.position.nips;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.selvomex.gistech.android.cake.position.PositioningrNotifier;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;

public class WifiScanTask implements Runnable {
	private Context context;
	private WifiManager wifiManager;
	private boolean running;
	private long interval;
	private boolean noneNips = false;
	public static boolean updateGPS = true;
	int gpsSetReadyCnt = 0;

	public WifiScanTask(Context context, WifiManager wifiManager) {
		this.context = context;
		this.wifiManager = wifiManager;
		this.running = true;
	}

	public void setRunning(boolean set) {
		this.running = set;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	@Override
	public void run() {
		while (true == running) {

			int wifiState = wifiManager.getWifiState();
			if (WifiManager.WIFI_STATE_ENABLED == wifiState || WifiManager.WIFI_STATE_ENABLING == wifiState) {
				wifiManager.startScan();
			} else if (1 == ScanAlwaysMode.isScanAlwaysAvailable(wifiManager)) {
				wifiManager.startScan();
			} else {
				NipsEvent event = new NipsEvent(7);
				event.timestamp = System.currentTimeMillis();

				// An event at or above the threshold is sent only when the previous unavailable
				// pass also reached it, so the first such event is held back.
				if (event.qstate < WifiReceiver.NIPS_NONE_MAX_COUNT || noneNips == true)
					PositioningrNotifier.sendBroadcastNipsEvent(context, event);

				if (event.qstate >= WifiReceiver.NIPS_NONE_MAX_COUNT) {
					noneNips = true;
				} else {
					noneNips = false;
				}
			}
			long currentTime = System.currentTimeMillis();

			// An updateTime of 0 means GPS is off, so updateGPS keeps its last value.
			if (WifiReceiver.updateTime != 0) {
				if (currentTime - WifiReceiver.updateTime > 15000) {
					updateGPS = false;
				} else {
					updateGPS = true;
				}
			}

			// An interrupt is only logged and the loop goes on; clearing running is what ends it.
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
