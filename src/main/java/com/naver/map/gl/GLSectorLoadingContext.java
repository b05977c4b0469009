/*
 * Gives sector-loading code access to the sector, the current feature and its feature layer and
 * key, cartesian point and geometry forms, an Android path and canvas, the loading thread, and
 * unit-of-measure support.
 */
package com.naver.map.gl;

import android.graphics.Canvas;
import android.graphics.Path;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.layer.NMLFeatureLayer;
import com.naver.maroon.nml.util.UnitOfMeasureSupport;
import com.vividsolutions.jts.geom.Geometry;

public interface GLSectorLoadingContext {
  public GLSector getSector();

  public double[] getCartesianPoint();
  
  public Path getSectorGeometryPath();
  
  public Geometry getCartesianGeometry();

  public NMLFeatureLayer getFeatureLayer();

  public int getFeatureKey();
  
  public Feature getFeature();

  public GLSectorLoadingThread getSectorLoadingThread();
  
  public Canvas getCanvas();
  
  public UnitOfMeasureSupport getUnitOfMeasureSupport();
}
