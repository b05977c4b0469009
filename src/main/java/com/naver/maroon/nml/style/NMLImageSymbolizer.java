/*
 * Describes how an image symbol is drawn: a texture as its source, plus expressions for scale,
 * anchor, displacement, opacity and whether it may overlap others. Every setter fires a change
 * event. Changes reported through nmlChanged are re-fired, so listeners on the symbolizer also
 * hear about edits to children such as the texture. accept walks the symbolizer before its
 * expressions and the texture.
 */
package com.naver.maroon.nml.style;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.util.NMLVisitor;

/**
 * 
 * Draw texture image stored in local dir or web resources
 *
 */
public class NMLImageSymbolizer extends NMLSymbolizer implements NMLChangeListener {
   private static final long serialVersionUID = 8280778603967759139L;

   @NMLSpec(updateListener = true)
   private NMLTexture fSourceImage;
   private Expression fDestScaleX;
   private Expression fDestScaleY;
   private Expression fAnchorX;
   private Expression fAnchorY;

   private Expression fDisplacementX;
   private Expression fDisplacementY;

   private Expression fOpacity;

   private Expression fAllowOverlaps;

   public NMLTexture getSourceImage() {
      return fSourceImage;
   }

   /**
    * Fires a change even if the same texture is set again, since no equality check is made.
    */
   public void setSourceImage(NMLTexture texture) {
      this.fSourceImage = texture;

      fireNMLChange();
   }

   public Expression getDestScaleX() {
      return fDestScaleX;
   }

   public void setDestScaleX(Expression destX) {
      this.fDestScaleX = destX;

      fireNMLChange();
   }

   public Expression getDestScaleY() {
      return fDestScaleY;
   }

   public void setDestScaleY(Expression destY) {
      this.fDestScaleY = destY;

      fireNMLChange();
   }

   public Expression getAnchorX() {
      return fAnchorX;
   }

   public void setAnchorX(Expression anchorX) {
      fAnchorX = anchorX;

      fireNMLChange();
   }

   public Expression getAnchorY() {
      return fAnchorY;
   }

   public void setAnchorY(Expression anchorY) {
      fAnchorY = anchorY;

      fireNMLChange();
   }

   public Expression getDisplacementX() {
      return fDisplacementX;
   }

   public void setDisplacementX(Expression displacementX) {
      fDisplacementX = displacementX;

      fireNMLChange();
   }

   public Expression getDisplacementY() {
      return fDisplacementY;
   }

   public void setDisplacementY(Expression displacementY) {
      fDisplacementY = displacementY;

      fireNMLChange();
   }

   public Expression getOpacity() {
      return fOpacity;
   }

   public void setOpacity(Expression opacity) {
      fOpacity = opacity;

      fireNMLChange();
   }

   /**
    * Passes a change from a child object, such as the source texture, on as this symbolizer's own
    * change.
    */
   public void nmlChanged(NMLObject object) {
      fireNMLChange();
   }

   public Expression getAllowOverlaps() {
      return fAllowOverlaps;
   }

   /**
    * Kept as an Expression rather than a boolean; the path-text default, for example, fills the
    * equivalent field with a boolean literal.
    */
   public void setAllowOverlaps(Expression allowOverlaps) {
      this.fAllowOverlaps = allowOverlaps;

      fireNMLChange();
   }

   /**
    * Visits the symbolizer first, then the expressions in anchor, scale, displacement, opacity and
    * overlap order, and the source texture last, so all nine fields are covered.
    */
   public void accept(NMLVisitor visitor) {
      visitor.visit(this);
      accept(visitor, fAnchorX);
      accept(visitor, fAnchorY);
      accept(visitor, fDestScaleX);
      accept(visitor, fDestScaleY);
      accept(visitor, fDisplacementX);
      accept(visitor, fDisplacementY);
      accept(visitor, fOpacity);
      accept(visitor, fAllowOverlaps);
      accept(visitor, fSourceImage);
   }

}
