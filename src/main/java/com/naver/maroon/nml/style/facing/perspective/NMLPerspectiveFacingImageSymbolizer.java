/*
 * Extends the facing image symbolizer with three expressions: automatic tilt, automatic rotation
 * and a plain rotation. Each setter stores its value and then calls fireNMLChange. createDefault
 * repeats the parent's default settings so that the result has this subclass type. The class has
 * no accept override, so visiting goes through the inherited accept.
 */
package com.naver.maroon.nml.style.facing.perspective;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.nml.style.NMLTexture;
import com.naver.maroon.nml.style.facing.NMLFacingImageSymbolizer;

public class NMLPerspectiveFacingImageSymbolizer extends NMLFacingImageSymbolizer {
	private static final long serialVersionUID = 2708100365768059823L;
	private Expression fAutoFacingTilt;
	private Expression fAutoFacingRotation;
	private Expression fRotation;

	public static NMLPerspectiveFacingImageSymbolizer createDefault() {
		NMLTexture texture = new NMLTexture();
		texture.setRasterDataURI(
			new Literal("resource:/com/naver/maroon/nml/marker.png"));

		// This uses the same marker resource and the same 0.5 and 1 anchors as the parent default.
		// A change to one factory is not carried over to the other.
		NMLPerspectiveFacingImageSymbolizer def = new NMLPerspectiveFacingImageSymbolizer();
		def.setTitle("default symbolizer");
		def.setSourceImage(texture);
		def.setAnchorX(new Literal(0.5f));
		def.setAnchorY(new Literal(1f));
		return def;
	}

	/**
	 * All three new expressions start as null, because createDefault never sets them.
	 */
	public void setAutoFacingTilt(Expression autoFacingTilt) {
		fAutoFacingTilt = autoFacingTilt;
		fireNMLChange();
	}

	public Expression getAutoFacingTilt() {
		return fAutoFacingTilt;
	}

	public Expression getRotation() {
		return fRotation;
	}

	public void setRotation(Expression rotation) {
		fRotation = rotation;
		fireNMLChange();
	}

	public void setAutoFacingRotation(Expression autoFacingRotation) {
		fAutoFacingRotation = autoFacingRotation;
		fireNMLChange();
	}

	public Expression getAutoFacingRotation() {
		return fAutoFacingRotation;
	}
}
