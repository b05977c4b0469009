/*
 * Owns the Wi-Fi side of positioning as one process-wide instance. getInstance builds it once with
 * a WifiReceiver. startProvider registers that receiver for scan results and starts a WifiScanTask
 * thread, and stopProvider undoes both. Start and stop run under the instance lock and use
 * wifiScanTask as the started flag, so a second start or stop does nothing. The setters pass mode,
 * policy, mock-up and dev settings to the receiver, and the interval to the running task as well.
 */
package com.selvomex.gistech.android.cake.position.nips;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.selvomex.gistech.android.cake.navigation.Config;
import com.selvomex.gistech.android.cake.position.PositioningProvider;
import com.selvomex.gistech.android.cake.position.nips.policy.NipsPolicy;
import com.selvomex.gistech.android.emmet.BinaryNips;

/**
 * Wi-Fi positioning source, a singleton like SensorProvider: WifiScanTask starts a scan every
 * interval on its own thread, and WifiReceiver turns each scan result into a NIPS broadcast. It
 * must be created on a thread with a Looper (WifiReceiver's GPS handler binds to it).
 */
public class NipsProvider implements PositioningProvider {

	private static NipsProvider instance = null;

	private Context context;
	private WifiManager wifiManager;
	private WifiReceiver wifiReceiver;
	private WifiScanTask wifiScanTask;
	private Thread thread;
	/**
	 * Kept here so a task created by a later startProvider begins with the latest setNipsInterval
	 * value.
	 */
	private long interval = Config.SCAN_CYCLE;

	/**
	 * Returns null when the device has no WifiManager; instance then stays null, so a later call
	 * tries again. The policy is used only when the instance is created.
	 */
	public static NipsProvider getInstance(Context context, NipsPolicy.EnumNipsPolicy enumNipsPolicy) {
		// Later calls return the stored instance and ignore both arguments, including a different
		// context.
		if (instance == null)
			instance = new NipsProvider().init(context, enumNipsPolicy);
		return instance;
	}

	private NipsProvider() {
	}

	private NipsProvider init(Context context, NipsPolicy.EnumNipsPolicy enumNipsPolicy) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		this.context = context;
		// The receiver is created with the first caller's context, which also registers and
		// unregisters it.
		wifiReceiver = new WifiReceiver(context, wifiManager);
		wifiReceiver.setNipsPolicy(enumNipsPolicy);
		return this;
	}

	@Override
	public boolean startProvider() {
		synchronized (this) {
			// Already started: a repeat call does nothing and reports success.
			if (wifiScanTask != null)
				return true;

			// Two registrations: the platform broadcast for finished scans here, and the
			// receiver's own registerRecevier. stopProvider undoes them in the same pairing.
			context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			wifiReceiver.registerRecevier();
			wifiReceiver.setNipsFirst();

			wifiScanTask = new WifiScanTask(context, wifiManager);
			// The task starts with the interval set so far; later changes reach it through
			// setNipsInterval.
			wifiScanTask.setInterval(interval);
			thread = new Thread(wifiScanTask);
			thread.start();
			return true;
		}
	}

	@Override
	public void stopProvider() {
		synchronized (this) {
			if (wifiScanTask != null) {
				// The interrupt ends the task's sleep, so it sees running=false at once.
				wifiScanTask.setRunning(false);
				thread.interrupt();
				// Context.unregisterReceiver throws for a receiver that is not registered, so this
				// runs only while a task exists.
				context.unregisterReceiver(wifiReceiver);
				wifiReceiver.unregisterRecevier();
				// Clearing the task lets a later startProvider build a new task and thread.
				wifiScanTask = null;
				thread = null;
			}
		}
	}

	public void setNipsPolicy(NipsPolicy.EnumNipsPolicy enumNipsPolicy) {
		// Works whether or not the provider is started, since the receiver exists from init on.
		wifiReceiver.setNipsPolicy(enumNipsPolicy);
	}

	public void setNipsInterval(long interval) {
		synchronized (this) {
			this.interval = interval;
			if (wifiScanTask != null)
				wifiScanTask.setInterval(interval);
		}
	}

	public void setNipsMode(int mode) {
		wifiReceiver.setNipsMode(mode);
	}

	public void setMockupPosition(boolean real, String clxId, int cZOrder, int gId) {
		wifiReceiver.setMockupPosition(real, clxId, cZOrder, gId);
	}

	/**
	 * True when the NIPS data set up for positioning is the given group's, or the complex's: a
	 * complex id is its group id followed by three characters.
	 */
	public boolean isNipsProvide(String gId) {
		// Example: group id G12 matches gId G12 and complex id G12abc; a null or empty group id
		// never matches.
		String grpId = BinaryNips.getInstance().getGrpId();
		return grpId != null && 0 < grpId.length() && gId.startsWith(grpId);
	}

	public void setDevMode(boolean set) {
		wifiReceiver.setDevMode(set);
	}
}
