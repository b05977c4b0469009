// Stand-in for Google Play services' ConnectionResult (no registry here serves the SDK).
// The app only receives it in onConnectionFailed and never reads it.
package com.google.android.gms.common;

/**
 * Empty here, while Play services' ConnectionResult carries an error code and a possible
 * resolution.
 */
public class ConnectionResult {
}
