/*
 * Snapshot of one Wi-Fi scan for the logs. The constructor formats the time once and copies each
 * ScanResult into a small Ap holder, so the record holds only strings and numbers.
 */
package com.selvomex.gistech.android.cake.log.domain;

import android.net.wifi.ScanResult;

import com.selvomex.gistech.android.cake.log.util.LogDateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WifiLog {
  private String timestamp;
  private List<Ap> scanResults = new ArrayList<Ap>();

  /**
   * One access point of the scan. Gson cannot write ScanResult itself (it holds JDK internals),
   * so only the fields positioning uses are copied.
   */
  private static class Ap {
    private String BSSID;
    private String SSID;
    private int level;
    private int frequency;
  }

  /**
   * The timestamp is stored already formatted with LogDateUtils.sdf, like the other logs.
   */
  public WifiLog(List<ScanResult> scanResults, long timestamp) {
    this.timestamp = LogDateUtils.sdf.format(new Date(timestamp));
    // The list is copied at construction, so later changes to the caller's list do not reach the
    // log. An empty scan gives an empty list, and a null list throws.
    for (ScanResult scanResult : scanResults) {
      Ap ap = new Ap();
      ap.BSSID = scanResult.BSSID;
      ap.SSID = scanResult.SSID;
      ap.level = scanResult.level;
      ap.frequency = scanResult.frequency;
      this.scanResults.add(ap);
    }
  }
}
