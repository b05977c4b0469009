/*
 * Configures a tiled model layer on the grid of NMLTiledLayer. It adds a URL pattern, a content
 * type code that defaults to XD_DAT, and a compression flag, and each setter calls fireNMLChange.
 * Visiting reaches only the layer itself, since it holds no nested style.
 */
package com.naver.maroon.nml.layer;

import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.util.NMLVisitor;

public class NMLTiledModelLayer extends NMLTiledLayer {

   private static final long serialVersionUID = 3419938110655213802L;

   public static final int XD_DAT = 90;

   private String fURLPattern;
   private int fContentType = XD_DAT;
   private boolean fZipCompressedFormat = false;

   public NMLTiledModelLayer() {}

   @Override
   public void accept(NMLVisitor pVisitor) {
      pVisitor.visit(this);
   }

   @Override
   public void nmlChanged(NMLObject pObj) {
      fireNMLChange();
   }

   public void setURLPattern(String pURLPattern) {
      fURLPattern = pURLPattern;
      fireNMLChange();
   }

   public String getURLPattern() {
      return fURLPattern;
   }

   public void setContentType(final int pContentType) {
      fContentType = pContentType;
      fireNMLChange();
   }

   public int getContentType() {
      return fContentType;
   }

   public boolean isZipCompressedFormat() {
      return fZipCompressedFormat;
   }

   public void setZipCompressedFormat(boolean pZipCompressedFormat) {
      fZipCompressedFormat = pZipCompressedFormat;
      fireNMLChange();
   }
}
