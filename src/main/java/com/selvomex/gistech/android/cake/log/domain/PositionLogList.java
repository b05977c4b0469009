/*
 * Wraps PositionLog records. The field name equals the positionLogList key in Sand's file header,
 * so Gson can read a closed Position file into it.
 */
package com.selvomex.gistech.android.cake.log.domain;

import java.util.List;

public class PositionLogList {
  private List<PositionLog> positionLogList;

  public PositionLogList(List<PositionLog> positionLogList) {
    this.positionLogList = positionLogList;
  }

  public List<PositionLog> getPositionLogList() {
    return positionLogList;
  }

  public void setPositionLogList(List<PositionLog> positionLogList) {
    this.positionLogList = positionLogList;
  }
}
