/*
 * Extends the image symbolizer with a Z expression and an optional highlight texture.
 * createDefault points the source texture at a marker image bundled as a classpath resource and
 * sets the anchors to 0.5 and 1. It sets no Z, so Z stays null. accept runs the parent traversal
 * and then visits Z.
 */
package com.naver.maroon.nml.style.facing;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.nml.style.NMLFloatingSymbolizer;
import com.naver.maroon.nml.style.NMLImageSymbolizer;
import com.naver.maroon.nml.style.NMLTexture;
import com.naver.maroon.nml.util.NMLVisitor;

public class NMLFacingImageSymbolizer extends NMLImageSymbolizer implements NMLFloatingSymbolizer {
	private static final long serialVersionUID = 2708100365768059823L;
	private Expression fZ;	
	private NMLTexture fHighlightImage;

	public static NMLFacingImageSymbolizer createDefault() {
		NMLTexture texture = new NMLTexture();
		// The "resource:" scheme makes the URI name a file packaged with the library rather than
		// an external location.
		texture.setRasterDataURI(new Literal(
			"resource:/com/naver/maroon/nml/marker.png"));

		NMLFacingImageSymbolizer def = new NMLFacingImageSymbolizer();
		def.setTitle("default symbolizer");
		def.setSourceImage(texture);
		def.setAnchorX(new Literal(0.5f));
		def.setAnchorY(new Literal(1f));
		return def;
	}

    public void setZ(Expression z) {
		fZ = z;
		fireNMLChange();
	}

    public Expression getZ() {
		return fZ;
	}
	
	/**
	 * The getter is spelled getHighligntImage while the setter is setHighlightImage, so callers
	 * must use each name exactly as written.
	 */
	public NMLTexture getHighligntImage() {
		return fHighlightImage;
	}

	public void setHighlightImage(NMLTexture image) {
		fHighlightImage = image;
		fireNMLChange();
	}

	@Override
	public void accept(NMLVisitor visitor) {
		super.accept(visitor);
		accept(visitor, fZ);
	}
}
