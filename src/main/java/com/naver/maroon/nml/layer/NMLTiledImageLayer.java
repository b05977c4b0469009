/*
 * Configures a tiled raster layer with these settings: a URL pattern for tiles, a content type
 * code from the constants below, a compression flag, tile pixel size, a dimmed colour and an image
 * style. It reuses the grid settings of NMLTiledLayer. When it builds a compatible surface, it
 * adds its tile width and height to the surface the parent builds. Visiting covers the layer and
 * then its style.
 */
package com.naver.maroon.nml.layer;

import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.NMLSurface;
import com.naver.maroon.nml.style.NMLTiledImageStyle;
import com.naver.maroon.nml.util.NMLVisitor;

public class NMLTiledImageLayer extends NMLTiledLayer {

   private static final long serialVersionUID = 3207915592501787332L;

   /**
    * Content type codes stored in fContentType. The default is IMAGE.
    */
   public static final int IMAGE = 0;
   public static final int DDS = 10;
   public static final int DDS_NOALPHA = 11;
   public static final int BIL_16 = 20;
   public static final int BIL_32 = 22;

   private String fURLPattern;
   private int fContentType = IMAGE;
   private boolean fZipCompressedFormat = false;
   private int fTileWidth = 256;
   private int fTileHeight = 256;
   private int fDimmedColor = 0;
   @NMLSpec(updateListener = true)
   private NMLTiledImageStyle fTiledImageStyle;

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

   /**
    * Takes the parent's surface, which already carries CRS, bounds, zero-level size, level range,
    * origin and row direction. It then sets the surface image size to the tile size, 256 by 256
    * unless changed.
    */
   public NMLSurface createCompatibleSurface() {
      final NMLSurface lCompatibleSurface = super.createCompatibleSurface();
      lCompatibleSurface.setSurfaceImageWidth(fTileWidth);
      lCompatibleSurface.setSurfaceImageHeight(fTileHeight);
      return lCompatibleSurface;
   }

   public void setTiledImageStyle(final NMLTiledImageStyle pTiledImageStyle) {
      fTiledImageStyle = pTiledImageStyle;
      fireNMLChange();
   }

   public NMLTiledImageStyle getTiledImageStyle() {
      return fTiledImageStyle;
   }

   public int getTileWidth() {
      return fTileWidth;
   }

   public int getTileHeight() {
      return fTileHeight;
   }

   public void setTileWidth(int pTileWidth) {
      fTileWidth = pTileWidth;
      fireNMLChange();
   }

   public void setTileHeight(int pTileHeight) {
      fTileHeight = pTileHeight;
      fireNMLChange();
   }

   public void setDimmedColor(final int pDimmedColor) {
      fDimmedColor = pDimmedColor;
      fireNMLChange();
   }

   public int getDimmedColor() {
      return fDimmedColor;
   }

   /**
    * Maps a code to a display name. Only IMAGE, DDS and BIL_16 have names; any other code,
    * including DDS_NOALPHA and BIL_32, gives an empty string.
    */
   public static String toContentTypeName(int pContentType) {
      switch (pContentType) {
      case IMAGE:
         return "Image";
      case DDS:
         return "DDS";
      case BIL_16:
         return "Bil";
      default:
         return "";
      }
   }

   @Override
   public void accept(NMLVisitor pVisitor) {
      pVisitor.visit(this);
      accept(pVisitor, fTiledImageStyle);
   }
}
