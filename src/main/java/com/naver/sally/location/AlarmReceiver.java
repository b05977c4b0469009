/*
 * Broadcast receiver that, for any intent it receives, asks the application singleton to run its
 * geofence check.
 */
package com.naver.sally.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.naver.sally.LineMapApplication;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LineMapApplication.getInstance().checkGeofence();
    }
}
