/*
 * Singleton that merges two location sources into one stream of LocationModel values for a single
 * LineMapLocationListener. One source is device fixes from the fused location client, or the last
 * network fix if that client fails to connect. The other is NIPS fixes that arrive as broadcasts
 * from NaviCtl. initContext must run first: the constructor binds NaviCtl, and a one-shot receiver
 * sets fNaviCtlReady when the bind succeeds; every NaviCtl call is gated on that flag.
 * startTracking or startNavigation calls stopAll, then registers the matching receiver and starts
 * the device client, and every fix funnels through onLocationChanged, which prefers a NIPS fix
 * newer than 10 seconds.
 */
package com.naver.sally.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.naver.sally.LineMapApplication;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.ga.GA;
import com.naver.sally.model.LocationModel;
import com.naver.sally.preference.LineMapPreferences;
import com.selvomex.gistech.android.cake.NaviCtl;
import com.selvomex.gistech.android.cake.position.PositioningrNotifier;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;
import com.selvomex.gistech.android.cake.position.event.PositionEvent;
import com.selvomex.gistech.android.cake.position.nips.policy.NipsPolicy;
import com.selvomex.gistech.android.cake.satisfaction.SatisfactionClxData;
import com.selvomex.gistech.android.cake.satisfaction.SatisfactionData;
import com.selvomex.gistech.android.cake.satisfaction.SatisfactionFloorData;

import java.io.File;

public class LineMapLocationManager implements
		LocationListener {

	/**
	 * Only one listener is held; setLocationListener replaces it, and onLocationChanged uses its
	 * absence to time tracking out.
	 */
	private LineMapLocationListener fLocationListener;

	/**
	 * True between a successful start and the next stopAll; any fix that arrives while this is
	 * false makes onLocationChanged call stopAll.
	 */
	private boolean fTracking;

	/**
	 * Set by startNipsMockUp and cleared by stopNipsMockUp; logToGA passes it to getGALoggingData.
	 */
	private boolean fNipsMockingUp;

	private Context fContext;
		
	private LocationManager fLM;

	/**
	 * Set only when the binding broadcast carries a true extra and never cleared here; stopAll,
	 * the mock methods, pause, resume, unbind and logToGA all check it before touching NaviCtl.
	 */
	private boolean fNaviCtlReady;

	private NaviCtl fNaviCtl;

	/**
	 * Provider name set by NIPSLocationWrapper, which lets onLocationChanged tell NIPS fixes apart
	 * from device fixes.
	 */
	public static final String NIPS_PROVIDER = "NIPS";

	/**
	 * These flags record registration, so the stop methods unregister only receivers that were
	 * actually registered.
	 */
	private boolean fNipsRegistered;

	private boolean fNaviRegistered;

	private LineMapLocationManager(Context aContext) {
		fContext = aContext;
		fLM = (LocationManager) fContext.getSystemService(Context.LOCATION_SERVICE);

		// Turns NIPS broadcasts into wrapped fixes. A qstate of 0 to 3 builds a LocationModel from
		// the event and the previous model; any other qstate sends the timeout instance, which
		// onLocationChanged reports as onNipsTimeout.
		fNipsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent inIntent) {
				if ("gistech.intent.action.NIPS_ACTION".equals(inIntent.getAction())) {
					NipsEvent e = inIntent.getParcelableExtra("NIPS_DATA");
					if (e == null) {
						return;
					}

					switch (e.qstate){
					case 0: case 1: case 2: case 3:
						LineMapLocationManager.this.onLocationChanged(
								new NIPSLocationWrapper(new LocationModel(e, fLastLocationModel)));
						break;
					default:
						LineMapLocationManager.this.onLocationChanged(
								new NIPSLocationWrapper(LocationModel.TIME_OUT_INSTANCE));
					}				
				}
			}
		};
		// Same mapping as the NIPS receiver, but for navigation position events; only
		// startNavigation registers it.
		fNaviReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent inIntent) {
				if ("gistech.intent.action.POSITION_ACTION".equals(inIntent.getAction())) {
					PositionEvent e = inIntent.getParcelableExtra("POSITION_DATA");
					if (e == null) {
						return;
					}

					switch (e.qstate){
					case 0: case 1: case 2: case 3:
						LineMapLocationManager.this.onLocationChanged(
								new NIPSLocationWrapper(new LocationModel(e, fLastLocationModel)));
						break;
					default:
						LineMapLocationManager.this.onLocationChanged(
								new NIPSLocationWrapper(LocationModel.TIME_OUT_INSTANCE));
					}
				}
			}
		};
		
		// One-shot receiver: it unregisters itself on the first binding broadcast whether or not
		// the bind succeeded, so a failed bind leaves fNaviCtlReady false.
		IntentFilter iff = new IntentFilter("gistech.intent.action.BINDING_ACTION");
		fContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent inIntent) {
				if ("gistech.intent.action.BINDING_ACTION".equals(inIntent.getAction())) {
					fContext.unregisterReceiver(this);
					boolean success = 
							inIntent.getBooleanExtra("BINDING_DATA", false);
					if(success) {
						fNaviCtlReady = true;
					}
				}
			}
		}, iff);

		// The bind result arrives only through the receiver registered above, not through this
		// call.
		fNaviCtl = NaviCtl.getInstance(fContext);
		fNaviCtl.bind(LineMapApplication.isDevVersion());
		
		// An interval and displacement of zero ask the fused provider for updates as often as it
		// delivers them, at balanced power.
		fRequest = LocationRequest.create();
        fRequest.setInterval(0);
        fRequest.setSmallestDisplacement(0);
        fRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        
	    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(
	    		fContext,
	    		new GoogleApiClient.ConnectionCallbacks() {
	    			@Override
	    			public void onConnectionSuspended(int arg0) { 
	    			}
	    			@Override
	    			public void onConnected(Bundle arg0) {
	    				// Seeds fLastLocationModel from the cached fix only if that fix is newer.
	    				// The fix then goes through onLocationChanged, which returns at once on
	    				// null, and only after that are continuous updates requested.
	    				final Location loc = LocationServices.FusedLocationApi.getLastLocation(fAPIClient);
	    				if(loc != null) {
	    					if(fLastLocationModel.fTime < loc.getTime()) {
	    						fLastLocationModel = new LocationModel(loc);
	    					}
	    				}
	    				LineMapLocationManager.this.onLocationChanged(loc);
	    				LocationServices.FusedLocationApi.requestLocationUpdates(fAPIClient, fRequest,
	    						new com.google.android.gms.location.LocationListener() {
	    					@Override
	    					public void onLocationChanged(Location location) {
	    						LineMapLocationManager.this.onLocationChanged(location);
	    					}
	    				});
	    			}
	    		},
	    		new GoogleApiClient.OnConnectionFailedListener() {
	    			@Override
	    			public void onConnectionFailed(ConnectionResult arg0) {
	    				// Fallback when the fused client cannot connect: a single last network fix
	    				// is used, and no continuous updates follow on this path.
	    				final Location loc = fLM.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    				if(loc != null) {
    						fLastLocationModel = new LocationModel(loc);
		    				LineMapLocationManager.this.onLocationChanged(loc);
	    				}
	    			}
	    		});
	    
	    builder.addApi(LocationServices.API);
		fAPIClient = builder.build();
	}
	
	private static LineMapLocationManager sInstance;
	
	/**
	 * Only the first call creates the instance and later contexts are ignored; getInstance returns
	 * null until this has run.
	 */
	public static void initContext(Context aContext) {
		if(sInstance == null) {
			sInstance = new LineMapLocationManager(aContext);
		}
	}
	
	public static LineMapLocationManager getInstance() {
		return sInstance;
	}

	private BroadcastReceiver fNipsReceiver;

	private BroadcastReceiver fNaviReceiver;

	private GoogleApiClient fAPIClient;

	private final LocationRequest fRequest;
	
	/**
	 * Only broadcasts from senders holding the positioning permission reach the receiver.
	 */
	private void startNipsReceiver() {
		fNipsRegistered = true;
		fContext.registerReceiver(fNipsReceiver, new IntentFilter("gistech.intent.action.NIPS_ACTION"),
				PositioningrNotifier.Permissions.POSITIONING_PERMISSION, null);
	}

	private void stopNipsReceiver() {
		if(fNipsRegistered) {
			fContext.unregisterReceiver(fNipsReceiver);
		}
		fNipsRegistered = false;
	}

	private void stopNaviReceiver() {
		if(fNaviRegistered) {
			fContext.unregisterReceiver(fNaviReceiver);
		}
		fNaviRegistered = false;
	}

	private void startNaviReceiver() {
		fNaviRegistered = true;
		fContext.registerReceiver(fNaviReceiver, new IntentFilter("gistech.intent.action.POSITION_ACTION"),
				PositioningrNotifier.Permissions.POSITIONING_PERMISSION, null);
	}

	public boolean isTracking() {
		return fTracking;
	}
	
	/**
	 * Throws LocationServiceIsNotAllowed unless the preference is 1. Device updates start unless
	 * nipsOnly is set, and NIPS starts only when Wi-Fi scanning can be enabled and NaviCtl is
	 * bound. Each missing step throws NIPSIsNotAvailable when nipsOnly is set; otherwise start
	 * returns with the device client alone. Example: useNips true, nipsOnly false, NaviCtl
	 * unbound, so the device client connects and the method returns without error.
	 */
	private synchronized void start(boolean useNips, boolean nipsOnly, boolean clientNipsOnly) throws LocationServiceIsNotAllowed, NIPSIsNotAvailable {
		if (1 != LineMapPreferences.getLocationServiceAllow()) {
			throw new LocationServiceIsNotAllowed();
		}

		// Clears any earlier session first, so receivers and the fused client are not started
		// twice.
		stopAll();
		
		if(!nipsOnly) {
			startDevice();
		}
		
		if (useNips) {
			if (WifiUtil.setEnableWifiScan(fContext)) {
				if (!fNaviCtlReady) {
					if (nipsOnly) {
						throw new NIPSIsNotAvailable();
					}
					return;
				}
				
				startNipsReceiver();

				ChunkDataManager lData = ChunkDataManager.getInstance();
				// Both metadata files are read from the NIPS metadata directory of
				// ChunkDataManager and handed to NaviCtl before positioning starts.
				String lNipsGeojsonPath = new File(lData.getNipsMetadataDir(), "nipsGeofence.json").getAbsolutePath();
				String lNipsUsetInfoPath = new File(lData.getNipsMetadataDir(), "nipsUseInfo.json").getAbsolutePath();

				fNaviCtl.setGeofencingData(lNipsGeojsonPath, lNipsUsetInfoPath, 1);
				// A false return becomes NIPSIsNotAvailable, so startTracking never reaches the
				// line that sets fTracking.
				if(!fNaviCtl.startPositioning(NipsPolicy.EnumNipsPolicy.TRACKING, 5000, (clientNipsOnly ? 1 : 0))) {
					throw new NIPSIsNotAvailable();
				}
			}
			else {
				if(nipsOnly) {
					throw new NIPSIsNotAvailable();
				}
			}
		}
	}

	/**
	 * fTracking is set only if start returns normally; after an exception it stays false, as
	 * stopAll left it.
	 */
	public synchronized void startTracking(boolean useNips, boolean nipsOnly, boolean clientNipsOnly) throws LocationServiceIsNotAllowed, NIPSIsNotAvailable {
		start(useNips, nipsOnly, clientNipsOnly);
		
		fTracking = true;
		notifyStateChanged();
	}
	
	/**
	 * Unlike start, this sets up NIPS first and starts the device client only when mustUseNips is
	 * false. In that case an unusable Wi-Fi scan or an unbound NaviCtl is tolerated and device
	 * fixes alone drive tracking. A false return from NaviCtl.startNavigation throws in either
	 * case.
	 */
	public void startNavigation(boolean mustUseNips) throws LocationServiceIsNotAllowed, NIPSIsNotAvailable {
		if(LineMapPreferences.getLocationServiceAllow() != 1) {
			throw new LocationServiceIsNotAllowed();
		}

		stopAll();
		
		if(WifiUtil.setEnableWifiScan(fContext)) {
			if(fNaviCtlReady) {
				startNaviReceiver();

				if (!fNaviCtl.startNavigation()) {
					throw new NIPSIsNotAvailable();
				}
			}
			else if(mustUseNips) {
				throw new NIPSIsNotAvailable();
			}
		}
		else {
			if(mustUseNips) {
				throw new NIPSIsNotAvailable();
			}
		}
		
		if(!mustUseNips) {
			startDevice();
		}

		fTracking = true;
		notifyStateChanged();
	}
	
	public void notifyStateChanged() {
		if(fLocationListener != null) {
			fLocationListener.onStateChanged(this, fTracking);
		}
	}

	/**
	 * Connects only with Android location consent and only when the client is neither connected
	 * nor connecting; fixes then arrive through onConnected.
	 */
	private void startDevice() {
		if(WifiUtil.checkAndroidLocationConsent(fContext)) {
			if(!fAPIClient.isConnected() && !fAPIClient.isConnecting()) {
				fAPIClient.connect();
			}
		}
	}

	/**
	 * Each step checks its own state, so stopAll can run repeatedly. It reports the stopped state
	 * to the listener and then sends the accumulated NaviCtl counts through logToGA.
	 */
	public void stopAll() {
		if(fAPIClient.isConnected()) {
			fAPIClient.disconnect();
		}

		LocationModel lm = getLastLocation();
		if(lm != null) {
			lm.fPositionEvent = null;
		}

		fLM.removeUpdates(this);

		if(fNaviCtlReady) {
			stopNips();
			stopNavi();
		}

		fTracking = false;
		notifyStateChanged();

		logToGA();
	}

	private void stopNavi() {
		stopNaviReceiver();
		fNaviCtl.stopNavigation();
	}

	private void stopNips() {
		stopNipsReceiver();
		fNaviCtl.stopPositioning();
	}
	
	// 위치가 오래 잡히지 않을 때 체크하기 위한 변수
	private long fLastEmptyTime;
	/**
	 * How long, in milliseconds, fixes may keep arriving with no listener before everything stops;
	 * a value of zero stops on the first such fix.
	 */
	private long fExpiryTime = 10000L;
	
	/**
	 * With no listener, the first fix stamps fLastEmptyTime, and a later fix stops everything once
	 * fExpiryTime has passed. For example, fixes at t=0 and t=12000 with the 10000 default trigger
	 * stopAll on the second. Having a listener resets the stamp to zero.
	 */
	@Override
	public synchronized void onLocationChanged(Location location) {
		
		if(location == null) {
			return;
		}
		
		if(fLocationListener == null) {
			if(fExpiryTime == 0) {
				stopAll();
				return;
			}

			long t1 = System.currentTimeMillis();		
			if(fLastEmptyTime == 0) {
				fLastEmptyTime = t1;
			}
			else if(t1 - fLastEmptyTime >= fExpiryTime) {
				stopAll();
				return;
			}
		}
		else {
			fLastEmptyTime = 0;
		}
			
		// stopAll runs here, but processing continues, so this fix is still stored and delivered.
		if(!fTracking) {
			stopAll();
		}
		
		String p = location.getProvider();
		if(NIPS_PROVIDER.equals(p)) {
			LocationModel lm = ((NIPSLocationWrapper)location).getLocationModel();
			if(lm.isTimeoutInstance()) {
				onNipsTimeoutNotify();
				return;
			}
			else if(lm.isNipsLocation()) {
				GA.setMyLocationOn(lm.fComplexId);		
				setLocationModelAndNotify(lm);
				return;
			}
		}
		
		// device location is used unless a NIPS fix from the last 10 seconds exists
		long updateTime = System.currentTimeMillis() - fLastLocationModel.fTime;
		// Example: a NIPS fix stored 4000 ms ago blocks this device fix, while one stored 10000 ms
		// ago or earlier is replaced.
		if(!fLastLocationModel.isNipsLocation() || updateTime >= 10000) {
			LocationModel lm2 = new LocationModel(location);
			setLocationModelAndNotify(lm2);
		}
	}

	/**
	 * Carries a LocationModel through the Location-typed onLocationChanged path; the Location
	 * fields themselves are not filled in.
	 */
	public class NIPSLocationWrapper extends Location {

		private final LocationModel fLocationModel;

		public NIPSLocationWrapper(LocationModel aLocationModel) {
			super(NIPS_PROVIDER);
			fLocationModel = aLocationModel;
		}

		public LocationModel getLocationModel() {
			return fLocationModel;
		}

		@Override
		public String getProvider() {
			return NIPS_PROVIDER;
		}
	}

	private void onNipsTimeoutNotify() {
		if(fLocationListener != null) {
			fLocationListener.onNipsTimeout(this);
		}
	}

	/**
	 * Starts as the timeout instance, so this field is never null, although the getLastLocation
	 * overloads that take arguments can still return null.
	 */
	private LocationModel fLastLocationModel = LocationModel.TIME_OUT_INSTANCE;

	private void setLocationModelAndNotify(LocationModel aLocation) {
		fLastLocationModel = aLocation;
		notifyLocation(fLastLocationModel);
	}

	private void notifyLocation(LocationModel aLocationModel) {
		if(fLocationListener != null) {
			fLocationListener.onLocationUpdated(this, aLocationModel);
		}
	}

	/**
	 * Reports the current tracking state at once, so a new listener starts in step with the
	 * manager.
	 */
	public void setLocationListener(LineMapLocationListener aLocationListener) {
		fLocationListener = aLocationListener;
		if(fLocationListener != null) {
			fLocationListener.onStateChanged(this, fTracking);
		}
	}

	/**
	 * Clears the listener only if it is the current one, so a listener that was already replaced
	 * cannot remove its successor.
	 */
	public void removeLocationListener(LineMapLocationListener aLocationListener) {
		if(fLocationListener == aLocationListener) {
			fLocationListener = null;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public LocationModel getLastLocation() {
		return fLastLocationModel;
	}

	public LocationModel getLastLocation(boolean mustBeNips) {
		// Returns null when NIPS is required but the last fix came from the device.
		if(mustBeNips && !fLastLocationModel.isNipsLocation()) {
			return null;
		}
		return fLastLocationModel;
	}

	/**
	 * Age is checked before source: with validTime 5000 and a fix stored 6000 ms ago this returns
	 * null even when mustBeNips is false.
	 */
	public LocationModel getLastLocation(boolean mustBeNips, long validTime) {

		long updateTime = System.currentTimeMillis() - fLastLocationModel.fTime;
		if(updateTime >= validTime) {
			return null;
		}

		return getLastLocation(mustBeNips);
	}

	public NaviCtl getNaviCtl() {
		return fNaviCtl;
	}

	public boolean isNipsMockingUp() {
		return fNipsMockingUp;
	}

	/**
	 * Both mock methods return without changing fNipsMockingUp until NaviCtl is bound.
	 */
	public void stopNipsMockUp() {
		if(!fNaviCtlReady) {
			return;
		}
		fNipsMockingUp = false;

		fNaviCtl.setMockupPosition(true, "", 0, -1);
	}

	public void startNipsMockUp(String path,
								String groupId,
								String complexId,
								int complexZOrder,
								int gid) {
		if(!fNaviCtlReady) {
			return;
		}

		fNipsMockingUp = true;

		fNaviCtl.setMockupPosition(false, complexId, complexZOrder, gid);
		fNaviCtl.setNipsGrpId(path, groupId);
	}

	/**
	 * Pause and resume act on NaviCtl positioning only and are ignored before the bind succeeds.
	 */
	public void pauseNavi() {
		if(!fNaviCtlReady) {
			return;
		}
		fNaviCtl.pausePositioning();
	}

	public void resumeNavi() {
		if(!fNaviCtlReady) {
			return;
		}
		fNaviCtl.resumePositioning();
	}
	
	public boolean isNaviCtlReady() {
		return fNaviCtlReady;
	}

	/**
	 * fNaviCtlReady keeps its value after this call.
	 */
	public void unbind() {
		if(fNaviCtlReady) {
			fNaviCtl.unbind();
		}
	}

	/**
	 * Pulls the accumulated counts from NaviCtl, passing the mock flag, then sends one metrics
	 * event per complex and one per floor within it. Dev builds also log each count, and a null
	 * result sends nothing.
	 */
	public void logToGA() {
		if(!fNaviCtlReady) {
			return;
		}
		SatisfactionData data = fNaviCtl.getGALoggingData(isNipsMockingUp());
		if(data != null){
			for (SatisfactionClxData cData : data.clxData) {
				if(LineMapApplication.isDevVersion()) {
					Log.i("TOWN", "CLX ID: " + cData.clxId);
					Log.i("TOWN", "내위치 요청 횟수: " + cData.nipsRequestCount);
					Log.i("TOWN", "내위치 성공 횟수: " + cData.nipsResultSucCount);
					Log.i("TOWN", "내위치 실패 횟수: " + cData.nipsResultFailCount);
					Log.i("TOWN", "길안내 횟수: " + cData.routeReqestCount);
					Log.i("TOWN", "길안내 성공 횟수: " + cData.routeResultSucCount);
					Log.i("TOWN", "길현재위치 on 상태에서 길안내 횟수: " + cData.routeStartGuideCount);
					Log.i("TOWN", "길안내 완료 횟수: " + cData.routeReachGoalCount);
					Log.i("TOWN", "경로이탈 메시지 횟수: " + cData.routeBreakAwayCount);
					Log.i("TOWN", "길안내 중 내 위치 측위 성공 횟수: " + cData.nipsRouteResultSucCount);
					Log.i("TOWN", "길안내 중 내 위치 측위 무시 횟수: " + cData.nipsRouteResultDiscardCount);
					Log.i("TOWN", "추천1로 이동한 횟수: " + cData.routeRecommend1Count);
					Log.i("TOWN", "추천2로 이동한 횟수: " + cData.routeRecommend2Count);
					Log.i("TOWN", "엘리베이터로 이동한 횟수: " + cData.routeElevatorCount);
					Log.i("TOWN", "에스컬레이터로 이동한 횟수: " + cData.routeEscalatorCount);
					Log.i("TOWN", "계단으로이동한 횟수: " + cData.routeStairCount);
					Log.i("TOWN", "내위치 성공시 AP 개수: " + cData.nipsApCountSuc);
					Log.i("TOWN", "내위치 실패시 AP 개수: " + cData.nipsApCountFail);
				}
				GA.sendClxMetrics("Location", "location.clx", cData);
				for (SatisfactionFloorData fData : cData.floorData) {
					if(LineMapApplication.isDevVersion()) {
						Log.i("TOWN", "층: " + fData.cZOrder + " 내위치 성공 횟수: " + fData.sucCount + " 경로이탈 메시지 횟수: " + fData.routeBreakAwayCount);
					}
					GA.sendFloorMetrics("Location", "location.floor", cData.clxId, fData);
				}
			}
		}
	}
}
