/*
 * Pairs a MeasureEvent with its log time. The constructor turns epoch milliseconds into yyyy-MM-dd
 * HH:mm:ss.SSS text once, so Gson writes a readable string rather than a number.
 */
package com.selvomex.gistech.android.cake.log.domain;

import com.selvomex.gistech.android.cake.log.util.LogDateUtils;
import com.selvomex.gistech.android.cake.position.event.MeasureEvent;

import java.util.Date;

public class MeasureLog {
  private String timestamp;
  private MeasureEvent measureEvent;

  public MeasureLog(MeasureEvent measureEvent, long timestamp) {
    this.timestamp = LogDateUtils.sdf.format(new Date(timestamp));
    this.measureEvent = measureEvent;
  }

  public MeasureEvent getMeasureEvent() {
    return measureEvent;
  }

  public void setMeasureEvent(MeasureEvent measureEvent) {
    this.measureEvent = measureEvent;
  }

  public String getTimestamp() {
    return timestamp;
  }

  /**
   * Stores any string unchecked, so the constructor's format is not enforced here.
   */
  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
}
