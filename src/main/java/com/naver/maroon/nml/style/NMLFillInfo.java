/*
 * Describes a fill as a color expression plus an optional texture. Every setter fires a change
 * event, and changes the texture reports to nmlChanged are re-fired to this object's listeners.
 */
package com.naver.maroon.nml.style;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.util.NMLVisitor;

public class NMLFillInfo extends NMLObject implements NMLChangeListener {
   private static final long serialVersionUID = -7066662165704656810L;

   /**
    * Returns a fill with only the color set, to a fixed literal; the texture stays null.
    */
   public static NMLFillInfo createDefault() {
      NMLFillInfo fi = new NMLFillInfo();
      fi.setFillColor(new Literal("800000FF"));
      return fi;
   }

   private Expression fFillColor;

   @NMLSpec(updateListener = true)
   private NMLTexture fFillTexture;

   public Expression getFillColor() {
      return fFillColor;
   }

   public void setFillColor(Expression fillColor) {
      fFillColor = fillColor;
      fireNMLChange();
   }

   public NMLTexture getFillTexture() {
      return fFillTexture;
   }

   public void setFillTexture(NMLTexture fillTexture) {
      this.fFillTexture = fillTexture;
      fireNMLChange();
   }

   public void nmlChanged(NMLObject object) {
      fireNMLChange();
   }

   /**
    * Visits the fill itself first, then its color expression, then its texture.
    */
   public void accept(NMLVisitor visitor) {
      visitor.visit(this);
      accept(visitor, fFillColor);
      accept(visitor, fFillTexture);
   }

}
