/*
 * Holds a label style with a Z expression plus automatic tilt, automatic rotation and rotation
 * expressions. It extends NMLTextSymbolizer directly rather than the facing text class, so it
 * keeps its own Z field and its own accept. createDefault follows the facing text default, but
 * with a larger font, a wider halo, a different fill colour and a narrower line split width. Every
 * setter fires fireNMLChange after storing its value.
 */
package com.naver.maroon.nml.style.facing.perspective;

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

public class NMLPerspectiveFacingTextSymbolizer extends NMLTextSymbolizer implements NMLChangeListener,
		NMLFloatingSymbolizer {
	private static final long serialVersionUID = -5409469051998346410L;
	/**
	 * Tilt and the two rotation expressions are left null by createDefault and are only reachable
	 * through their getters.
	 */
	private Expression fAutoFacingTilt;
	private Expression fAutoFacingRotation;
	private Expression fRotation;
	private Expression fZ;

	public static NMLPerspectiveFacingTextSymbolizer createDefault() {
		NMLFontInfo fontInfo = new NMLFontInfo();
		fontInfo.setFontName(new Literal("나눔고딕"));
		// At 14pt with an 80px split width, lines wrap sooner here than under the facing text
		// default, which uses 10pt and 120px.
		fontInfo.setSize(new Literal("14pt"));
		fontInfo.setBold(new Literal(true));
		fontInfo.setAntiAliasing(new Literal(true));
		fontInfo.setHaloColor(new Literal("EEFFFFFF"));
		fontInfo.setHaloRadius(new Literal("3px"));
				
		NMLFillInfo fillInfo = new NMLFillInfo();
		fillInfo.setFillColor(new Literal("FFFF0000"));
		
		NMLPerspectiveFacingTextSymbolizer def = new NMLPerspectiveFacingTextSymbolizer();
		def.setLineSplitWidth(new Literal("80px"));
		def.setLineSpacing(new Literal("5px"));
		def.setAnchorX(new Literal(0.5f));
		def.setAnchorY(new Literal(1f));
		def.setTitle("default symbolizer");
		def.setFontInfo(fontInfo);
		def.setFillInfo(fillInfo);

		// This builds the same CONCAT template as the facing text default: for example NAME "A",
		// ADM1NAME "B" and POP_MAX 5000 give "A B (5000)".
		def.setText(new Function("CONCAT",
				
			new PropertyName("NAME"), new Literal(" "), 
			new PropertyName("ADM1NAME"), new Literal(" ("), new PropertyName("POP_MAX"), new Literal(")")));
		// Z is POP_MAX divided by 10, so a POP_MAX of 5000 places the label at 500.
		def.setZ(new Divide(new PropertyName("POP_MAX"), new Literal(10)));
		def.setAllowOverlaps(new Literal(false));
		return def;
	}

	public void setAutoFacingTilt(Expression autoFacingTilt) {
		fAutoFacingTilt = autoFacingTilt;
		fireNMLChange();
	}

	public Expression getAutoFacingTilt() {
		return fAutoFacingTilt;
	}

	public void setAutoFacingRotation(Expression autoFacingRotation) {
		fAutoFacingRotation = autoFacingRotation;
		fireNMLChange();
	}

	public Expression getAutoFacingRotation() {
		return fAutoFacingRotation;
	}

	public Expression getRotation() {
		return fRotation;
	}

	public void setRotation(Expression rotation) {
		fRotation = rotation;
		fireNMLChange();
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
		// The parent traversal runs first and Z is visited last, matching the facing text
		// symbolizer.
		super.accept(visitor);
		accept(visitor, fZ);
	}
}
