/*
 * Callbacks a LineMapLocationManager invokes with itself as sender: new locations, the Nips
 * timeout, and availability changes.
 */
package com.naver.sally.location;

import com.naver.sally.model.LocationModel;

public interface LineMapLocationListener {
    void onLocationUpdated(LineMapLocationManager sender, LocationModel location);

    void onNipsTimeout(LineMapLocationManager sender);

    void onStateChanged(LineMapLocationManager sender, boolean isAvailable);
}
