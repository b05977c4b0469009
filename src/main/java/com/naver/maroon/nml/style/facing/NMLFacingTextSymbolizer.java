/*
 * Extends the text symbolizer with a Z expression, so that Z can be computed per feature.
 * createDefault builds a complete label style: font, fill colour, line wrapping, anchors, a text
 * template and Z, all taken from feature properties. accept runs the parent traversal and then
 * visits Z.
 */
package com.naver.maroon.nml.style.facing;

import com.naver.maroon.filter.expr.Divide;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.Function;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.filter.expr.PropertyName;
import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.style.NMLFillInfo;
import com.naver.maroon.nml.style.NMLFloatingSymbolizer;
import com.naver.maroon.nml.style.NMLFontInfo;
import com.naver.maroon.nml.style.NMLTextSymbolizer;
import com.naver.maroon.nml.util.NMLVisitor;

public class NMLFacingTextSymbolizer extends NMLTextSymbolizer implements NMLChangeListener,
		NMLFloatingSymbolizer {

	private static final long serialVersionUID = 3560201708573576611L;

	private Expression fZ;	

	public static NMLFacingTextSymbolizer createDefault() {
		NMLFontInfo fontInfo = new NMLFontInfo();
		fontInfo.setFontName(new Literal("나눔고딕"));
		// Size, halo radius, split width and spacing are strings with their unit attached, such as
		// "10pt" or "2px", so the unit travels with the literal.
		fontInfo.setSize(new Literal("10pt"));
		fontInfo.setBold(new Literal(true));
		fontInfo.setAntiAliasing(new Literal(true));
		fontInfo.setHaloColor(new Literal("FFFFFFFF"));
		fontInfo.setHaloRadius(new Literal("2px"));
				
		NMLFillInfo fillInfo = new NMLFillInfo();
		fillInfo.setFillColor(new Literal("FF000000"));
		
		NMLFacingTextSymbolizer def = new NMLFacingTextSymbolizer();
		def.setLineSplitWidth(new Literal("120px"));
		def.setLineSpacing(new Literal("5px"));
		def.setAnchorX(new Literal(0.5f));
		def.setAnchorY(new Literal(1f));
		def.setTitle("default symbolizer");
		def.setFontInfo(fontInfo);
		def.setFillInfo(fillInfo);

		// The label text is a CONCAT over six arguments. Taking CONCAT as joining its arguments, a
		// feature with NAME "A", ADM1NAME "B" and POP_MAX 5000 is labelled "A B (5000)". Features
		// lacking these properties still get an expression that names them.
		def.setText(new Function("CONCAT",
				
			new PropertyName("NAME"), new Literal(" "), 
			new PropertyName("ADM1NAME"), new Literal(" ("), new PropertyName("POP_MAX"), new Literal(")")));
		// Z is POP_MAX divided by 10. A POP_MAX of 5000 gives a Z of 500, so places with larger
		// values sit higher.
		def.setZ(new Divide(new PropertyName("POP_MAX"), new Literal(10)));
		def.setAllowOverlaps(new Literal(false));
		return def;
	}
	
    public void setZ(Expression z) {
		fZ = z;
		fireNMLChange();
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
