package com.naver.maroon.nml.style;

import com.naver.maroon.nml.NMLSpec;

/**
 * 
 * Draw polygons with specified fill and stroke
 *
 */
public class NMLPolygonSymbolizer extends NMLLineSymbolizer {
   private static final long serialVersionUID = 6435445133738690016L;
   /**
    * Adds a fill to the inherited stroke. The inherited accept visits only the stroke info and
    * offset, not this fill.
    */
   @NMLSpec(updateListener = true)
   private NMLFillInfo fFillInfo;

   public void setFillInfo(NMLFillInfo fillInfo) {
      fFillInfo = fillInfo;
      fireNMLChange();
   }

   public NMLFillInfo getFillInfo() {
      return fFillInfo;
   }

}
