/*
 * Static wrapper over the app's default SharedPreferences for location and Wi-Fi consent, board
 * and guide counters, map-data update state, downloaded city ids, app version markers and geofence
 * opt-in. initContext must run before any other method, because every accessor dereferences the
 * static sharedPreference field. Each setter writes synchronously with commit(). Changing location
 * or geofence consent also moves the application's geofence time one minute ahead.
 */
package com.naver.sally.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.naver.sally.LineMapApplication;
import com.naver.sally.location.LineMapLocationManager;
import com.naver.sally.util.FacilityDataManager;

import java.util.HashSet;
import java.util.Set;

public class LineMapPreferences {
	public static final String TAG = LineMapPreferences.class.getSimpleName();
	
	/**
	 * Three-state values: 0 is what the getter returns when nothing was stored, 1 allows and 2
	 * disallows; the Wi-Fi constants below follow the same scheme.
	 */
	public final static int LOCATION_SERVICE_ALLOW_NONE = 0;
	
	public final static int LOCATION_SERVICE_ALLOW = 1;
	
	public final static int LOCATION_SERVICE_DISALLOW = 2;
	
	public final static int WIFI_CONTROL_ALLOW_NONE = 0;
	
	public final static int WIFI_CONTROL_ALLOW = 1;
	
	public final static int WIFI_CONTROL_DISALLOW = 2;
	
	public final static String KEY_BOARD_NEW_COUNT = "boardNewCount";
	
	public final static String ROUTE_SEARCH_GUIDE_DIALOG = "route_search_guide_dialog";
	
	public final static String LOCATION_NOT_FOUND_DIALOG_DISPLAY_COUNT = "location_not_found_dialog_display_count"; 
	
	public final static String KEY_UPDATE_DOWNLOAD_MAP_DATA_STATE = "needToUpdateMapData";

	public final static String KEY_HAS_CHECKED_METADATA_VERSION = "hasCheckedMetadataVersion";
	
	public final static String KEY_HAS_DOWNLOAD_HISTORY_CITY = "download_done_city";
	
	/**
	 * Assigned only in initContext; until then every accessor throws NullPointerException.
	 */
	private static SharedPreferences sharedPreference;
	
	private final static String KEY_LOCATION_SERVICE_ALLOW = "locationServiceAllow";
	
	private final static String KEY_WIFI_CONTROL_ALLOW = "wifiControlAllow";
	
	private final static String KEY_LATEST_VERSION = "latestVersion";
	
	private final static String KEY_CONFIRM_LATEST_APP_VERSION = "confirmLatestVersion";
	
	private final static String KEY_GEOFENCE_ALLOW = "geofence";
	
	public static void initContext(Context context) {
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);	
		// Runs on every start, but the history is a set, so repeated starts keep a single entry
		// for this id.
		setDownloadHistoryCity("392001");
	}
	
	public static void setLocationServiceAllow(int locationServiceAllow) {
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(KEY_LOCATION_SERVICE_ALLOW, locationServiceAllow);
		editor.commit();
		
		// Only the explicit disallow value calls stopAll; storing LOCATION_SERVICE_ALLOW_NONE
		// leaves location running.
		if (locationServiceAllow == LOCATION_SERVICE_DISALLOW) {
			LineMapLocationManager.getInstance().stopAll();
		}

		// 60000 ms, so the geofence time becomes one minute from now.
		LineMapApplication.getInstance().setGeofenceTime(System.currentTimeMillis() + 60000L);
	}
	
	public static int getLocationServiceAllow() {
		return sharedPreference.getInt(KEY_LOCATION_SERVICE_ALLOW, LOCATION_SERVICE_ALLOW_NONE);
	}
	
	public static void setWifiControlAllow(int wifiControlAllow) {
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(KEY_WIFI_CONTROL_ALLOW, wifiControlAllow);
		editor.commit();
	}
	
	public static int getWifiControlAllow() {
		return sharedPreference.getInt(KEY_WIFI_CONTROL_ALLOW, WIFI_CONTROL_ALLOW_NONE);
	}
	
	public static void setNewArrivalBoardCount(int newCount) {
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(KEY_BOARD_NEW_COUNT, newCount);
		editor.commit();
	}
	public static int getBoardNewCount() {
		return sharedPreference.getInt(KEY_BOARD_NEW_COUNT, 0);
	}
	
	public static void setUpdateOrDownloadMapDataState(boolean state) {
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(KEY_UPDATE_DOWNLOAD_MAP_DATA_STATE, state);
		editor.commit();
	}

	public static boolean getUpdateOrDownloadMapDataState(){
		// True only when the flag is set and either no version was confirmed or the current
		// metadata version differs from the confirmed one. Example: flag true, confirmed "3",
		// current "4" gives true; confirmed "3" with current null gives false.
		boolean newUpdateState =  sharedPreference.getBoolean(KEY_UPDATE_DOWNLOAD_MAP_DATA_STATE, false);
		String currentVersion = FacilityDataManager.getCurrentMetaDataVersion();
		String checkedVersion = getConfirmMetaDataVersion();
		return newUpdateState && (checkedVersion == null || ((currentVersion != null) && !checkedVersion.equals(currentVersion)));
	}

	public static void updateGuideDisplayCount(String key) {
		SharedPreferences.Editor editor = sharedPreference.edit();
		// A never-updated key starts at 1 here, so the first update stores 2 while
		// getGuideDisplayCount reports 0 for that key before it.
		int state = sharedPreference.getInt(key, 1);
		editor.putInt(key, state+1);
		editor.commit();
	}

	public static int getGuideDisplayCount(String key){
		return sharedPreference.getInt(key, 0);
	}
	
	public static void setConfirmMetaDataVersion(String version){
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(KEY_HAS_CHECKED_METADATA_VERSION, version);
		editor.commit();
	}
	
	public static String getConfirmMetaDataVersion(){
		return sharedPreference.getString(KEY_HAS_CHECKED_METADATA_VERSION, null);
	}
	
	public static Set<String> getDownloadHistoryCitySet(){		
		// Returns null only if the key was never written, which initContext prevents by always
		// adding an entry.
		return sharedPreference.getStringSet(KEY_HAS_DOWNLOAD_HISTORY_CITY, null);
	}
	
	public static boolean hasDownloadHistory(String cityId){
		// The empty default makes a missing key answer false instead of failing on null.
		Set<String> downloadHistorySet = sharedPreference.getStringSet(KEY_HAS_DOWNLOAD_HISTORY_CITY, new HashSet<String>());
		return downloadHistorySet.contains(cityId);
	}
	
	public static void setDownloadHistoryCity(String city){
		SharedPreferences.Editor editor = sharedPreference.edit();
		// copy, since the set returned by SharedPreferences must not be modified
		Set<String> downloadDoneCitySet = new HashSet<String>(sharedPreference.getStringSet(KEY_HAS_DOWNLOAD_HISTORY_CITY, new HashSet<String>()));
		// Adding an id that is already present leaves the set unchanged, but the set is still
		// committed.
		downloadDoneCitySet.add(city);
		editor.putStringSet(KEY_HAS_DOWNLOAD_HISTORY_CITY, downloadDoneCitySet);
		editor.commit();
	}


	public static void setLatestVersion(String version){
		SharedPreferences.Editor editor = sharedPreference.edit();
		String latestVesion = sharedPreference.getString(KEY_LATEST_VERSION, "");
		// A null or unchanged version returns early, so the editor opened above is dropped without
		// a write.
		if(version == null || version.equals(latestVesion)){
			return;
		}
		editor.putString(KEY_LATEST_VERSION, version);
		editor.commit();
		
	}
	
	public static String getLatestVersion(){
		return sharedPreference.getString(KEY_LATEST_VERSION, null);
	}
	
	public static void setConfirmLatestVersion(String version){
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(KEY_CONFIRM_LATEST_APP_VERSION, version);
		editor.commit();
		
	}
	
	public static String getConfirmLatestVersion(){
		// With nothing stored, the running app's version is returned, so the confirmed version
		// equals the installed one.
		return sharedPreference.getString(KEY_CONFIRM_LATEST_APP_VERSION, LineMapApplication.getVersion());
	}

	public static void setGeofenceAllow(boolean allow){
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putBoolean(KEY_GEOFENCE_ALLOW, allow);
		editor.commit();
		LineMapApplication.getInstance().setGeofenceTime(System.currentTimeMillis() + 60000L);
	}
	
	public static boolean isAllowedGeofence(){
		// Geofencing counts as allowed until it is explicitly turned off.
		return sharedPreference.getBoolean(KEY_GEOFENCE_ALLOW, true);
	}


}
