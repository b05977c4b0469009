/*
 * Extends the path text symbolizer with a Z expression so that text laid along a line can carry a
 * Z value. createDefault sets a repeating sample text with spacing, offsets, a displacement and a
 * literal Z of 100. accept runs the parent traversal and then visits Z.
 */
package com.naver.maroon.nml.style.facing.perspective;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.style.NMLFillInfo;
import com.naver.maroon.nml.style.NMLFloatingSymbolizer;
import com.naver.maroon.nml.style.NMLFontInfo;
import com.naver.maroon.nml.style.NMLPathTextSymbolizer;
import com.naver.maroon.nml.util.NMLVisitor;

public class NMLPerspectivePathTextSymbolizer extends NMLPathTextSymbolizer implements NMLChangeListener,
        NMLFloatingSymbolizer {
	private static final long serialVersionUID = 3560201708573576611L;
	private Expression fZ;

	public static NMLPerspectivePathTextSymbolizer createDefault() {
		NMLFontInfo fontInfo = new NMLFontInfo();
		fontInfo.setFontName(new Literal("나눔고딕"));
		fontInfo.setSize(new Literal("14pt"));
		fontInfo.setBold(new Literal(true));
		fontInfo.setAntiAliasing(new Literal(true));
		fontInfo.setHaloColor(new Literal("EEFFFFFF"));
		fontInfo.setHaloRadius(new Literal("3px"));
				
		NMLFillInfo fillInfo = new NMLFillInfo();
		fillInfo.setFillColor(new Literal("FFFF0000"));
		
		NMLPerspectivePathTextSymbolizer def = new NMLPerspectivePathTextSymbolizer();
		def.setTitle("default symbolizer");
		def.setFontInfo(fontInfo);
		def.setFillInfo(fillInfo);
		def.setRepeat(new Literal(true));
		// AnchorY is the integer literal 1 here, while the other defaults use the float 1f.
		def.setAnchorY(new Literal(1));
		def.setDisplacementY(new Literal("10px"));
		def.setRepeat(new Literal(true));
		// Labels repeat every 100px along the path, and the first one starts 10px in, as set by
		// the start offset.
		def.setRepeatSpacing(new Literal("100px"));
		// The perpendicular offset is in metres ("100m"), while the other offsets here are in
		// pixels, so the unit is part of each literal.
		def.setPerpendicularOffset(new Literal("100m"));
		def.setZ(new Literal(100));
		def.setStartOffset(new Literal("10px"));
		// The text is a fixed sample string rather than a feature property, so every path shows
		// the same label until a caller replaces it.
		def.setText(new Literal("ABC 123 !@#"));
		def.setAllowOverlaps(new Literal(false));
		return def;
	}

	public void setZ(Expression z) {
		fZ = z;
	}
	
	public Expression getZ() {
		return fZ;
	}
	
	@Override
	public void accept(NMLVisitor visitor) {
		super.accept(visitor);
		accept(visitor, fZ);
	}
}
