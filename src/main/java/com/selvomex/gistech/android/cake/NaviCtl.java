/*
 * Singleton client that starts and binds the NaviSrv service and forwards routing, navigation and
 * positioning calls to it through the NaviSrvAIDL binder interface. getInstance creates the one
 * instance with the first context it receives. bind starts and binds the service, but mService is
 * only filled once onServiceConnected fires, so calls made before that, or after a disconnect,
 * reach a null mService. Every forwarding method catches RemoteException and NullPointerException
 * and then returns a fixed default (false, null, -1, 0 or ENGINE_AVAILABLE_UNKNOWN), or does
 * nothing for void calls. Callers see failures only through those values. The dev-mode flag given
 * to bind is pushed to the service each time navigation or positioning starts.
 */
package com.selvomex.gistech.android.cake;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.selvomex.gistech.android.cake.navigation.Config;
import com.selvomex.gistech.android.cake.navigation.guide.model.ResultGuide;
import com.selvomex.gistech.android.cake.navigation.model.RequestRoute;
import com.selvomex.gistech.android.cake.navigation.model.type.RouteType;
import com.selvomex.gistech.android.cake.position.PositioningrNotifier;
import com.selvomex.gistech.android.cake.position.nips.policy.NipsPolicy;
import com.selvomex.gistech.android.cake.satisfaction.SatisfactionData;
import com.selvomex.gistech.android.cake.util.FileUtils;

public class NaviCtl {

    /**
     * Availability bit flags. 0 means every engine is usable, and the other flags can be OR'ed
     * together: for example, 0x01 | 0x04 = 0x05 means both the route engine and sensor positioning
     * are unavailable.
     */
    public static final int ENGINE_ALL_AVAILABLE = 0;           // 모든 엔진 이용 가능
    public static final int ENGINE_UNAVAILABLE_ROUTE = 0x01;    // 길찾기 엔진 이용 불가능
    public static final int ENGINE_UNAVAILABLE_NIPS = 0x02;     // NIPS 위치계산 이용 불가능
    public static final int ENGINE_UNAVAILABLE_SENSOR = 0x04;   // 센서 위치계산 이용 불가능
    public static final int ENGINE_UNAVAILABLE_WIFI = 0x08;     // WiFi 장치 on/off상태가 불분명
    /**
     * Not a flag combination. getEngineAvailable also returns this when the service call fails or
     * nothing is bound. Check for it before testing bits, because -1 has every bit set and would
     * match every flag.
     */
    public static final int ENGINE_AVAILABLE_UNKNOWN = -1;      // 가용성을 알수 없음


	/**
	 * Single shared instance, created lazily under the class lock in getInstance.
	 */
	private static NaviCtl instance = null;

	private Context mContext;
	/**
	 * True from a bindService call the system accepted until the next unbind. bind and unbind read
	 * and write it only while holding the instance lock.
	 */
	private boolean binding;
	/**
	 * Binder proxy that only the connection callbacks set and clear. It stays null until the
	 * service connects.
	 */
	private NaviSrvAIDL mService;
	private ServiceConnection mConnection;
    /**
     * Stored by bind and sent through setDevMode each time navigation or positioning starts.
     */
    private boolean isDevMode = false;

	private NaviCtl(){}

	private NaviCtl(Context context)
	{
		mContext = context;

		binding = false;
		mService = null;
		mConnection = new ServiceConnection(){

			public void onServiceConnected(ComponentName name, IBinder service) 
			{
				// asInterface wraps the raw binder so the forwarding methods can call the AIDL
				// interface. The broadcast that follows tells listeners the service is ready.
				mService = NaviSrvAIDL.Stub.asInterface(service);
                PositioningrNotifier.sendBroadcastBinding(mContext);
			}	

			public void onServiceDisconnected(ComponentName name)
			{
				// Once the proxy is cleared, later forwarding calls fall into their
				// NullPointerException handlers and return their defaults until the service
				// reconnects.
				mService = null;
                PositioningrNotifier.sendBroadcastUnbinding(mContext);
			}
        
		};
    }
    
	public static synchronized NaviCtl getInstance(Context context)
	{
		// The context is stored only when the instance is first created. Later calls with a
		// different context get the same instance, still holding the original context.
		if(instance == null)
			instance = new NaviCtl(context);

		return instance;
    }
    
	public synchronized boolean bind(boolean bDev)
	{
		boolean result = false;
        isDevMode = bDev;
		
		// When the instance is already bound, bind returns true and only the dev-mode flag is
		// updated.
		if(false == binding)
		{
            // Starting the service before binding keeps it running independently of the binding,
            // which is why unbind also calls stopService.
            Intent intent = new Intent(mContext, NaviSrv.class);
            mContext.startService(intent);

			// binding becomes true only if the system accepts the bind request. mService still
			// arrives later, through onServiceConnected.
			if(true == mContext.bindService(intent, mConnection, android.content.Context.BIND_AUTO_CREATE))
			{
				result = true;
				binding = true;
			}
		}
		else
			result = true;

		return result; 
	}

	public synchronized boolean unbind() 
	{
		// Both paths return true, so this method never reports a failure.
		boolean result = false;

		if(true == binding)
		{
            try {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered. The exception is ignored so that the service is still stopped and
                // the flag reset.
                mContext.unbindService(mConnection);
            }
            catch(IllegalArgumentException e) {
            }
            
            Intent intent = new Intent(mContext, NaviSrv.class);
            mContext.stopService(intent);

			result = true;
			binding = false;
		}
		else
			result = true;

		return result;
    }

	public String getVersion()
	{
		String result = null;

		try {
            result = mService.getVersion();
        }
		catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

		return result;
	}

	public int requestRoute(String path, String grpId, RequestRoute req)
	{
		int result = -1;

		try 
		{
		    // With the default data source, the caller's path is passed through unchanged.
		    if(!Config.useExtStorage) {
		        result = mService.requestRoute(path, grpId, req);
            } else {
		        // 외부 저장소 데이터를 쓸 때는 RelationId를 -1로 설정.
                req.setGoalRelationId(-1);
                // These setters change the caller's req object directly. The path argument is also
                // ignored on this path and replaced by the external storage path.
                req.setStartRelationId(-1);

                result = mService.requestRoute(FileUtils.getSavePath() + Config.EXT_STORAGE_PATH, grpId, req);
            }
		}
		catch (RemoteException e) 
		{
		}
        catch (NullPointerException e) {
        }

		return result;
    }

	public boolean startNavigation()
	{
		boolean result = false;

        try
        {
            printCallstack("startNavigation");
            // Dev mode is sent on every start, so the service uses the value from the most recent
            // bind call.
            mService.setDevMode(isDevMode);
            result = mService.startNavigation();
        }
        catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

		return result;
	}

	public boolean stopNavigation()
	{
		boolean result = false;

        try
        {
            printCallstack("stopNavigation");
            result = mService.stopNavigation();
        }
        catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

        return result;
	}

    public boolean isRunningNavigation()
    {
        boolean result = false;
        
        try
        {
            result = mService.isRunningNavigation();
        }
        catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

        return result;
    }

	public boolean existRouteKind(RouteType type)
	{
		boolean result = false;
        
        try
        {
            // Enums cross the binder as ordinal(), so the service side depends on the declaration
            // order of RouteType. Reordering its constants changes which route kind is sent.
            result = mService.existRouteKind(type.ordinal());
        }
		catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

		return result;
    }
    
	public boolean setRouteKind(RouteType type)
	{
		boolean result = false;

        try
        {
            result = mService.setRouteKind(type.ordinal());
        }
        catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

        return result;
	}

	public ResultGuide getGuideResult()
	{
		ResultGuide result = null;
        
        try
        {
            result = mService.getGuideResult();
        }
		catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

		return result;
    }
    
    public int getRouteResultIndex(int routekind)
    {
        // Defaults to 0 when the service call fails or no service is bound.
        int result = 0;

        try
        {
            result = mService.getRouteResultIndex(routekind);
        }
        catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

        return result;
    }

	public boolean startPositioning(NipsPolicy.EnumNipsPolicy eNipsPolicy, long interval, int type)
	{
		boolean result = false;
        
        try
        {
            printCallstack("startPositioning");
            // Same dev-mode push as in startNavigation. The policy is also sent by ordinal, so the
            // order of EnumNipsPolicy constants matters to the service.
            mService.setDevMode(isDevMode);
            result = mService.startPositioning(eNipsPolicy.ordinal(), interval, type);
        }
		catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

		return result;
    }
    
	public boolean stopPositioning()
	{
		boolean result = false;
        
        try
        {
            printCallstack("stopPositioning");
            result = mService.stopPositioning();
        }
		catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

		return result;
    }

    public boolean pausePositioning()
    {
        boolean result = false;

        try
        {
            printCallstack("pausePositioning");
            result = mService.pausePositioning();
        }
        catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

        return result;
    }

    public boolean resumePositioning()
    {
        boolean result = false;

        try
        {
            printCallstack("resumePositioning");
            result = mService.resumePositioning();
        }
        catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

        return result;
    }
    
    public int getPositioningState()
    {
        // -1 signals that the call failed or that no service is bound.
        int result = -1;
        
        try
        {
            result = mService.getPositioningState();
        }
		catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

        return result;
	}

	public long setNipsInterval(long lInterval)
	{
		// Returns -1 when the interval could not be passed to the service.
		long result = -1;

        try
        {
            result = mService.setNipsInterval(lInterval);
        }
		catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

		return result;
    }
    
	public boolean setNipsGrpId(String path, String grpId)
	{
		boolean result = false;

        try
        {
            result = mService.setNipsGrpId(path, grpId);
        }
        catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }
        
		return result;
    }

    private void printCallstack(String msg) {
    }

    public void setMockupPosition(boolean bFase, String clxId, int zOrder, int gId)
    {
        try
        {
            mService.setMockupPosition(bFase, clxId, zOrder, gId);
        }
		catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }
    }

    public void setNipsTestAlgotithm(boolean bFase)
    {
        try
        {
            mService.setNipsTestAlgotithm(bFase);
        }
		catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }
    }
    
    public void setSaveLog(int level)
    {
        try
        {
            mService.setSaveLog(level);
        }
		catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }
    }
    
    public boolean isNipsProvide(String clxId)
    {
        boolean result = false;
        
        try
        {
            result = mService.isNipsProvide(clxId);
        }
		catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }
        
        return result;
    }

    public SatisfactionData getGALoggingData(boolean bFake)
    {
        SatisfactionData result = null;
        
        try
        {
            result = mService.getGALoggingData(bFake);
        }
		catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

        return result;
    }

    public int getEngineAvailable()
    {
        int result = ENGINE_AVAILABLE_UNKNOWN;

        try {
            result = mService.getEngineAvailable();
        }
        catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

        return result;
    }

    public boolean setGeofencingData(String strDataPath, String strUserInfoPath, int nHybridEnable)
    {
        boolean result = false;

        try
        {
            result = mService.setGeofenceDataFilePath(strDataPath, strUserInfoPath, nHybridEnable);
        }
        catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }

        return result;
    }


    public void startTest()
    {
        try
        {
            mService.startTest();
        }
        catch (RemoteException e) {
        }
        catch (NullPointerException e) {
        }
    }

}
