package com.naver.maroon.nml.style;

import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.util.NMLVisitor;

/**
 * 
 * Draw polygons with specified fill and stroke
 *
 */
public class NMLPolygonSymbolizer extends NMLLineSymbolizer {
   private static final long serialVersionUID = 6435445133738690016L;
   /**
    * Adds a fill to the inherited stroke.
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

   @Override
   public void accept(NMLVisitor visitor) {
      super.accept(visitor);
      accept(visitor, fFillInfo);
   }

}
