/*
 * Adds an interior fill to the elevated line style, so one symbolizer carries the outline stroke,
 * the fill and the inherited Z and opacity. createDefault sets the parent's defaults again rather
 * than calling the parent factory, because that factory returns a parent-class instance. accept
 * runs the whole parent traversal first and visits the fill last.
 */
package com.naver.maroon.nml.style.elevated;

import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.style.NMLFillInfo;
import com.naver.maroon.nml.style.NMLStrokeInfo;
import com.naver.maroon.nml.util.NMLVisitor;

public class NMLElevatedPolygonSymbolizer extends NMLElevatedLineSymbolizer {
	private static final long serialVersionUID = -9011998083092054332L;
	@NMLSpec(updateListener = true)
	private NMLFillInfo fFillInfo;
	
	public static NMLElevatedPolygonSymbolizer createDefault() {
		NMLElevatedPolygonSymbolizer def = new NMLElevatedPolygonSymbolizer();
		def.setStrokeInfo(NMLStrokeInfo.createDefault());
		def.setFillInfo(NMLFillInfo.createDefault());
		def.setTitle("default symbolizer");
		def.setZ(new Literal(1000000));
		return def;
	}

	public void setFillInfo(NMLFillInfo fillInfo) {
		fFillInfo = fillInfo;
		fireNMLChange();
	}

	public NMLFillInfo getFillInfo() {
		return fFillInfo;
	}

	@Override
	public void accept(NMLVisitor visitor) {
		super.accept(visitor);
		accept(visitor, fFillInfo);
	}
	
}
