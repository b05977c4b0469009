/*
 * Abstract base for layers cut into a tile pyramid, holding the grid geometry: bounding box,
 * zero-level tile width and height, origin, level offset and orientation flags.
 * isCompatibleSurface and createCompatibleSurface work as a pair, because the surface built from a
 * layer copies every field the compatibility test compares. As in the other layers, each setter
 * calls fireNMLChange after storing, and nmlChanged calls it too.
 */
package com.naver.maroon.nml.layer;

import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSurface;
import com.vividsolutions.jts.geom.Envelope;

abstract public class NMLTiledLayer extends NMLLayer implements
                                                     NMLChangeListener,
                                                     NMLSurfaceGenerator {

   private static final long serialVersionUID = -5283323660042004085L;
   private Envelope fBoundingBox;
   private double fZeroLevelWidth;
   private double fZeroLevelHeight;
   private int fLevelOffset;
   private boolean fStartFromBottom;
   private boolean fReverseLevel = false;
   private boolean fMappingBoundingBox = false;
   private double fOriginX;
   private double fOriginY;

   public boolean isCompatibleSurface(final NMLSurface pSurface) {
      // Grids match only when zero-level size, origin and row direction are exactly equal (doubles
      // compared with ==) and the CRS objects are equal; bounding box, level range and offset play
      // no part. getCRS() must be non-null, or calling equals on it throws NullPointerException.
      return fZeroLevelWidth == pSurface.getZeroLevelWidth() &&
             fZeroLevelHeight == pSurface.getZeroLevelHeight() &&
             fStartFromBottom == pSurface.isStartFromBottom() &&
             fOriginX == pSurface.getOriginX() &&
             fOriginY == pSurface.getOriginY() &&
             getCRS().equals(pSurface.getCRS());
   }

   public double getOriginY() {
      return fOriginY;
   }

   public double getOriginX() {
      return fOriginX;
   }

   public Envelope getBoundingBox() {
      return fBoundingBox;
   }

   public double getZeroLevelWidth() {
      return fZeroLevelWidth;
   }

   public double getZeroLevelHeight() {
      return fZeroLevelHeight;
   }

   public void setOriginX(double pOriginX) {
      fOriginX = pOriginX;
      fireNMLChange();
   }

   public void setOriginY(double pOriginY) {
      fOriginY = pOriginY;
      fireNMLChange();
   }

   public void setBoundingBox(final Envelope pBoundingBox) {
      fBoundingBox = pBoundingBox;
      fireNMLChange();
   }

   public void setZeroLevelWidth(double pZeroLevelWidth) {
      fZeroLevelWidth = pZeroLevelWidth;
      fireNMLChange();
   }

   public void setZeroLevelHeight(double pZeroLevelHeight) {
      fZeroLevelHeight = pZeroLevelHeight;
      fireNMLChange();
   }

   public void setStartFromBottom(boolean pStartFromBottom) {
      fStartFromBottom = pStartFromBottom;
      fireNMLChange();
   }

   public boolean isStartFromBottom() {
      return fStartFromBottom;
   }

   public void setLevelOffset(int pLevelOffset) {
      fLevelOffset = pLevelOffset;
      fireNMLChange();
   }

   public int getLevelOffset() {
      return fLevelOffset;
   }

   public boolean isReverseLevel() {
      return fReverseLevel;
   }

   public void setReverseLevel(boolean pReverseLevel) {
      fReverseLevel = pReverseLevel;
      fireNMLChange();
   }
   
   public void setMappingBoundingBox(final boolean pMappingBoundingBox) {
      fMappingBoundingBox = pMappingBoundingBox;
      fireNMLChange();
   }
   
   public boolean isMappingBoundingBox() {
      return fMappingBoundingBox;
   }
   
   @Override
   public NMLSurface createCompatibleSurface() {
      // Builds a surface from this layer's grid: CRS, bounding box, zero-level size, level range,
      // origin and row direction. Level offset, reverse-level and mapping flags are not carried
      // over.
      final NMLSurface lCompatibleSurface = new NMLSurface();
      lCompatibleSurface.setTitle("Compatible Surface");
      
      lCompatibleSurface.setCRS(getCRS());
      lCompatibleSurface.setBoundingBox(getBoundingBox());
      lCompatibleSurface.setZeroLevelWidth(getZeroLevelWidth());
      lCompatibleSurface.setZeroLevelHeight(getZeroLevelHeight());
      lCompatibleSurface.setMinLevel(getMinLevel());
      lCompatibleSurface.setMaxLevel(getMaxLevel());
      lCompatibleSurface.setOriginX(getOriginX());
      lCompatibleSurface.setOriginY(getOriginY());
      lCompatibleSurface.setStartFromBottom(isStartFromBottom());
      return lCompatibleSurface;
   }

   @Override
   public void nmlChanged(NMLObject pObj) {
      fireNMLChange();
   }
}
