/*
 * Describes a line symbol as stroke information plus a perpendicular offset expression. The
 * setters fire change events, and changes the stroke information reports through nmlChanged are
 * re-fired.
 */
package com.naver.maroon.nml.style;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.util.NMLVisitor;

/**
 * 
 * Draw lines with specified stroke infomation and texture image
 *
 */
public class NMLLineSymbolizer extends NMLSymbolizer implements NMLChangeListener {
   private static final long serialVersionUID = 7643042585665335012L;
   @NMLSpec(updateListener = true)
   private NMLStrokeInfo fStrokeInfo;

   private Expression fPerpendicularOffset;

   public NMLStrokeInfo getStrokeInfo() {
      return fStrokeInfo;
   }

   /**
    * The parameter is stored as the stroke information whatever its name says; passing null clears
    * it and still fires a change.
    */
   public void setStrokeInfo(NMLStrokeInfo strokeColor) {
      this.fStrokeInfo = strokeColor;

      fireNMLChange();
   }

   public void setPerpendicularOffset(Expression perpendicularOffset) {
      this.fPerpendicularOffset = perpendicularOffset;
      fireNMLChange();
   }

   public Expression getPerpendicularOffset() {
      return fPerpendicularOffset;
   }

   public void nmlChanged(NMLObject object) {
      fireNMLChange();
   }

   /**
    * Visits the symbolizer, then its stroke information, then the offset expression.
    */
   public void accept(NMLVisitor visitor) {
      visitor.visit(this);
      accept(visitor, fStrokeInfo);
      accept(visitor, fPerpendicularOffset);
   }

}
