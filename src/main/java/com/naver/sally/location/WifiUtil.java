/*
 * Static helpers that read and change the device's Wi-Fi, scan-always and location-setting state
 * through system services and secure settings. setEnableWifiScan counts Wi-Fi as usable when the
 * radio is on or turning on, or when scan-always is available. Otherwise it switches Wi-Fi on only
 * if the stored preference allows it. onScanAlwaysAvailable hands a listener to the activity
 * before launching the system scan-always request under REQUEST_CODE_SCAN_ALWAYS.
 * checkAndroidLocationConsentHigh records what it finds in the public static provider flags, which
 * every caller in the process then shares.
 */
package com.naver.sally.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.naver.sally.activity.BaseActivity;
import com.naver.sally.preference.LineMapPreferences;
import com.naver.sally.util.UIUtil;

import java.lang.reflect.Method;

public class WifiUtil {
	public  static final String TAG = WifiUtil.class.getSimpleName();
	/**
	 * Request code used when onScanAlwaysAvailable starts the system scan-always request.
	 */
	public static final int REQUEST_CODE_SCAN_ALWAYS = 100;
	public static final int REQUEST_CODE_ANDROID_LOCATION_CONSENT = 200;
	/**
	 * Flags written by checkAndroidLocationConsentHigh; they keep their last values between calls,
	 * so a flag a call does not set still holds an older result.
	 */
	public static boolean fGpsProvider = false;
	public static boolean fNetworkProvider = false;
	public static boolean fKitkatHighAccuracy = false;

	/**
	 * <h2>Set WiFi Enable</h2>
	 * Enable WiFi
	 * @param context context application
	 * @return boolean
	 */
	public static boolean setEnableWifiScan(Context context){
		
		// Starts true, so the Wi-Fi-on branch, the scan-always branch and the branch that switches
		// Wi-Fi on all report true; only a preference value other than 1 yields false.
		boolean enable = true;
		if( isOnWifi(context) || isScanAlwaysAvailable(context) ) {
			enable = true;
		} else {
			int val = LineMapPreferences.getWifiControlAllow();
			if( val == 1 ) {
				WifiManager wifi_manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
				// The method returns true right after asking to enable, without waiting for the
				// radio to reach the enabled state.
				wifi_manager.setWifiEnabled(true);
			}else {
				enable = false;
			}
		}		
		
		return enable;
	}
	

	/**
	 * On Wifi
	 * @param context
	 * @return
	 */
	public static boolean isOnWifi(Context context){
		boolean ret = false;
		WifiManager wifi_manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		int wifiState = wifi_manager.getWifiState();
		// ENABLING counts as on, so a radio that is still starting up already reports true.
		if ( ( wifiState == WifiManager.WIFI_STATE_ENABLING )
				|| ( wifiState == WifiManager.WIFI_STATE_ENABLED ) ){
			ret = true;
		}	
		return ret;
	}

	/**
	 * Reads the hotspot state through reflection on WifiManager's declared isWifiApEnabled method;
	 * any failure, such as a missing method or denied access, leaves the result false.
	 */
	public static boolean isSharingWifi(Context context){
		boolean on = false;
		// get state WiFiAP
		try {
			final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			Method method = manager.getClass().getDeclaredMethod("isWifiApEnabled");
			method.setAccessible(true);
			on = (Boolean) method.invoke(manager);
		} catch (Throwable ignored) {
		}

		return on;
	}

	/**
	 * Scan Always available
	 */
	@SuppressLint("NewApi")
	public static boolean isScanAlwaysAvailable(Context context){
		// isScanAlwaysAvailable exists from API 18, so older versions report false without
		// querying the service.
		if( UIUtil.getOsVersion() >= 18){
			final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if( wm.isScanAlwaysAvailable() ){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when the request activity was started or when an exception was thrown, and
	 * false when scan-always is already available or the OS is below the JellyBean value from
	 * UIUtil.
	 */
	@SuppressLint("NewApi")
	public static boolean onScanAlwaysAvailable(BaseActivity activity, Runnable listener){
		boolean result = false;
		if( UIUtil.getOsVersion() >= UIUtil.getJellyBeanApiVersion()){
			try {
				final WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
				if ( !wm.isScanAlwaysAvailable() ) {
					// The listener is stored on the activity before the request activity launches,
					// so it is already set when the result for this request code comes back.
					activity.setWifiPostHandler(listener);
					
					Intent intent = new Intent();
					intent.setAction("android.net.wifi.action.REQUEST_SCAN_ALWAYS_AVAILABLE");
					activity.startActivityForResult(intent, REQUEST_CODE_SCAN_ALWAYS);	
					result = true;
				}	
			} catch (Exception e) {
				result = true;
			}
		}		
		return result;
	}

	/**
	 * Android 위치 설정 동의 여부 확인
	 * @param context
	 * @return
	 */
	public static boolean checkAndroidLocationConsent(Context context) {
		boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Defaults to OFF, so a missing LOCATION_MODE setting counts as no consent.
			int locationMode = Settings.Secure.LOCATION_MODE_OFF;
			try {
				locationMode = Settings.Secure.getInt( context.getContentResolver(), Settings.Secure.LOCATION_MODE );
			} catch ( Settings.SettingNotFoundException e ) {
				e.printStackTrace();
			}
			result = locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
        	// Before KitKat, consent means the allowed-providers list is non-empty; null and an
        	// empty string both give false.
        	String providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        	if ( TextUtils.isEmpty(providers) ) {
				result = false;
        	} else {
				result = true;
        	}
        }

		return result;
	}


    public static boolean checkAndroidLocationConsentHigh(Context context) {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// If the setting is missing, the mode stays OFF and both flags are cleared.
			int locationMode = Settings.Secure.LOCATION_MODE_OFF;
			try {
				locationMode = Settings.Secure.getInt( context.getContentResolver(), Settings.Secure.LOCATION_MODE );
			} catch ( Settings.SettingNotFoundException e ) {
			}
			fGpsProvider = locationMode != Settings.Secure.LOCATION_MODE_OFF;
			// On KitKat and later, fNetworkProvider is not written here and keeps its previous
			// value.
			fKitkatHighAccuracy = locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
			// High accuracy already implies a mode other than OFF, so the result equals
			// fKitkatHighAccuracy; for example, battery-saving mode sets fGpsProvider true but
			// returns false.
			result = fGpsProvider && fKitkatHighAccuracy;

		} else {
			String	providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			// Substring match on the comma-separated provider list: "network,gps" sets both flags
			// and returns true, while "network" alone returns false.
			fGpsProvider = providers.matches(".*gps.*");
			fNetworkProvider = providers.matches(".*network.*");
			result = fGpsProvider && fNetworkProvider;
		}

		return result;
    }
	
	
	/**
	 * <h2>isConnectedToNetwork</h2> 
	 * network에 연결되었는지 검사 한다
	 * @param context
	 * @return boolean 
	 */	
	public static boolean isConnectedToNetwork(Context context) { 
		boolean retValue = false; 
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		// Null when there is no default network; that case, and a network that is not yet
		// connected, both give false.
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo(); 
		
		if (netInfo != null && netInfo.isConnected()) { 
			retValue = true; 
		} 
		return retValue; 
	}
}
