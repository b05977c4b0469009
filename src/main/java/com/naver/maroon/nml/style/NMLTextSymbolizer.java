package com.naver.maroon.nml.style;

import com.naver.maroon.filter.expr.Divide;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.Function;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.filter.expr.PropertyName;
import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.util.NMLVisitor;

/**
 * A symbolizer describing how text label to be drawn.
 */
public class NMLTextSymbolizer extends NMLSymbolizer
	implements NMLChangeListener {

	/**
	 * Kept fixed so serialized text symbolizers stay readable after edits to this class.
	 */
	private static final long serialVersionUID = 3560201708573576611L;

	/**
	 * FontInfo is a complex containing fontName, size, bold, halo, etc
	 */
	@NMLSpec(updateListener = true)
	private NMLFontInfo fFontInfo;

	@NMLSpec(updateListener = true)
	private NMLFillInfo fFillInfo;

	/**
	 * Text label
	 */
	private Expression fText;

	/**
	 * character used to split the label
	 */
	private Expression fSplitChar;

	/**
	 * x axis translate value for label location fine-tuning
	 */
	private Expression fDisplacementX;

	/**
	 * y axis translate value for label location fine-tuning
	 */
	private Expression fDisplacementY;

	/**
	 * anchor point of the label in x-axis
	 */
	private Expression fAnchorX;

	/**
	 * anchor point of the label in y-axis
	 */
	private Expression fAnchorY;

	/**
	 * label spacing between lines
	 */
	private Expression fLineSpacing;

	/**
	 * line alignment
	 */
	private Expression fLineAlign;

	/**
	 * label wrapping width
	 */
	private Expression fLineSplitWidth;

	/**
	 * overlaps between text labels
	 */
	private Expression fAllowOverlaps;

	/**
	 * opacity
	 */
	private Expression fOpacity;

	/**
	 * @return a default text symbolizer
	 */
	public static NMLTextSymbolizer createDefault() {
		// Font and fill are fully built before being attached, so their own setters fire no change
		// on the symbolizer.
		NMLFontInfo fontInfo = new NMLFontInfo();
		fontInfo.setFontName(new Literal("나눔고딕"));
		fontInfo.setSize(new Literal("14pt"));
		fontInfo.setBold(new Literal(true));
		fontInfo.setAntiAliasing(new Literal(true));
		fontInfo.setHaloColor(new Literal("EEFFFFFF"));
		fontInfo.setHaloRadius(new Literal("3px"));

		NMLFillInfo fillInfo = new NMLFillInfo();
		fillInfo.setFillColor(new Literal("FFFF0000"));

		NMLTextSymbolizer def = new NMLTextSymbolizer();
		def.setLineSplitWidth(new Literal("80px"));
		def.setLineSpacing(new Literal("5px"));
		// Horizontal anchor at the midpoint; the vertical anchor is set to 1.0.
		def.setAnchorX(new Literal(0.5f));
		def.setAnchorY(new Literal(1.0f));
		def.setTitle("default symbolizer");
		def.setFontInfo(fontInfo);
		def.setFillInfo(fillInfo);
		// The label reads NAME, a space, ADM1NAME, then POP_MAX in parentheses. For NAME "A",
		// ADM1NAME "B" and POP_MAX 100 that is "A B (100)".
		def.setText(new Function("CONCAT",
				new PropertyName("NAME"), new Literal(" "),
				new PropertyName("ADM1NAME"), new Literal(" ("),
				new PropertyName("POP_MAX"), new Literal(")")));
		// The offset scales with population and points the other way. POP_MAX 500 divided by -10
		// gives -50, followed by the unit "m".
		def.setDisplacementY(new Function("CONCAT",
				new Divide(new PropertyName("POP_MAX"), new Literal(-10)), new Literal("m")));
		def.setAllowOverlaps(new Literal(false));
		return def;
	}

	/**
	 * @return the splitChar
	 */
	public Expression getSplitChar() {
		return fSplitChar;
	}

	/**
	 * @param splitChar
	 *            the splitChar to set
	 */
	public void setSplitChar(Expression splitChar) {
		fSplitChar = splitChar;
		fireNMLChange();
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

	/*
	 * (non-Javadoc)
	 * @see com.naver.maroon.nml.NMLChangeListener#nmlChanged(com.naver.maroon.nml.NMLObject)
	 */
	@Override
	public void nmlChanged(NMLObject object) {
		// Forwards changes from the font and fill children, so listeners of the symbolizer see
		// edits made inside them.
		fireNMLChange();
	}

	/**
	 * @return the displacementX
	 */
	public Expression getDisplacementX() {
		return fDisplacementX;
	}

	/**
	 * @return the displacementY
	 */
	public Expression getDisplacementY() {
		return fDisplacementY;
	}

	/**
	 * @param displacementX
	 *            the displacementX to set
	 */
	public void setDisplacementX(Expression displacementX) {
		fDisplacementX = displacementX;
		fireNMLChange();
	}

	/**
	 * @param displacementY
	 *            the displacementY to set
	 */
	public void setDisplacementY(Expression displacementY) {
		fDisplacementY = displacementY;
		fireNMLChange();
	}

	/**
	 * @return the anchorX
	 */
	public Expression getAnchorX() {
		return fAnchorX;
	}

	/**
	 * @param anchorX
	 *            the anchorX to set
	 */
	public void setAnchorX(Expression anchorX) {
		fAnchorX = anchorX;
		fireNMLChange();
	}

	/**
	 * @return the anchorY
	 */
	public Expression getAnchorY() {
		return fAnchorY;
	}

	/**
	 * @param anchorY
	 *            the anchorY to set
	 */
	public void setAnchorY(Expression anchorY) {
		fAnchorY = anchorY;
		fireNMLChange();
	}

	public Expression getLineSplitWidth() {
		return fLineSplitWidth;
	}

	public void setLineSplitWidth(Expression lineSplitWidth) {
		fLineSplitWidth = lineSplitWidth;
		fireNMLChange();
	}

	public Expression getLineAlign() {
		return fLineAlign;
	}

	public void setLineAlign(Expression lineAlign) {
		fLineAlign = lineAlign;
		fireNMLChange();
	}

	public Expression getLineSpacing() {
		return fLineSpacing;
	}

	public void setLineSpacing(Expression lineSpacing) {
		fLineSpacing = lineSpacing;
		fireNMLChange();
	}

	public Expression getAllowOverlaps() {
		return fAllowOverlaps;
	}

	public void setAllowOverlaps(Expression allowOverlaps) {
		fAllowOverlaps = allowOverlaps;
		fireNMLChange();
	}

	public Expression getOpacity() {
		return fOpacity;
	}

	public void setOpacity(Expression opacity) {
		fOpacity = opacity;
		fireNMLChange();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.naver.maroon.nml.NMLObject#accept(com.naver.maroon.nml.util.NMLVisitor)
	 */
	@Override
	public void accept(NMLVisitor visitor) {
		// The visitor sees this object first, then each child in the order below, including the
		// font and fill objects.
		visitor.visit(this);
		accept(visitor, fAllowOverlaps);
		accept(visitor, fAnchorX);
		accept(visitor, fAnchorY);
		accept(visitor, fDisplacementX);
		accept(visitor, fDisplacementY);
		accept(visitor, fFillInfo);
		accept(visitor, fFontInfo);
		accept(visitor, fLineAlign);
		accept(visitor, fLineSpacing);
		accept(visitor, fLineSplitWidth);
		accept(visitor, fOpacity);
		accept(visitor, fText);
	}
}
