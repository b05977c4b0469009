/*
 * Holds the style for an extruded polygon: separate fills for the cap and the sides, an outline
 * stroke, and expressions for Z, Z offset and opacity. Every setter stores its value and then
 * calls fireNMLChange. createDefault supplies a default stroke, cap fill and side fill and a
 * literal Z of 5. It leaves the Z offset and opacity null and sets no title. accept hands the
 * visitor the symbolizer first and then its parts in a fixed order.
 */
package com.naver.maroon.nml.style.extruded;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.style.NMLFillInfo;
import com.naver.maroon.nml.style.NMLFloatingSymbolizer;
import com.naver.maroon.nml.style.NMLStrokeInfo;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.util.NMLVisitor;

public class NMLExtrudedPolygonSymbolizer extends NMLSymbolizer implements NMLFloatingSymbolizer{
	/**
	 * Serialization identity for this class; changing it makes earlier serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = -9011998083092054332L;

	@NMLSpec(updateListener = true)
	private NMLFillInfo fCapInfo;
	@NMLSpec(updateListener = true)
	private NMLFillInfo fSideInfo;
	@NMLSpec(updateListener = true)
	private NMLStrokeInfo fStrokeInfo;
	
	private Expression fZOffset;
	private Expression fZ;	
	private Expression fOpacity;
	
	public static NMLExtrudedPolygonSymbolizer createDefault() {
		NMLExtrudedPolygonSymbolizer def = new NMLExtrudedPolygonSymbolizer();
		def.setStrokeInfo(NMLStrokeInfo.createDefault());
		def.setCapInfo(NMLFillInfo.createDefault());
		def.setSideInfo(NMLFillInfo.createDefault());
		// A Z of 5 is far smaller than the 1000000 used by the elevated defaults, so the two
		// defaults do not share a scale.
		def.setZ(new Literal(5));
		return def;
	}

	public Expression getZOffset() {
		return fZOffset;
	}

	public void setZOffset(Expression zOffset) {
		fZOffset = zOffset;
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
	
	public void setCapInfo(NMLFillInfo capInfo) {
		fCapInfo = capInfo;
		fireNMLChange();
	}

	public NMLFillInfo getCapInfo() {
		return fCapInfo;
	}
	
	public NMLFillInfo getSideInfo() {
		return fSideInfo;
	}

	public void setSideInfo(NMLFillInfo sideInfo) {
		fSideInfo = sideInfo;
		fireNMLChange();
	}

	public void setStrokeInfo(NMLStrokeInfo strokeInfo) {
		fStrokeInfo = strokeInfo;
		fireNMLChange();
	}

	public NMLStrokeInfo getStrokeInfo() {
		return fStrokeInfo;
	}

	@Override
	public void accept(NMLVisitor visitor) {
		visitor.visit(this);
		// Visitors receive cap, side, stroke, opacity, Z and Z offset in this order, so reordering
		// these calls changes what a visitor sees first.
		accept(visitor, fCapInfo);
		accept(visitor, fSideInfo);
		accept(visitor, fStrokeInfo);
		accept(visitor, fOpacity);
		accept(visitor, fZ);
		accept(visitor, fZOffset);
	}

}
