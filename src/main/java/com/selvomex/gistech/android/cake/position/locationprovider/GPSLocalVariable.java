/*
 * Shared constants for the GPS location listener: the update interval and displacement passed to
 * requestLocationUpdates, timeouts, on/off receive codes and provider-type codes.
 */
package com.selvomex.gistech.android.cake.position.locationprovider;

public class GPSLocalVariable {
    /**
     * Passed as the minimum distance, so a displacement of zero does not filter any updates by
     * distance.
     */
    public static final float LOCATION_PROVIDER_SETTING_DISPLACEMENT = 0f;
    /**
     * Passed as the minimum time between updates, which requestLocationUpdates reads in
     * milliseconds.
     */
    public static final int LOCATION_PROVIDER_SETTING_INTERVAL = 3;
    public static final int GPS_UPDATE_LESS_TIME = 15;


    public static final int GPSOFF_TIME_OUT = 5;
    public static final int GPSON = 1;


    public static final int RECEIVE_NOTHING = 0;
    public static final int RECEIVE_GPS_ON = 1;
    public static final int RECEIVE_GPS_OFF = 2;

    public static final int PROVIDER_TYPE_NONE = 0;
    public static final int PROVIDER_TYPE_NIPS = 1;
    public static final int PROVIDER_TYPE_GPS = 2;

}
