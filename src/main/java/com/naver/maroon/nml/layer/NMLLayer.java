/*
 * Abstract base for map layers, holding what every layer kind shares: CRS, title, description,
 * enabled and base-layer flags, and a zoom level range. Each setter assigns its value and then
 * calls fireNMLChange, even when the value is unchanged. Subclasses decide which surfaces they fit
 * through isCompatibleSurface.
 */
package com.naver.maroon.nml.layer;

import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSelectable;
import com.naver.maroon.nml.NMLSurface;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;

public abstract class NMLLayer extends NMLObject implements NMLSelectable {

   private static final long serialVersionUID = -6403428250793527874L;
   private CoordinateReferenceSystem fCRS;
   private String fTitle;
   private String fDescription;
   /**
    * A new layer is enabled, is not a base layer, and spans levels 0 to 22.
    */
   private boolean fEnabled = true;
   private boolean fBaseLayer = false;
   private int fMinLevel = 0;
   private int fMaxLevel = 22;

   public CoordinateReferenceSystem getCRS() {
      return fCRS;
   }

   public void setCRS(CoordinateReferenceSystem pCRS) {
      fCRS = pCRS;
      fireNMLChange();
   }

   public String getTitle() {
      return fTitle;
   }

   public void setTitle(String pTitle) {
      fTitle = pTitle;
      fireNMLChange();
   }

   public String getDescription() {
      return fDescription;
   }

   public void setDescription(String pDescription) {
      fDescription = pDescription;
      fireNMLChange();
   }

   @Override
   public boolean isEnabled() {
      return fEnabled;
   }

   @Override
   public void setEnabled(boolean pEnabled) {
      fEnabled = pEnabled;
      fireNMLChange();
   }

   public int getMinLevel() {
      return fMinLevel;
   }

   /**
    * No check keeps min at or below max, so callers must keep the range ordered.
    */
   public void setMinLevel(int pMinLevel) {
      fMinLevel = pMinLevel;
      fireNMLChange();
   }

   public int getMaxLevel() {
      return fMaxLevel;
   }

   public void setMaxLevel(int pMaxLevel) {
      fMaxLevel = pMaxLevel;
      fireNMLChange();
   }

   public void setBaseLayer(boolean pBaseLayer) {
      fBaseLayer = pBaseLayer;
      fireNMLChange();
   }

   public boolean isBaseLayer() {
      return fBaseLayer;
   }

   public abstract boolean isCompatibleSurface(NMLSurface pSurface);

   @Override
   public String toString() {
      // Returns the title as stored, so this is null until setTitle is called.
      return getTitle();
   }
}
