/*
 * Pairs a NipsEvent with its log time, fixed at construction as yyyy-MM-dd HH:mm:ss.SSS text from
 * epoch milliseconds.
 */
package com.selvomex.gistech.android.cake.log.domain;

import com.selvomex.gistech.android.cake.log.util.LogDateUtils;
import com.selvomex.gistech.android.cake.position.event.NipsEvent;

import java.util.Date;

public class NipsLog {
  private String timestamp;
  private NipsEvent nipsEvent;

  public NipsLog(NipsEvent nipsEvent, long timestamp) {
    // The shared LogDateUtils formatter renders in the device's default time zone; e.g. 1234 ms
    // past a whole second gives text ending in .234.
    this.timestamp = LogDateUtils.sdf.format(new Date(timestamp));
    this.nipsEvent = nipsEvent;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public NipsEvent getNipsEvent() {
    return nipsEvent;
  }

  public void setNipsEvent(NipsEvent nipsEvent) {
    this.nipsEvent = nipsEvent;
  }
}
