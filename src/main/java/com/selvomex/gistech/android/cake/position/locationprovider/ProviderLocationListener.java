/*
 * Receives GPS fixes from the platform LocationManager, keeps the latest one and signals a
 * ProviderLocationReceiver. A caller turns the listener on or off through onLocationListener. On
 * each fix the receiver's callback fires, and the receiver then pulls the fix through getLocation.
 * The location field is the only state shared between the platform callback and the reader.
 */
package com.selvomex.gistech.android.cake.position.locationprovider;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Iterator;

public class ProviderLocationListener implements LocationListener {

    Location gpslocaiton = null;
    Location location;

    LocationManager locationManager;
    Context context = null;

    //객체
    GPSStatusListener gpsStatusListener = null;
    GpsStatus gpsStatus = null;

    //변수
    String strGpsStats = "";

    ProviderLocationReceiver providerLocationReceiver = null;


    public ProviderLocationListener(Context context, ProviderLocationReceiver providerLocationReceiver) {
        this.context = context;
        this.providerLocationReceiver = providerLocationReceiver;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored before the receiver is signalled, so a receiver that calls getLocation
        // inside its callback sees this fix.
        this.location = location;
        providerLocationReceiver.onLocationChanged();
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }



    public boolean onLocationListener(boolean onListener) {


        if (onListener) {

            //gps가 켜질 때 리스너 연결
            try {
                // Any earlier registration is dropped first, so repeated "on" calls never stack up
                // duplicate listeners. On the first call locationManager is still null, and the
                // empty catch absorbs the resulting exception.
                locationManager.removeUpdates(this);
            } catch (Exception e) {
            }

            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is requested. The interval and displacement come from
            // GPSLocalVariable.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPSLocalVariable.LOCATION_PROVIDER_SETTING_INTERVAL, GPSLocalVariable.LOCATION_PROVIDER_SETTING_DISPLACEMENT, this);


        } else {

            //gps가 꺼질때 리스너 제거

            try {
                // If the listener was never turned on, locationManager is null, and the exception
                // is swallowed so that "off" is always harmless.
                locationManager.removeUpdates(this);
            } catch (Exception e) {
            }



        }

        // Both branches return true, so the result carries no success information.
        return true;
    }


    /**
     * Returns null until the first fix arrives, and afterwards the most recent fix.
     */
    public Location getLocation() {


        return location;
    }


    private class GPSStatusListener implements GpsStatus.Listener {

        public void onGpsStatusChanged(int event) {


            strGpsStats = "";
            GpsStatus gpsStatus = locationManager.getGpsStatus(null);

            if (gpsStatus != null) {

                //gps정보
                Iterator<GpsSatellite> sats = gpsStatus.getSatellites().iterator();
                while (sats.hasNext()) {
                }
            }
        }

    }


}
