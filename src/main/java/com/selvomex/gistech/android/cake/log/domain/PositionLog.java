/*
 * Pairs a PositionEvent with its log time. Sand serializes each one as an element of the
 * positionLogList array while position logging is on.
 */
package com.selvomex.gistech.android.cake.log.domain;

import com.selvomex.gistech.android.cake.log.util.LogDateUtils;
import com.selvomex.gistech.android.cake.position.event.PositionEvent;

import java.util.Date;

public class PositionLog {
  private String timestamp;
  private PositionEvent positionEvent;

  public PositionLog(PositionEvent positionEvent, long timestamp) {
    // Formatting happens once here, so later reads return the same string; milliseconds are kept
    // as the three-digit .SSS part.
    this.timestamp = LogDateUtils.sdf.format(new Date(timestamp));
    this.positionEvent = positionEvent;
  }

  public PositionEvent getPositionEvent() {
    return positionEvent;
  }

  public void setPositionEvent(PositionEvent positionEvent) {
    this.positionEvent = positionEvent;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
}
