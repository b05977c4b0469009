/*
 * Holds a text label's font settings, each stored as an Expression. Every setter stores the new
 * expression and only then fires a change event, so a listener that reads the value back sees the
 * new one. Unlike the fill and symbolizer classes, it listens to no child object, because all its
 * fields are plain expressions.
 */
package com.naver.maroon.nml.style;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.util.NMLVisitor;

public class NMLFontInfo extends NMLObject {
   private static final long serialVersionUID = -3169628204645143619L;
   private Expression fFontName;

   private Expression fItalic;
   private Expression fBold;
   private Expression fSize;
   private Expression fAntiAliasing;

   private Expression fHaloColor;
   private Expression fHaloRadius;
   private Expression fMaxLine;

   public Expression getFontName() {
      return fFontName;
   }

   public void setFontName(Expression fontName) {
      this.fFontName = fontName;
      fireNMLChange();
   }

   public void setItalic(Expression italic) {
      this.fItalic = italic;
      fireNMLChange();
   }

   public Expression getItalic() {
      return fItalic;
   }

   public void setBold(Expression bold) {
      this.fBold = bold;
      fireNMLChange();
   }

   public Expression getBold() {
      return fBold;
   }

   public void setSize(Expression size) {
      this.fSize = size;
      fireNMLChange();
   }

   public Expression getSize() {
      return fSize;
   }

   public Expression getAntiAliasing() {
      return fAntiAliasing;
   }

   public void setAntiAliasing(Expression antiAliasing) {
      this.fAntiAliasing = antiAliasing;
      fireNMLChange();
   }

   public void setHaloRadius(Expression radius) {
      this.fHaloRadius = radius;
      fireNMLChange();
   }

   public Expression getHaloRadius() {
      return fHaloRadius;
   }

   public Expression getHaloColor() {
      return fHaloColor;
   }

   public void setHaloColor(Expression haloColor) {
      this.fHaloColor = haloColor;
      fireNMLChange();
   }

   /**
    * After visiting the font itself, passes only the anti-aliasing expression on to the visitor.
    * The name, size, bold and other expressions are not traversed from here.
    */
   public void accept(NMLVisitor visitor) {
      visitor.visit(this);
      accept(visitor, fAntiAliasing);
   }

   public Expression getMaxLine() {
      return fMaxLine;
   }

   /**
    * Like the other setters, makes no equality check, so it fires a change even when the same
    * expression is set again.
    */
   public void setMaxLine(Expression maxLine) {
      fMaxLine = maxLine;
      fireNMLChange();
   }

}
