/*
 * Mutable record holding an index, battery value, x/y coordinates, a timestamp and a platform
 * Location.
 */
package com.selvomex.gistech.android.cake.position.locationprovider;

import android.location.Location;

public class LocationValue {
    public int index;


    public double battery;
    public double x;
    public double y;

    public long   time;
    public Location provider_value;
}
