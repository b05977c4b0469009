/*
 * A surface image symbolizer that adds a rotation expression to the inherited image settings.
 * createDefault builds a preset titled "default symbolizer" that draws a bundled marker image with
 * anchor (0.5, 1) and a destination scale of 0.4 on both axes.
 */
package com.naver.maroon.nml.style.surface;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.nml.style.NMLImageSymbolizer;
import com.naver.maroon.nml.style.NMLTexture;

public class NMLSurfaceImageSymbolizer extends NMLImageSymbolizer {

	private static final long serialVersionUID = 2708100365768059823L;

	public static NMLSurfaceImageSymbolizer createDefault() {
		NMLTexture texture = new NMLTexture();
		texture.setRasterDataURI(new Literal("resource:/com/naver/maroon/nml/marker.png"));

		NMLSurfaceImageSymbolizer def = new NMLSurfaceImageSymbolizer();
		def.setTitle("default symbolizer");
		def.setSourceImage(texture);
		def.setAnchorX(new Literal(0.5f));
		def.setAnchorY(new Literal(1f));
		def.setDestScaleX(new Literal(0.4f));
		def.setDestScaleY(new Literal(0.4f));
		return def;
	}

	/**
	 * Null until setRotation is called; createDefault leaves it unset.
	 */
	private Expression fRotation;

	public Expression getRotation() {
		return fRotation;
	}
	/**
	 * The value is stored before fireNMLChange runs, so anything that fireNMLChange reaches
	 * already reads the new rotation.
	 */
	public void setRotation(Expression rotation) {
		fRotation = rotation;
		fireNMLChange();
	}
}
