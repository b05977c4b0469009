/*
 * Holds four expression-valued image properties for a texture. Each setter stores its expression
 * and then calls fireNMLChange, so a change is announced after the new value is in place.
 * NMLStrokeInfo keeps a texture in a field marked with NMLSpec updateListener and re-fires from
 * nmlChanged, so texture edits can reach the stroke that owns it.
 */
package com.naver.maroon.nml.style;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.util.NMLVisitor;

/**
 * Symbolization of a geospatial geometry as image.
 */
public class NMLTexture extends NMLObject {

	private static final long serialVersionUID = -1958348913461989861L;

	private Expression fDP;

	private Expression fRasterDataURI;

	/**
	 * anchor point of the image
	 */
	private Expression fAnchorArray;

	private Expression fInlineContents;

	public Expression getDP() {
		return fDP;
	}

	public void setDP(Expression dP) {
		fDP = dP;
		fireNMLChange();
	}

	public Expression getRasterDataURI() {
		return fRasterDataURI;
	}

	public void setRasterDataURI(Expression rasterDataURI) {
		fRasterDataURI = rasterDataURI;
		fireNMLChange();
	}

	/**
	 * @return the anchorArray
	 */
	public Expression getAnchorArray() {
		return fAnchorArray;
	}

	/**
	 * @param anchorArray
	 *            the anchorArray to set
	 */
	public void setAnchorArray(Expression anchorArray) {
		fAnchorArray = anchorArray;
		fireNMLChange();
	}

	public Expression getInlineContents() {
		return fInlineContents;
	}

	public void setInlineContents(Expression inlineContents) {
		fInlineContents = inlineContents;
		fireNMLChange();
	}

	/*
	 * (non-Javadoc)
	 * @see com.naver.maroon.nml.NMLObject#accept(com.naver.maroon.nml.util.NMLVisitor)
	 */
	@Override
	public void accept(NMLVisitor visitor) {
		// The texture itself is visited first, then each of its four property expressions in a
		// fixed order.
		visitor.visit(this);
		accept(visitor, fAnchorArray);
		accept(visitor, fInlineContents);
		accept(visitor, fRasterDataURI);
		accept(visitor, fDP);
	}
}
