/*
 * Holds an ordered list of child layers and keeps them observed. Each add registers the group as a
 * change listener on the child, and each successful remove unregisters it; both then call
 * fireNMLChange. nmlChanged calls fireNMLChange, so a change reported by a child is fired again
 * from the group. Outside code sees the list only through a read-only view.
 */
package com.naver.maroon.nml.layer;

import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.NMLSurface;
import com.naver.maroon.nml.util.NMLVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NMLGroupLayer extends NMLLayer implements NMLChangeListener {

   private static final long serialVersionUID = -1495118598894790901L;
   @NMLSpec(updateListener = true)
   private List<NMLLayer> fLayers;

   public NMLGroupLayer() {
      fLayers = new ArrayList<NMLLayer>();
   }

   public List<NMLLayer> getLayers() {
      return Collections.unmodifiableList(fLayers);
   }

   /**
    * Inserts at pIndex. An index outside 0..size makes ArrayList throw before the listener is
    * added, so nothing changes.
    */
   public void add(final int pIndex, final NMLLayer pNMLLayer) {
      fLayers.add(pIndex, pNMLLayer);
      pNMLLayer.addNMLChangeListener(this);
      fireNMLChange();
   }

   public void add(final NMLLayer pNMLLayer) {
      if (fLayers.add(pNMLLayer)) {
         pNMLLayer.addNMLChangeListener(this);
         fireNMLChange();
      }
   }

   /**
    * ArrayList.remove(int) throws for an out-of-range index, so the null check only skips a null
    * element stored in the list.
    */
   public void remove(final int pIndex) {
      final NMLLayer lNMLLayer = fLayers.remove(pIndex);
      if (lNMLLayer != null) {
         lNMLLayer.removeNMLChangeListener(this);
         fireNMLChange();
      }
   }

   public void remove(final NMLLayer pNMLLayer) {
      if (fLayers.remove(pNMLLayer)) {
         pNMLLayer.removeNMLChangeListener(this);
         fireNMLChange();
      }
   }

   public NMLLayer get(final int pIndex) {
      return fLayers.get(pIndex);
   }

   public int indexOf(final NMLLayer pNMLLayer) {
      return fLayers.indexOf(pNMLLayer);
   }

   @Override
   public void nmlChanged(final NMLObject pNMLObject) {
      fireNMLChange();
   }

   @Override
   public boolean isCompatibleSurface(final NMLSurface pSurface) {
      // All surfaces are compatible
      return true;
   }

   @Override
   public void accept(NMLVisitor pVisitor) {
      pVisitor.visit(this);
      accept(pVisitor, fLayers);
   }
}
