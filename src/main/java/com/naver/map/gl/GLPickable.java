/*
 * Contract for a pickable object that exposes a key, an item and a feature, and receives a filter.
 */
package com.naver.map.gl;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.Filter;

public interface GLPickable {

  public Object getKey();

  public Object getItem();

  public void setLastFilter(Filter filter);
  
  public Feature getFeature();
}
