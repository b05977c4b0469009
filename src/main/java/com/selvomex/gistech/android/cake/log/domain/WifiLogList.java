/*
 * Wraps the records of the Wifi file, whose header key wifiLogList matches this field, so Gson can
 * read the file into it.
 */
package com.selvomex.gistech.android.cake.log.domain;

import java.util.List;

public class WifiLogList {
  private List<WifiLog> wifiLogList;

  public WifiLogList(List<WifiLog> wifiLogList) {
    this.wifiLogList = wifiLogList;
  }

  public List<WifiLog> getWifiLogList() {
    return wifiLogList;
  }

  public void setWifiLogList(List<WifiLog> wifiLogList) {
    this.wifiLogList = wifiLogList;
  }
}
