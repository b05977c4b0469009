/*
 * Callback contract used by ProviderLocationListener to announce a new fix without passing it.
 */
package com.selvomex.gistech.android.cake.position.locationprovider;

public abstract class ProviderLocationReceiver {

    public abstract void onLocationChanged();
}
