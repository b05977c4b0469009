/*
 * Turns each Wi-Fi scan-results broadcast into a positioning update and switches the GPS listener
 * on or off. onReceive first applies the GPS action chosen during the previous scan. It then reads
 * the scan list on a new thread and passes it to signalget, which asks the Nips object for a
 * position event, records a satisfaction count and a log entry, and broadcasts either that event
 * or a NipsEvent(4). GPS state is shared with WifiScanTask through the static updateTime and
 * WifiScanTask.updateGPS, and GPS switching goes through GpsTimeOutHandler messages 1 (on) and 5
 * (off).
 */
package com.selvomex.gistech.android.cake.position.nips;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.selvomex.gistech.android.cake.log.domain.WifiLog;
import com.selvomex.gistech.android.cake.log.util.Sand;
import com.selvomex.gistech.android.cake.navigation.NavigationController;
import com.selvomex.gistech.android.cake.position.PositioningrNotifier;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;
import com.selvomex.gistech.android.cake.position.locationprovider.ProviderLocationListener;
import com.selvomex.gistech.android.cake.position.locationprovider.ProviderLocationReceiver;
import com.selvomex.gistech.android.cake.position.nips.policy.NipsPolicy;
import com.selvomex.gistech.android.cake.position.nips.policy.NipsPolicyFactory;
import com.selvomex.gistech.android.cake.satisfaction.PositionSatisfaction;

import java.util.List;

public class WifiReceiver extends BroadcastReceiver {
    /**
     * Time of the latest GPS fix, or of GPS being switched on; 0 while GPS is off. WifiScanTask
     * compares it with the clock to decide whether the fix is older than 15 seconds.
     */
    public static long updateTime = 0;
    /**
     * Threshold shared with WifiScanTask: an event whose qstate is at or above it counts as a
     * failed fix, and once noneCount reaches it NipsEvent(4) is sent again.
     */
    public static final int NIPS_NONE_MAX_COUNT = 4;
    /**
     * True until the first scan is processed, and again after setNipsFirst; while true, signalget
     * sends NipsEvent(4) whatever the navigation state.
     */
    private boolean nipsFirst = true;
    private int noneCount = 0;
    private int nipsMode;
    private Nips nips;
    private final WifiManager wifiManager;
    /**
     * GPS action for the next scan: 1 asks for GPS on, 2 for GPS off, and 0 leaves GPS as it is.
     * signalget sets it from nips.getGPSAction().
     */
    private int receiveAction = 0;
    
    private Context context;
    /**
     * Gates the location callback: fixes reach nips only while this is true, and only the handler
     * changes it.
     */
    private boolean GPSON_ = true;
    ProviderLocationListener providerLocationListener;
    ProviderLocationReceiver providerLocationReceiver;
    GpsTimeOutHandler gpsTimeOutHandler; 
    int gpsSetReadyCnt = 0;
    NipsEvent nipsent = null;

    public WifiReceiver(Context context, final WifiManager wifiManager) {
        this.context = context;
        this.wifiManager = wifiManager;

        nips = new Nips();
        
        gpsTimeOutHandler = new GpsTimeOutHandler();

        // Each provider fix is passed to nips with its accuracy and stamps updateTime, but is
        // dropped while GPS is marked off.
        providerLocationListener = new ProviderLocationListener(context, new ProviderLocationReceiver() {
            @Override
            public void onLocationChanged() {
                if(providerLocationListener.getLocation() != null) {
                    Location loglocation = providerLocationListener.getLocation();
                    if(GPSON_) {                        
                        updateTime = providerLocationListener.getLocation().getTime();
                        nips.updateGps(loglocation.getLongitude(), loglocation.getLatitude(), 
                                providerLocationListener.getLocation().getAccuracy());
                    }
                } 
            }
        });

    }

    public void setNipsPolicy(NipsPolicy.EnumNipsPolicy enumNipsPolicy) {
        nips.setNipsPolicy(NipsPolicyFactory.getNipsPolicy(enumNipsPolicy));
    }
    
    public void setNipsMode(int mode) {
        nipsMode = mode;
    }

    /**
     * Registers the Nips receiver for the measure action; in hybrid mode it also queues a GPS-on
     * message so GPS starts together with the receiver.
     */
    public void registerRecevier() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("gistech.intent.action.MEASURE_ACTION");
        context.registerReceiver(nips, filter);
        
        if(nips.getHybridEnable() == true) {
            gpsTimeOutHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Queues GPS off after unregistering, so location updates stop along with scan handling.
     */
    public void unregisterRecevier() {
        context.unregisterReceiver(nips);
        gpsTimeOutHandler.sendEmptyMessage(5);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // receiverAction runs on the broadcast thread before this scan is handled, so it acts on
        // the action left by the previous scan; the scan list is then read and processed on a
        // separate thread.
        if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) == true) {
                receiverAction();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<ScanResult> scanResults = wifiManager.getScanResults();
                        signalget(context, scanResults);
                    }
                }).start();
        }
    }
    
    public void setMockupPosition(boolean real, String clxId, int cZOrder, int gId){
        nips.setMockupPosition(real, clxId, cZOrder, gId);
    }
    
    public void setUseServerNips(boolean use) {
        if(nips != null)
            nips.setUseServerNips(use);
    }

    public void setNipsFirst(){
        nipsFirst = true;
        nips.setFirstCall(true);
    }
    public void setDevMode(boolean set) {
        nips.setDevMode(set);
    }
    private void signalget(Context context, List<ScanResult> scanResults) {
        // Used for the log entry when nips produces no event; otherwise replaced by the event
        // time, so the event and the log share one timestamp.
        long logTimestamp = System.currentTimeMillis();
        if(scanResults != null) {             
            NipsEvent event = nips.LocationCalc(scanResults, nipsMode);
            if(event != null) {
                event.timestamp = System.currentTimeMillis();
                logTimestamp = event.timestamp;
                String clxId = event.clxId;
                boolean nipsSuc = true;
                // An empty clxId is replaced by the binary group id followed by "001". An event
                // with qstate 5, being at or above 4, is counted as a failed fix.
                if(clxId.length() == 0) {
                    clxId = nips.getbinaryNipsGrpId()+"001";
                }
                if(event.qstate >= NIPS_NONE_MAX_COUNT){
                    nipsSuc = false;
                }
                PositionSatisfaction.getInstance().addNipsCount(clxId, event.cZOrder, nipsSuc, scanResults.size());
            }
            Sand.castle(new WifiLog(scanResults, logTimestamp));
            // When the provider is 1 or 2, or isRealMode is false, the computed event is
            // broadcast, even if it is null. In the other branch the computed event is not sent.
            if(nips.getProvider() == 1 || nips.getProvider() == 2 || nips.isRealMode() == false) {
                PositioningrNotifier.sendBroadcastNipsEvent(context, event);
            } else{
                // With navigation stopped and the first scan done, noneCount grows by one per
                // scan. NipsEvent(4) goes out at count 0, is held back at counts 1 to 3, and is
                // sent on every scan from count 4 on.
                if(NavigationController.getInstance(context).isRunning() == true || nipsFirst == true) {
                    noneCount = 0;
                } else {
                    noneCount++;
                }
                if(noneCount == 0 || noneCount >= NIPS_NONE_MAX_COUNT) {
                    PositioningrNotifier.sendBroadcastNipsEvent(context, new NipsEvent(4));
                } 
            }
            nipsFirst = false;
            // Kept for the next onReceive, which applies it before handling that scan.
            receiveAction = nips.getGPSAction();
        }
    }

    /**
     * When WifiScanTask has marked the GPS fix stale, GPS off is forced whatever nips asked for;
     * the GPS-off message then sets updateGPS back to true.
     */
    private void receiverAction() {
        if(WifiScanTask.updateGPS == false) {
            receiveAction = 2;        
            nips.setGPSTurn(5, false);
        }

        if(receiveAction == 1) {
            gpsTimeOutHandler.sendEmptyMessage(1);
        }
        else if(receiveAction == 2) {
            gpsTimeOutHandler.sendEmptyMessage(5);
        }
        else if(receiveAction == 0) {
        }
    }
    /**
     * Bound to the looper of the thread that built the receiver. Message 1 starts location updates
     * and restarts the staleness clock; message 5 stops them, clears updateTime so WifiScanTask
     * stops checking staleness, and sets updateGPS back to true.
     */
    @SuppressLint("HandlerLeak")
    class GpsTimeOutHandler extends Handler {       
        @Override
        public void handleMessage(Message msg) {            
            if(msg.what == 1) { //GPS ON
                providerLocationListener.onLocationListener(true); //GPS API START
                updateTime = System.currentTimeMillis();
                GPSON_ = true;
            }

            if(msg.what == 5) { //GPS OFF
                providerLocationListener.onLocationListener(false); //GPS API OFF
                updateTime = 0;
                WifiScanTask.updateGPS = true;
                GPSON_ = false;
            }
        }
    }
}
