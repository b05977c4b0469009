/*
 * Describes text drawn along a path: an expression for the text, fill and font objects, and
 * expressions for placement, repetition, opacity and overlap. Every setter fires a change event.
 * Changes the fill or font report through nmlChanged are re-fired, so listeners on the symbolizer
 * hear them. createDefault assembles a ready-made label from feature properties, and accept hands
 * the visitor the symbolizer followed by each field.
 */
package com.naver.maroon.nml.style;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.Function;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.filter.expr.PropertyName;
import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.util.NMLVisitor;

public class NMLPathTextSymbolizer extends NMLSymbolizer implements NMLChangeListener {
   private static final long serialVersionUID = 3560201708573576611L;
   private Expression fText;

   @NMLSpec(updateListener = true)
   private NMLFillInfo fFillInfo;

   @NMLSpec(updateListener = true)
   private NMLFontInfo fFontInfo;
   private Expression fOpacity;

   private Expression fDisplacementY;
   private Expression fAnchorY;

   private Expression fAllowOverlaps;
   private Expression fRepeat;
   private Expression fPerpendicularOffset;
   private Expression fStartOffset;
   private Expression fRepeatSpacing;

   /**
    * The font and fill objects are fully configured before being attached, so the symbolizer
    * itself fires one change per setter call below.
    */
   public static NMLPathTextSymbolizer createDefault() {
      NMLFontInfo fontInfo = new NMLFontInfo();
      // Font name, size and halo values are fixed literals; the size and the radius carry their
      // unit inside the string.
      fontInfo.setFontName(new Literal("나눔고딕"));
      fontInfo.setSize(new Literal("14pt"));
      fontInfo.setBold(new Literal(true));
      fontInfo.setAntiAliasing(new Literal(true));
      fontInfo.setHaloColor(new Literal("EEFFFFFF"));
      fontInfo.setHaloRadius(new Literal("3px"));

      NMLFillInfo fillInfo = new NMLFillInfo();
      // The fill color is a fixed literal, and no texture is set.
      fillInfo.setFillColor(new Literal("FFFF0000"));

      NMLPathTextSymbolizer def = new NMLPathTextSymbolizer();
      def.setTitle("default symbolizer");
      def.setFontInfo(fontInfo);
      def.setFillInfo(fillInfo);
      // Builds the text by calling CONCAT on the NAME, ADM1NAME and POP_MAX properties with
      // literal separators. Assuming CONCAT joins its arguments in order, a feature with NAME A,
      // ADM1NAME B and POP_MAX 500 gets the label A B (500).
      def.setText(new Function("CONCAT", new PropertyName("NAME"), new Literal(" "), new PropertyName("ADM1NAME"),
            new Literal(" ("), new PropertyName("POP_MAX"), new Literal(")")));
      // Overlap is switched off with a boolean literal; repeat, the offsets, the anchor and
      // opacity stay null.
      def.setAllowOverlaps(new Literal(false));
      return def;
   }

   public Expression getText() {
      return fText;
   }

   public void setText(Expression text) {
      fText = text;
      fireNMLChange();
   }

   public void setFontInfo(NMLFontInfo fontInfo) {
      fFontInfo = fontInfo;
      fireNMLChange();
   }

   public NMLFontInfo getFontInfo() {
      return fFontInfo;
   }

   public NMLFillInfo getFillInfo() {
      return fFillInfo;
   }

   public void setFillInfo(NMLFillInfo nmlFillInfo) {
      fFillInfo = nmlFillInfo;
      fireNMLChange();
   }

   /**
    * Passes a change from the fill or font info, or from any other object this symbolizer listens
    * to, on as its own change.
    */
   public void nmlChanged(NMLObject object) {
      fireNMLChange();
   }

   public Expression getAllowOverlaps() {
      return fAllowOverlaps;
   }

   public void setAllowOverlaps(Expression allowOverlaps) {
      this.fAllowOverlaps = allowOverlaps;
      fireNMLChange();
   }

   public Expression getRepeat() {
      return fRepeat;
   }

   public void setRepeat(Expression repeat) {
      this.fRepeat = repeat;
      fireNMLChange();

   }

   public Expression getPerpendicularOffset() {
      return fPerpendicularOffset;
   }

   public void setPerpendicularOffset(Expression perpendicularOffset) {
      this.fPerpendicularOffset = perpendicularOffset;
      fireNMLChange();
   }

   public Expression getStartOffset() {
      return fStartOffset;
   }

   public void setStartOffset(Expression startOffset) {
      this.fStartOffset = startOffset;
      fireNMLChange();
   }

   public Expression getDisplacementY() {
      return fDisplacementY;
   }

   public void setDisplacementY(Expression displacementY) {
      this.fDisplacementY = displacementY;
      fireNMLChange();
   }

   public Expression getAnchorY() {
      return fAnchorY;
   }

   public void setAnchorY(Expression anchorY) {
      this.fAnchorY = anchorY;
      fireNMLChange();
   }

   public void setRepeatSpacing(Expression repeatSpacing) {
      this.fRepeatSpacing = repeatSpacing;
      fireNMLChange();
   }

   public Expression getRepeatSpacing() {
      return fRepeatSpacing;
   }

   public Expression getOpacity() {
      return fOpacity;
   }

   public void setOpacity(Expression opacity) {
      this.fOpacity = opacity;
      fireNMLChange();
   }

   /**
    * Visits the symbolizer first, then all eleven fields in alphabetical order of their names,
    * with the fill and font objects traversed among the expressions.
    */
   public void accept(NMLVisitor visitor) {
      visitor.visit(this);
      accept(visitor, fAllowOverlaps);
      accept(visitor, fAnchorY);
      accept(visitor, fDisplacementY);
      accept(visitor, fFillInfo);
      accept(visitor, fFontInfo);
      accept(visitor, fOpacity);
      accept(visitor, fPerpendicularOffset);
      accept(visitor, fRepeat);
      accept(visitor, fRepeatSpacing);
      accept(visitor, fStartOffset);
      accept(visitor, fText);
   }

}
