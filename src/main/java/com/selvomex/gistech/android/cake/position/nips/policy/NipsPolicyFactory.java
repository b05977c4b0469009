/*
 * Builds the NipsPolicy for an enum value and reports whether a value means tracking.
 */
package com.selvomex.gistech.android.cake.position.nips.policy;

public class NipsPolicyFactory {
    public static NipsPolicy getNipsPolicy(NipsPolicy.EnumNipsPolicy enumNipsPolicy) {
        NipsPolicy nipsPolicy = null;
        // A null argument makes the enum switch throw, which is caught, so null yields a
        // NaviNipsPolicy.
        try {
            switch (enumNipsPolicy) {
                case TRACKING:
                    nipsPolicy = new TrackingNipsPolicy();
                    break;
                case NAVIGATION:
                default:
                    nipsPolicy = new NaviNipsPolicy();
                    break;
            }
        } catch (Exception e) {
            nipsPolicy = new NaviNipsPolicy();
        }
        return nipsPolicy;
    }

    public static boolean isTrackingPolicy(NipsPolicy.EnumNipsPolicy enumNipsPolicy) {
        boolean isTracking = false;
        // A null argument is caught in the same way and gives false.
        try {
            switch (enumNipsPolicy) {
                case TRACKING:
                    isTracking = true;
                    break;
                case NAVIGATION:
                default:
                    isTracking = false;
            }
        } catch (Exception e) {
        }
        return isTracking;
    }
}
