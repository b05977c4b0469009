/*
 * Describes one style rule: a SQL filter string parsed on demand, an else flag, a minimum and
 * maximum level, and the symbolizers that draw matches. The symbolizer list is managed like a
 * feature style's rule list: the rule registers as listener on each added symbolizer and re-fires
 * their changes. equals and hashCode rest on title, else flag and parsed filter only.
 */
package com.naver.maroon.nml.style;

import com.naver.maroon.filter.Filter;
import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSelectable;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.util.NMLVisitor;
import com.naver.maroon.util.SQLHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NMLRule extends NMLObject implements NMLSelectable, NMLChangeListener {
   private static final long serialVersionUID = 3345325304696976620L;

   private boolean fPickable = true;

   private boolean fEnabled = true;

   private boolean fElseFilter;

   private String fFilterSQL;

   // built lazily from fFilterSQL
   private transient Filter fFilter;

   private String fTitle;

   /**
    * Levels default to the range 0 to 22. The setters store any int as given, so keeping the
    * minimum at or below the maximum is up to the caller.
    */
   private int fMinLevel = 0;
   private int fMaxLevel = 22;

   private String fDescription;

   @NMLSpec(updateListener = true)
   private List<NMLSymbolizer> fSymbolizers = new ArrayList<NMLSymbolizer>();

   public void add(NMLSymbolizer nmlSymbolizer) {
      if (fSymbolizers.add(nmlSymbolizer)) {
         nmlSymbolizer.addNMLChangeListener(this);
         fireNMLChange();
      }
   }

   public int getMinLevel() {
      return fMinLevel;
   }

   public void setMinLevel(int minLevel) {
      this.fMinLevel = minLevel;
      fireNMLChange();
   }

   public int getMaxLevel() {
      return fMaxLevel;
   }

   public void setMaxLevel(int maxLevel) {
      this.fMaxLevel = maxLevel;
      fireNMLChange();
   }

   /**
    * Unlike add(NMLSymbolizer), inserts at the given position and shifts later entries. An index
    * outside 0 to size throws from the list before any listener is registered.
    */
   public void add(int index, NMLSymbolizer nmlSymbolizer) {
      fSymbolizers.add(index, nmlSymbolizer);
      nmlSymbolizer.addNMLChangeListener(this);
      fireNMLChange();
   }

   public void remove(NMLSymbolizer nmlSymbolizer) {
      if (fSymbolizers.remove(nmlSymbolizer)) {
         nmlSymbolizer.removeNMLChangeListener(this);
         fireNMLChange();
      }
   }

   public void remove(int index) {
      NMLSymbolizer nmlSymbolizer = fSymbolizers.remove(index);
      if (nmlSymbolizer != null) {
         nmlSymbolizer.removeNMLChangeListener(this);
         fireNMLChange();
      }
   }

   public void setPickable(boolean p) {
      fPickable = p;
      fireNMLChange();
   }

   public boolean isPickable() {
      return fPickable;
   }

   public int indexOf(NMLSymbolizer nmlSymbolizer) {
      return fSymbolizers.indexOf(nmlSymbolizer);
   }

   public boolean isElseFilter() {
      return fElseFilter;
   }

   public void setTitle(String title) {
      fTitle = title;
      fireNMLChange();
   }

   public String getTitle() {
      return fTitle;
   }

   /**
    * Parses the SQL once and caches the result. With no SQL it returns null, and if parsing yields
    * null the SQL is parsed again on the next call. Because the cache is transient, a deserialized
    * rule rebuilds it here.
    */
   public Filter getFilter() {
      if (fFilter == null && fFilterSQL != null) {
         fFilter = SQLHelper.toFilter(fFilterSQL);
      }
      return fFilter;
   }

   public String getFilterSQL() {
      return fFilterSQL;
   }

   public void setFilterSQL(String filterSQL) {
      fFilterSQL = filterSQL;
      // Dropping the cached filter makes the next getFilter parse the new text instead of
      // returning the old filter.
      fFilter = null;
      fireNMLChange();
   }

   public void setElseFilter(boolean elseFilter) {
      this.fElseFilter = elseFilter;
      fireNMLChange();
   }

   public List<NMLSymbolizer> getSymbolizers() {
      return Collections.unmodifiableList(fSymbolizers);
   }

   /**
    * Hashes the title only, which stays consistent with equals because equal rules always have
    * equal titles; a null title hashes to 1.
    */
   public int hashCode() {
      return fTitle == null ? 1 : fTitle.hashCode();
   }

   public boolean equals(Object obj) {
      if (obj == null || !(obj instanceof NMLRule)) {
         return false;
      }

      NMLRule rule = (NMLRule) obj;

      // Compares the filters returned by getFilter, building them from the SQL if needed.
      // Symbolizers, levels and SQL text are not compared.
      Filter filter = getFilter();
      Filter otherFilter = rule.getFilter();
      return (((fTitle == null && rule.fTitle == null) || (fTitle != null && fTitle.equals(rule.fTitle)))
            && (fElseFilter == rule.isElseFilter())
            && (((filter == null && otherFilter == null) || (filter != null && filter.equals(otherFilter)))));
   }

   public void setEnabled(boolean enabled) {
      this.fEnabled = enabled;
      fireNMLChange();
   }

   public boolean isEnabled() {
      return fEnabled;
   }

   public String getDescription() {
      return fDescription;
   }

   public void setDescription(String description) {
      this.fDescription = description;
      fireNMLChange();
   }

   public String toString() {
      return getTitle();
   }

   public void nmlChanged(NMLObject object) {
      fireNMLChange();
   }

   public void accept(NMLVisitor visitor) {
      visitor.visit(this);
      // Uses the cached field rather than getFilter, so a filter that has not been parsed yet is
      // not visited.
      if (fFilter != null) {
         fFilter.accept(visitor);
      }
      accept(visitor, fSymbolizers);
   }

   /**
    * Drops the cached filter so the next getFilter rebuilds it from the SQL; unlike the setters,
    * it fires no change.
    */
   protected void clear() {
      fFilter = null;
   }

}
