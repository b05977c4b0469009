/*
 * Wraps the native emmet_nips library as a single shared instance for Wi-Fi based positioning.
 * setUp initialises the native side with a data path and a 12-character group id. It also loads
 * geofence data when hybrid mode is on and both geofence files exist, which means
 * setGeofencingDataPath must run before setUp for those files to be used. searchPoint packs a list
 * of Wi-Fi scan results into little-endian bytes, passes them to the native search together with
 * the group id and a position, and decodes the returned bytes into NipsEvent objects. The group
 * id, the geofence paths and the hybrid flag are Java-side state shared by these calls.
 */
package com.selvomex.gistech.android.emmet;

import android.net.wifi.ScanResult;

import com.selvomex.gistech.android.cake.log.NaviLog;
import com.selvomex.gistech.android.cake.navigation.Config;
import com.selvomex.gistech.android.cake.navigation.MockupData;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class BinaryNips {

	// -----------------------------------------------------------
	// Instance
	// -----------------------------------------------------------
	private static BinaryNips instance = null;

	// -----------------------------------------------------------
	// Variables
	// -----------------------------------------------------------
	private String grpId;
	
	/**
	 * These are set by setGeofencingDataPath and read only by setUp, after native init and group
	 * selection have succeeded.
	 */
	private String geofenceDataPath = "";
	private String useinfoDataPath = "";
	//geofencing hybridEable
	public boolean hybridEable = true;
	public boolean isTracking = true;
	
	// -----------------------------------------------------------
	// JNI Methods
	// -----------------------------------------------------------
    static {
        // A load failure is only printed. Any later call to a native method then throws
        // UnsatisfiedLinkError.
        try {
        	System.loadLibrary("emmet_nips");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    // Constructor
    private BinaryNips() {
    	
    }
    
    public static synchronized BinaryNips getInstance() {
        if (instance == null) {
            instance = new BinaryNips();
        }
        
        return instance;
    }

    public boolean setUp(String dataPath, String grpId) {
    	// Clearing first means that if native init fails, the id stays empty and searchPoint will
    	// reject it.
    	this.grpId 	= "";
    	
        if(true == init(dataPath)) {
        	// store data path for mockup data
        	MockupData.sMockDataPath = dataPath;
        	
        	this.grpId 		= grpId;
            // grpId is already stored before this call, so it keeps the new value even when
            // setGroupId returns false.
            boolean setIdResult = setGroupId(grpId);
            if (true == setIdResult) {
            	
            	File geofenceFile = new File(geofenceDataPath);
            	File useinfoFile = new File(useinfoDataPath);
            	
            	// The result of setGeofenceData is ignored, and setUp returns true even when
            	// geofence data is skipped.
            	if(hybridEable && geofenceFile.exists() && useinfoFile.exists())
            		setGeofenceData(geofenceDataPath, useinfoDataPath, grpId);
            	
            	return true;
            } else {
            	return false;
            }
        }
        
        return false;
    }

    private native boolean init(String dataPath);
    public native void fin();
    public native boolean setGroupId(String grpId);
    public native String getGroupId();
    public native boolean setGeofenceData(String dataPath, String useInfopath, String clxId);
    public native void setFirstCall(boolean firstCall);
    private native byte[] search(byte[] scanResult, String clxIndex, double longitude, double latitude, int algorithm, boolean useInOutFilter);
    public native double inoutFilterFlag();
	public native boolean updateGps(double longitude, double latitude, float heading);
	public native int getProvider();
	public native int getGPSAction();
	public native boolean getInOut();
	public native void setGPSTurn(int gpsAction, boolean gpsTurn);
	public native void setHybridEnable(boolean on);
	public native void resultOnlySelectedComplex(boolean on);
	public native void setGPSReady(boolean on);

	public void resetGId() {
		this.grpId = "";
	}

	public String getGrpId() {
		return this.grpId;
	}

	public List<NipsEvent> searchPoint(List<ScanResult> scanResult, double longitude, double latitude, boolean useInOutFilter) {
		List<NipsEvent> result = null;
		// Only 12-character ids pass. Any other id returns null rather than an empty list.
		if(grpId != null && !grpId.isEmpty() && 12 == grpId.length()) {
		    // binary
		    NaviLog.i("NAVI", "searchPoint Config.NIPS_ALGORITHM: "+Config.NIPS_ALGORITHM);
		    result = byteArray2NipsEventList(search(getScanResultByteArray(scanResult), grpId, longitude, latitude, Config.NIPS_ALGORITHM, useInOutFilter) );
		}

		return result;
	}

	/*
	 * Converts the given ScanResult list into a little-endian byte array:
	 * the count N (4 bytes), then for each result the BSSID string bytes
	 * followed by its level (4 bytes).
	 */
	private byte[] getScanResultByteArray(List<ScanResult> scanResults) {
		// 바이너리 스캔 포맷 길이 계산
		int byteSize = 4;
		// length() counts characters while getBytes writes bytes, so the two sizes match for ASCII
		// BSSIDs. Two 17-character BSSIDs give 4 + 2 × (17 + 4) = 46 bytes.
		for (ScanResult scanResult : scanResults) {
			byteSize += (scanResult.BSSID.length()+4);
		}
		ByteBuffer byteBuffer = ByteBuffer.allocate(byteSize);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// BSSIDs are written with no length prefix or separator, and each one is followed directly
		// by its level as an int.
		byteBuffer.putInt(scanResults.size()); // Number of Scan Result
		// Put Scan Result
		for(ScanResult scanResult : scanResults) {
			byteBuffer.put(scanResult.BSSID.getBytes());
			byteBuffer.putInt(scanResult.level);
		}

		// The backing array is exactly byteSize long, because every byte is filled.
		return byteBuffer.array();
	}

	private List<NipsEvent> byteArray2NipsEventList(byte[] resultByteArray) {
		List<NipsEvent> resultList = new ArrayList<NipsEvent>();
		// A null or truncated array from search makes wrap or a later get throw. Each event takes
		// 48 fixed bytes, then a 1-byte length with the clxId, then a 1-byte length with the
		// zoneId. A 12-byte clxId and an empty zoneId take 48 + 1 + 12 + 1 = 62 bytes.
		ByteBuffer buffer = ByteBuffer.wrap(resultByteArray);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// number of events in the buffer
		int eventCount = buffer.getInt();
		NaviLog.i("Binary NIPS", "Search Result Count "+eventCount);

		for(int i=0; i<eventCount; i++) {
			NipsEvent result = new NipsEvent();
			result.point_x 		  = buffer.getDouble();
			result.point_y 		  = buffer.getDouble();
			result.cZOrder 		  = buffer.getInt();
			result.accuracy    	  = buffer.getInt();
			result.score 	   	  = buffer.getDouble();
			result.policyAccuracy = buffer.getInt();
			result.key_index 	  = buffer.getInt();
			result.qstate		  = buffer.getInt();
			result.gZOrder 		  = buffer.getInt();
			
			// The length is a single signed byte, and a value of zero or less reads nothing and
			// leaves clxId unset.
			short lenOfClxId = buffer.get();
			if(0 < lenOfClxId) {
				byte[] bClxId = new byte[lenOfClxId];
				buffer.get(bClxId);
				// The bytes are decoded with the default charset, and trim removes surrounding
				// whitespace and control characters.
				result.clxId = new String(bClxId).trim();
			}
			
			short lenOfZoneId = buffer.get();
			if(0 < lenOfZoneId) {
				byte[] bZoneId = new byte[lenOfZoneId];
				buffer.get(bZoneId);
				result.zoneId = new String(bZoneId).trim();
			}

			resultList.add(result);
		}

		return resultList;
	}
	
	/**
     * Group ID 가 세팅되어있는지 확인한다.
     * @return 지점 그룹아이디가 설정되어있으면 true, 아니면 false
     */
    public boolean isSetGrpId() {
    	// Only null counts as unset, so an empty id, as left by resetGId or by setUp, still gives
    	// true.
    	boolean bRet = true;
    	if ( null == grpId ) {
    		bRet = false;
    	}
    	
    	return bRet;
    }
    
    /**
     * Any value other than 1 turns hybrid mode off. The change only affects the next setUp and is
     * not passed to the native setHybridEnable.
     */
    public boolean setGeofencingDataPath(String geofenceDataPath, String useinfoDataPath, int int_hybridEable){
    	this.geofenceDataPath = geofenceDataPath;
    	this.useinfoDataPath = useinfoDataPath;
    	if(int_hybridEable == 1)
    		hybridEable = true;
    	else
    		hybridEable = false;
    	
    	return true;
    }
}
