/*
 * Pairs a SensorSnapshot with its log time, formatted at construction through LogDateUtils.sdf.
 * Sand writes each one to the Sensor file only while raw logging is on.
 */
package com.selvomex.gistech.android.cake.log.domain;

import com.selvomex.gistech.android.cake.log.util.LogDateUtils;
import com.selvomex.gistech.android.cake.position.sensor.domain.SensorSnapshot;

import java.util.Date;

public class SensorLog {
  private String timestamp;
  private SensorSnapshot sensorSnapshot;

  public SensorLog(SensorSnapshot sensorSnapshot, long timestamp) {
    // For example, a timestamp 1234 ms past a whole second yields text ending in .234, in the
    // device's time zone.
    this.timestamp = LogDateUtils.sdf.format(new Date(timestamp));
    this.sensorSnapshot = sensorSnapshot;
  }

  public SensorSnapshot getSensorSnapshot() {
    return sensorSnapshot;
  }

  public void setSensorSnapshot(SensorSnapshot sensorSnapshot) {
    this.sensorSnapshot = sensorSnapshot;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
}
