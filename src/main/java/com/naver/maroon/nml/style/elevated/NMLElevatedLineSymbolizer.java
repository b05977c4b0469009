/*
 * Holds the style for a line drawn at a height: a stroke plus expressions for Z and opacity. Each
 * setter stores its value and then calls fireNMLChange, so listeners hear of every edit made
 * through the setters. createDefault builds a ready instance, and accept lets a visitor see the
 * symbolizer itself before its stroke, opacity and Z, in that order.
 */
package com.naver.maroon.nml.style.elevated;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.style.NMLFloatingSymbolizer;
import com.naver.maroon.nml.style.NMLStrokeInfo;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.util.NMLVisitor;

public class NMLElevatedLineSymbolizer extends NMLSymbolizer implements NMLFloatingSymbolizer{
	private static final long serialVersionUID = -3463706671925542419L;

	@NMLSpec(updateListener = true)
	private NMLStrokeInfo fStrokeInfo;
	private Expression fZ;	
	private Expression fOpacity;
	
	public static NMLElevatedLineSymbolizer createDefault() {
		NMLElevatedLineSymbolizer def = new NMLElevatedLineSymbolizer();
		def.setStrokeInfo(NMLStrokeInfo.createDefault());
		def.setTitle("default symbolizer");
		// Z is a constant literal, so every feature gets the same value until a caller replaces
		// it. Opacity is never set here and stays null.
		def.setZ(new Literal(1000000));
		return def;
	}

	public NMLStrokeInfo getStrokeInfo() {
		return fStrokeInfo;
	}

	public void setStrokeInfo(NMLStrokeInfo strokeInfo) {
		fStrokeInfo = strokeInfo;
		fireNMLChange();
	}

	public Expression getZ() {
		return fZ;
	}

	public void setZ(Expression z) {
		fZ = z;
		fireNMLChange();
	}

	public Expression getOpacity() {
		return fOpacity;
	}

	public void setOpacity(Expression opacity) {
		fOpacity = opacity;
		fireNMLChange();
	}
	
	@Override
	public void accept(NMLVisitor visitor) {
		visitor.visit(this);
		accept(visitor, fStrokeInfo);
		accept(visitor, fOpacity);
		accept(visitor, fZ);
	}

	
}
