/*
 * Describes a vector feature layer: where its features come from (URI, properties, store and type
 * names), whether it may be queried or edited, its style and an optional filter. Every setter
 * stores its value and then calls fireNMLChange, and nmlChanged does the same, so a change
 * reported to this layer is fired again from it. The filter is kept as SQL text and parsed into a
 * Filter on the first getFilter call. The parsed form is a transient cache that setFilterSQL and
 * clear discard.
 */
package com.naver.maroon.nml.layer;

import com.naver.maroon.filter.Filter;
import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.NMLSurface;
import com.naver.maroon.nml.style.NMLFeatureStyle;
import com.naver.maroon.nml.util.NMLVisitor;
import com.naver.maroon.util.SQLHelper;

import java.net.URI;
import java.util.Properties;

public class NMLFeatureLayer extends NMLLayer implements NMLChangeListener,
                                                         NMLSurfaceGenerator {

   private static final long serialVersionUID = -5349315693150872427L;
   private URI fURI;
   private Properties fProperties;
   private String fFeatureTypeName;
   private boolean fQueryable;
   private boolean fEditable;
   private String fFeatureStoreName;
   @NMLSpec(updateListener = true)
   private NMLFeatureStyle fFeatureStyle;
   /**
    * Parsed form of fFilterSQL. Because it is transient, it is not serialized and is null after
    * deserialization until getFilter rebuilds it from the SQL text.
    */
   private transient Filter fFilter;
   private String fFilterSQL;

   public NMLFeatureStyle getFeatureStyle() {
      return fFeatureStyle;
   }

   public void setFeatureStyle(final NMLFeatureStyle pFeatureStyle) {
      fFeatureStyle = pFeatureStyle;
      fireNMLChange();
   }

   public URI getURI() {
      return fURI;
   }

   public void setURI(URI pURI) {
      fURI = pURI;
      fireNMLChange();
   }

   public Properties getProperties() {
      return fProperties;
   }

   public void setProperties(Properties pProperties) {
      fProperties = pProperties;
      fireNMLChange();
   }

   public void setFeatureTypeName(final String pFeatureTypeName) {
      fFeatureTypeName = pFeatureTypeName;
      fireNMLChange();
   }

   public String getFeatureTypeName() {
      return fFeatureTypeName;
   }

   public void setEditable(boolean pEditable) {
      fEditable = pEditable;
      fireNMLChange();
   }

   public void setQueryable(boolean pQueryable) {
      fQueryable = pQueryable;
      fireNMLChange();
   }

   public boolean isEditable() {
      return fEditable;
   }

   public boolean isQueryable() {
      return fQueryable;
   }

   public String getFeatureStoreName() {
      return fFeatureStoreName;
   }

   public void setFeatureStoreName(final String pFeatureStoreName) {
      fFeatureStoreName = pFeatureStoreName;
      fireNMLChange();
   }

   /**
    * Parses only when no cached Filter exists and SQL text is set, so null SQL gives null. Later
    * calls reuse the cache until setFilterSQL or clear resets it.
    */
   public Filter getFilter() {
      if (fFilter == null && fFilterSQL != null)
         fFilter = SQLHelper.toFilter(fFilterSQL);
      return fFilter;
   }

   public void setFilterSQL(String pFilterSQL) {
      fFilterSQL = pFilterSQL;
      // Drops the cached filter so the next getFilter parses the new text instead of returning the
      // old one.
      fFilter = null;
      fireNMLChange();
   }

   public String getFilterSQL() {
      return fFilterSQL;
   }

   /**
    * Copies only this layer's min and max level onto a new surface, besides the title.
    */
   public NMLSurface createCompatibleSurface() {
      final NMLSurface lCompatibleSurface = new NMLSurface();
      lCompatibleSurface.setTitle("Compatible Surface");
      lCompatibleSurface.setMinLevel(getMinLevel());
      lCompatibleSurface.setMaxLevel(getMaxLevel());
      return lCompatibleSurface;
   }

   @Override
   public void nmlChanged(NMLObject pObj) {
      fireNMLChange();
   }

   @Override
   public boolean isCompatibleSurface(NMLSurface pSurface) {
      // All surfaces are compatible
      return true;
   }

   @Override
   public void accept(NMLVisitor pVisitor) {
      pVisitor.visit(this);
      // Visits the layer first, then its style, then the cached fFilter field rather than
      // getFilter(), so a filter not yet parsed is passed as null.
      accept(pVisitor, fFeatureStyle);
      accept(pVisitor, fFilter);
   }

   @Override
   protected void clear() {
      fFilter = null;
   }
}
