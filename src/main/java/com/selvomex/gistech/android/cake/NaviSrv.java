/*
 * Runs navigation and indoor positioning inside a bound service and exposes them to clients
 * through the AIDL stub that onBind returns. onCreate builds the route and navigation controllers
 * and the navigation, sensor and nips providers once. It also records each absent engine part as a
 * bit in engineAvailable and registers a receiver that toggles log-tracking mode. Binder calls
 * move positioningState between stop, pause and running; starting, pausing and resuming switch the
 * sensor and nips providers together. Navigation wraps positioning with the navigation provider,
 * and a route request stops positioning and reloads route and nips data for the group before
 * asking the route controller.
 */
package com.selvomex.gistech.android.cake;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import com.selvomex.gistech.android.cake.log.util.Sand;
import com.selvomex.gistech.android.cake.navigation.Config;
import com.selvomex.gistech.android.cake.navigation.NavigationController;
import com.selvomex.gistech.android.cake.navigation.RouteController;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultGuide;
import com.selvomex.gistech.android.cake.navigation.model.RequestRoute;
import com.selvomex.gistech.android.cake.navigation.model.type.RouteType;
import com.selvomex.gistech.android.cake.position.PositioningrNotifier;
import com.selvomex.gistech.android.cake.position.navigation.NavigationProvider;
import com.selvomex.gistech.android.cake.position.nips.Nips;
import com.selvomex.gistech.android.cake.position.nips.NipsProvider;
import com.selvomex.gistech.android.cake.position.nips.policy.NipsPolicy.EnumNipsPolicy;
import com.selvomex.gistech.android.cake.position.sensor.SensorProvider;
import com.selvomex.gistech.android.cake.satisfaction.PositionSatisfaction;
import com.selvomex.gistech.android.cake.satisfaction.SatisfactionData;
import com.selvomex.gistech.android.cake.util.FileUtils;
import com.selvomex.gistech.android.emmet.BinaryNips;
import com.selvomex.gistech.android.emmet.Route;

public class NaviSrv extends Service
{
	/**
	 * Pause and running are both greater than stop, which lets stopPositioning match either one
	 * with a single greater-than test.
	 */
	private static final int POSITIONING_STATE_STOP = 0;
	private static final int POSITIONING_STATE_PAUSE = 1;
	private static final int POSITIONING_STATE_RUNNING = 2;

	private NavigationController navigationController;
	private NavigationProvider navigationProvider;
	private SensorProvider sensorProvider;
	private NipsProvider nipsProvider;
	private RouteController routeController;
	private int positioningState;
	/**
	 * Set to 1 while log-tracking mode is on; only logTrackingFlagReceiver writes it and only
	 * startPositioning reads it.
	 */
	private int logTrackingFlag = 0;
	/**
	 * Bit mask of absent parts, filled in bootEngine: 0x0001 route, 0x0002 binary nips, 0x0004
	 * sensor provider, 0x0008 nips provider. For example, a missing sensor provider and nips
	 * provider give 0x000C.
	 */
	private int engineAvailable;

	private BroadcastReceiver logTrackingFlagReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(true == intent.getAction().equals("gistech.intent.action.SET_NIPSLOG_TRACKING"))
			{
				logTrackingFlag = 1;
			}
			else if(true == intent.getAction().equals("gistech.intent.action.RESET_NIPSLOG_TRACKING"))
			{
				logTrackingFlag = 0;
			}
		}
	};

	private final NaviSrvAIDL.Stub mBinder = new NaviSrvAIDL.Stub()
	{
		@Override
		public String getVersion() throws RemoteException
		{
			return "1953-162";
		}

		@Override
		public int requestRoute(String dataPath, String grpId, RequestRoute reqRoute)
				throws RemoteException
		{
			// The result of the data setup is ignored, so the route controller is asked even when
			// loading failed.
			stopPositioning();
			setUpRouteAndBinaryNips(dataPath, grpId);
			return routeController.requestRoute(grpId, reqRoute);
		}

		@Override
		public boolean startNavigation() throws RemoteException
		{
			boolean ret = false;

			// The controller stays started even when the provider fails and false is returned. On
			// success positioning runs under the navigation policy at 5000 ms in mode 0.
			navigationController.start();
			if(true == navigationProvider.startProvider())
			{
				ret = startPositioning(EnumNipsPolicy.NAVIGATION.ordinal(), 5000L, 0);
			}

			return ret;
		}

		@Override
		public boolean stopNavigation() throws RemoteException
		{
			boolean ret = true;

			// Returns false only when positioning was neither running nor paused; the navigation
			// provider and controller are stopped in either case.
			if(true == stopPositioning())
			{
				// Restores the tracking policy that the nips provider was created with in
				// bootEngine.
				nipsProvider.setNipsPolicy(EnumNipsPolicy.TRACKING);
				navigationProvider.stopProvider();
				navigationController.stop();
			}
			else
			{
				navigationProvider.stopProvider();
				navigationController.stop();
				ret = false;
			}

			return ret;
		}

		@Override
		public boolean isRunningNavigation() throws RemoteException
		{
			return navigationController.isRunning();
		}

		@Override
		public boolean existRouteKind(int kind) throws RemoteException
		{
			return routeController.existKind(RouteType.valueOf(kind));
		}

		@Override
		public boolean setRouteKind(int kind) throws RemoteException
		{
			routeController.setRouteKind(RouteType.valueOf(kind));
			return true;
		}

		@Override
		public ResultGuide getGuideResult() throws RemoteException
		{
			return routeController.getRouteGuide().getResultGuide();
		}

		@Override
		public int getRouteResultIndex(int nProto) throws RemoteException
		{
			return routeController.getRouteResultIndex(nProto);
		}

		public boolean setNipsGrpId(String dataPath, String grpId) throws RemoteException
		{
			boolean bRet = false;

			// An empty group id only clears the group in BinaryNips and returns false without
			// loading any data.
			if(grpId.length() == 0)
			{
				BinaryNips.getInstance().resetGId();
			}
			else
			{
				bRet = setUpRouteAndBinaryNips(dataPath, grpId);
			}

			return bRet;
		}

		public void setMockupPosition(boolean isOn, String clxId, int cellPos, int gId)
		{
			nipsProvider.setMockupPosition(isOn, clxId, cellPos, gId);
		}

		@Override
		public void setSaveLog(int logLevel)
		{
			// Levels 0 and 1 turn saving of the normal log off and on, level 2 turns on
			// tracking-log saving without touching the normal setting, and any other level does
			// nothing.
			if(logLevel == 0)
			{
				Sand.setSaveLog(false);
			}
			else if(1 == logLevel)
			{
				Sand.setSaveLog(true);
			}
			else if(2 == logLevel)
			{
				Sand.setSaveTrackingLog(true);
			}
		}

		@Override
		public boolean startPositioning(int nipsPolicy, long interval, int position_mode)
				throws RemoteException
		{
			long posInterval = interval;
			boolean bRet = true;

			// Fails without touching the providers when positioning is paused or already running,
			// so a paused session must be resumed or stopped first.
			if(positioningState != POSITIONING_STATE_STOP)
			{
				bRet = false;
			}
			else
			{
				// the interval never drops below 5 seconds and is fixed while navigating
				if((5000L > interval) || (true == navigationController
						.isRunning()))
				{
					// A request of 1000 ms becomes 5000 ms; a request of 10000 ms becomes 5000 ms
					// while navigation runs and is kept otherwise.
					posInterval = 5000L;
				}
				nipsProvider.setNipsPolicy(EnumNipsPolicy.valueOf(nipsPolicy));
				nipsProvider.setNipsInterval(posInterval);
				nipsProvider.setNipsMode(position_mode);

				// In normal mode the sensor provider starts before the nips provider. If either
				// fails, both are stopped and the state stays stop. Logging starts here only
				// outside navigation, matching the end condition in stopPositioning.
				if(logTrackingFlag == 0)
				{
					if(true == sensorProvider.startProvider())
					{
						if(true == nipsProvider.startProvider())
						{
							positioningState = POSITIONING_STATE_RUNNING;

							if(false == navigationController.isRunning())
							{
								Sand.startLogging(false, null, null);
							}
						}
						else
						{
							sensorProvider.stopProvider();
							nipsProvider.stopProvider();
							bRet = false;
						}
					}
					else
					{
						sensorProvider.stopProvider();
						nipsProvider.stopProvider();
						bRet = false;
					}
				}
				else
				{
					// In log-tracking mode neither provider is started; the state is still marked
					// running, so a later stop or pause calls stopProvider on both.
					positioningState = POSITIONING_STATE_RUNNING;
					PositioningrNotifier.sendBroadcastLogTrackingStart(getApplicationContext());
				}
			}

			return bRet;
		}

		@Override
		public boolean stopPositioning() throws RemoteException
		{
			boolean bRet = false;

			// Logging is ended only when navigation is not running, mirroring the start condition
			// in startPositioning.
			if(positioningState > POSITIONING_STATE_STOP)
			{
				sensorProvider.stopProvider();
				nipsProvider.stopProvider();
				positioningState = POSITIONING_STATE_STOP;
				if(false == navigationController.isRunning())
				{
					Sand.endLogging();
				}
				bRet = true;
			}
			return bRet;
		}

		@Override
		public boolean pausePositioning() throws RemoteException
		{
			boolean bRet = true;
			if(POSITIONING_STATE_RUNNING == positioningState)
			{
				sensorProvider.stopProvider();
				nipsProvider.stopProvider();
				positioningState = POSITIONING_STATE_PAUSE;
				// The navigation provider is stopped together with positioning and started again
				// in resumePositioning, both times only while the navigation controller runs.
				if(true == isRunningNavigation())
				{
					navigationProvider.stopProvider();
				}
			}
			else
			{
				bRet = false;
			}
			return bRet;
		}

		@Override
		public boolean resumePositioning() throws RemoteException
		{
			boolean bRet = true;
			if(POSITIONING_STATE_PAUSE == positioningState)
			{
				// Uses the same start order and rollback as startPositioning; on failure the state
				// stays pause, so resume can be tried again.
				if(true == sensorProvider.startProvider())
				{
					if(true == nipsProvider.startProvider())
					{
						positioningState = POSITIONING_STATE_RUNNING;
						if(true == isRunningNavigation())
						{
							navigationProvider.startProvider();
						}
					}
					else
					{
						sensorProvider.stopProvider();
						nipsProvider.stopProvider();
						bRet = false;
					}
				}
				else
				{
					sensorProvider.stopProvider();
					nipsProvider.stopProvider();
					bRet = false;
				}
			}
			else
			{
				bRet = false;
			}
			return bRet;
		}

		@Override
		public int getPositioningState() throws RemoteException
		{
			return positioningState;
		}

		@Override
		public long setNipsInterval(long interval) throws RemoteException
		{
			long posInterval = interval;
			// Applies the same clamp as startPositioning but works in any positioning state, and
			// returns the clamped value so the caller learns the interval actually used.
			if((5000L > interval) || (true == navigationController
					.isRunning()))
			{
				posInterval = 5000L;
			}
			nipsProvider.setNipsInterval(posInterval);
			return posInterval;
		}

		@Override
		public void setNipsTestAlgotithm(boolean isBasicAlgorithm)
		{
			if(isBasicAlgorithm)
			{
				// Config.NIPS_ALGORITHM is a static field, so the choice reaches every reader in
				// the process until it is set again.
				Config.NIPS_ALGORITHM = 1;
			}
			else
			{
				Config.NIPS_ALGORITHM = 2;
			}
		}

		@Override
		public boolean isNipsProvide(String gId)
		{
			return nipsProvider.isNipsProvide(gId);
		}

		@Override
		public SatisfactionData getGALoggingData(boolean mockup) throws RemoteException
		{
			PositionSatisfaction posSat = PositionSatisfaction.getInstance();
			return posSat.getData(mockup);
		}

		@Override
		public boolean setGeofenceDataFilePath(String geoPath, String useinfoPath, int radix_radius)
				throws RemoteException
		{
			BinaryNips Nips = BinaryNips.getInstance();
			return Nips.setGeofencingDataPath(geoPath, useinfoPath, radix_radius);
		}

		// The mask is only ORed in bootEngine and is never cleared afterwards.
		public int getEngineAvailable() throws RemoteException
		{
			return engineAvailable;
		}

		public void setDevMode(boolean mode) throws RemoteException
		{
			nipsProvider.setDevMode(mode);
			routeController.setDevMode(mode);
		}

		public void startTest() throws RemoteException
		{
			Nips nips = new Nips();
			nips.testLog();
		}
	};

	private boolean setUpRouteAndBinaryNips(String dataPath, String grpId)
	{
		boolean bRet = false;

		// dataPath is used only without external storage; otherwise both loaders read from the
		// save path joined with EXT_STORAGE_PATH. Because of &&, BinaryNips is not set up when
		// Route setup fails.
		if(Config.useExtStorage == false)
		{
			bRet =
					Route.getInstance().setUp(dataPath, grpId)
							&& BinaryNips.getInstance().setUp(dataPath, grpId);
		}
		else
		{
			bRet =
					Route.getInstance().setUp(FileUtils.getSavePath() + Config.EXT_STORAGE_PATH,
							grpId)
							&& BinaryNips.getInstance().setUp(
									FileUtils.getSavePath() + Config.EXT_STORAGE_PATH, grpId);
		}

		return bRet;
	}

	public void onCreate()
	{
		super.onCreate();

		bootEngine();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Each native release is wrapped on its own, so an UnsatisfiedLinkError from one still
		// lets the other run and the receiver be unregistered.
		try
		{
			Route.getInstance().fin();
		}
		catch(UnsatisfiedLinkError e1)
		{
		}
		try
		{
			BinaryNips.getInstance().fin();
		}
		catch(UnsatisfiedLinkError e)
		{
		}

		getApplicationContext().unregisterReceiver(logTrackingFlagReceiver);
		// Killing the process after cleanup also drops static state such as Config.NIPS_ALGORITHM
		// and the singletons, so the next start begins from scratch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	private void bootEngine()
	{
		Context context = getApplicationContext();

		// each missing component sets its own bit in engineAvailable
		if(Route.getInstance() == null)
		{
			engineAvailable |= 0x0001;
		}
		if(BinaryNips.getInstance() == null)
		{
			engineAvailable |= 0x0002;
		}

		routeController = new RouteController(context);
		navigationController = NavigationController.getInstance(context);
		// The navigation controller gets the same route controller that the binder calls use.
		navigationController.setRouteController(routeController);

		navigationProvider = NavigationProvider.getInstance(context);
		sensorProvider = SensorProvider.getInstance(context);
		if(sensorProvider == null)
		{
			engineAvailable |= 0x0004;
		}
		// Created with the tracking policy, which stopNavigation restores after navigation.
		nipsProvider = NipsProvider.getInstance(context, EnumNipsPolicy.TRACKING);
		if(nipsProvider == null)
		{
			engineAvailable |= 0x0008;
		}

		positioningState = POSITIONING_STATE_STOP;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("gistech.intent.action.SET_NIPSLOG_TRACKING");
		intentFilter.addAction("gistech.intent.action.RESET_NIPSLOG_TRACKING");
		// Registered on the application context, matching the unregister call in onDestroy.
		context.registerReceiver(logTrackingFlagReceiver, intentFilter);
	}
}
