/*
 * Wraps NipsLog records under the nipsLogList key that Sand opens in its Nips file, so Gson can
 * map one onto the other.
 */
package com.selvomex.gistech.android.cake.log.domain;

import java.util.List;

public class NipsLogList {
  List<NipsLog> nipsLogList;

  public NipsLogList(List<NipsLog> nipsLogList) {
    this.nipsLogList = nipsLogList;
  }

  public List<NipsLog> getNipsLogList() {
    return nipsLogList;
  }

  public void setNipsLogList(List<NipsLog> nipsLogList) {
    this.nipsLogList = nipsLogList;
  }
}
