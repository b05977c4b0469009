/*
 * Wraps a list of MeasureLog records. Its field name matches the measureLogList key that Sand
 * writes, so Gson can read a finished Measure file into it.
 */
package com.selvomex.gistech.android.cake.log.domain;

import java.util.List;

public class MeasureLogList {
  private List<MeasureLog> measureLogList;

  public MeasureLogList(List<MeasureLog> measureLogList) {
    this.measureLogList = measureLogList;
  }

  public List<MeasureLog> getMeasureLogList() {
    return measureLogList;
  }

  public void setMeasureLogList(List<MeasureLog> measureLogList) {
    this.measureLogList = measureLogList;
  }
}
