package com.naver.maroon.nml.style;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.util.NMLVisitor;

/**
 * Holds style information for drawing stroke.
 */
public class NMLStrokeInfo extends NMLObject
	implements NMLChangeListener {

	/**
	 * Kept fixed so serialized stroke objects stay readable after edits to this class.
	 */
	private static final long serialVersionUID = -8542278874882099051L;

	/**
	 * stroke dash-array
	 */
	private Expression fStrokeDashArray;

	/**
	 * stroke dash-offset
	 */
	private Expression fStrokeDashOffset;

	/**
	 * stroke color
	 */
	private Expression fStrokeColor;

	/**
	 * stroke width
	 */
	private Expression fStrokeWidth;

	/**
	 * stroke texture
	 */
	@NMLSpec(updateListener = true)
	private NMLTexture fStrokeTexture;

	/**
	 * stroke cap, one of the values of {@link StrokeCap}
	 */
	private Expression fStrokeCap;

	/**
	 * stroke join, one of the values of {@link StrokeJoin}
	 */
	private Expression fStrokeJoin;

	/**
	 * stroke miter limit
	 */
	private Expression fStrokeMiterLimit;

	/**
	 * @return a red, 1px wide stroke with round joins and caps
	 */
	public static NMLStrokeInfo createDefault() {
		// Dash array, dash offset, miter limit and texture are left null here. The color literal
		// is the red named above.
		NMLStrokeInfo si = new NMLStrokeInfo();
		si.setStrokeColor(new Literal("FFFF0000"));
		si.setStrokeWidth(new Literal("1px"));
		// Join and cap are stored as the enum constant names, so renaming a constant changes what
		// these literals hold.
		si.setStrokeJoin(new Literal(StrokeJoin.ROUND.toString()));
		si.setStrokeCap(new Literal(StrokeCap.ROUND.toString()));
		return si;
	}

	public void setStrokeWidth(Expression exp) {
		fStrokeWidth = exp;
		fireNMLChange();
	}

	public Expression getStrokeWidth() {
		return fStrokeWidth;
	}

	public Expression getStrokeColor() {
		return fStrokeColor;
	}

	public void setStrokeColor(Expression color) {
		fStrokeColor = color;
		fireNMLChange();
	}

	public Expression getStrokeDashOffset() {
		return fStrokeDashOffset;
	}

	public void setStrokeDashOffset(Expression lineDashOffset) {
		fStrokeDashOffset = lineDashOffset;
		fireNMLChange();
	}

	public Expression getStrokeDashArray() {
		return fStrokeDashArray;
	}

	public void setStrokeDashArray(Expression lineDashArray) {
		fStrokeDashArray = lineDashArray;
		fireNMLChange();
	}

	/**
	 * @return the strokeTexture
	 */
	public NMLTexture getStrokeTexture() {
		return fStrokeTexture;
	}

	/**
	 * @param strokeTexture
	 *            the strokeTexture to set
	 */
	public void setStrokeTexture(NMLTexture strokeTexture) {
		// Replacing the texture fires a change even when the same texture is set again.
		fStrokeTexture = strokeTexture;
		fireNMLChange();
	}

	/**
	 * @return the lineCap
	 */
	public Expression getStrokeCap() {
		return fStrokeCap;
	}

	/**
	 * @return the lineJoin
	 */
	public Expression getStrokeJoin() {
		return fStrokeJoin;
	}

	/**
	 * @param lineCap
	 *            the lineCap to set
	 */
	public void setStrokeCap(Expression lineCap) {
		fStrokeCap = lineCap;
		fireNMLChange();
	}

	/**
	 * @param lineJoin
	 *            the lineJoin to set
	 */
	public void setStrokeJoin(Expression lineJoin) {
		fStrokeJoin = lineJoin;
		fireNMLChange();
	}

	public void setStrokeMiterLimit(Expression miterLimit) {
		fStrokeMiterLimit = miterLimit;
		fireNMLChange();
	}

	public Expression getStrokeMiterLimit() {
		return fStrokeMiterLimit;
	}

	/*
	 * (non-Javadoc)
	 * @see com.naver.maroon.nml.NMLChangeListener#nmlChanged(com.naver.maroon.nml.NMLObject)
	 */
	@Override
	public void nmlChanged(NMLObject object) {
		// Re-fires any change it receives, so an edit inside the texture is reported as a change
		// of this stroke.
		fireNMLChange();
	}

	/*
	 * (non-Javadoc)
	 * @see com.naver.maroon.nml.NMLObject#accept(com.naver.maroon.nml.util.NMLVisitor)
	 */
	@Override
	public void accept(NMLVisitor visitor) {
		// The visitor sees this object first, then each child in the fixed order below.
		visitor.visit(this);
		accept(visitor, fStrokeCap);
		accept(visitor, fStrokeColor);
		accept(visitor, fStrokeDashArray);
		accept(visitor, fStrokeDashOffset);
		accept(visitor, fStrokeJoin);
		accept(visitor, fStrokeMiterLimit);
		accept(visitor, fStrokeTexture);
		accept(visitor, fStrokeWidth);
	}
}
