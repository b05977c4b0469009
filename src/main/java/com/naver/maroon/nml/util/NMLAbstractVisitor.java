/*
 * Base visitor over the NML object tree and its styles, in which every visit overload ignores its
 * argument and returns. A subclass overrides only the overloads it needs and inherits the no-ops
 * for the rest. Filter visiting comes from AbstractFilterVisitor. Java picks an overload from the
 * argument's compile-time type, and no body here forwards to a more general overload. So each
 * overload receives only the calls made with exactly its type.
 */
package com.naver.maroon.nml.util;

import com.naver.maroon.nml.NMLContainer;
import com.naver.maroon.nml.NMLModel;
import com.naver.maroon.nml.NMLModelContainer;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSurface;
import com.naver.maroon.nml.NMLWorld;
import com.naver.maroon.nml.control.NMLControl;
import com.naver.maroon.nml.layer.NMLFeatureLayer;
import com.naver.maroon.nml.layer.NMLGroupLayer;
import com.naver.maroon.nml.layer.NMLLayer;
import com.naver.maroon.nml.layer.NMLTiledImageLayer;
import com.naver.maroon.nml.style.NMLFeatureStyle;
import com.naver.maroon.nml.style.NMLFillInfo;
import com.naver.maroon.nml.style.NMLFontInfo;
import com.naver.maroon.nml.style.NMLImageSymbolizer;
import com.naver.maroon.nml.style.NMLLineSymbolizer;
import com.naver.maroon.nml.style.NMLModelSymbolizer;
import com.naver.maroon.nml.style.NMLPathTextSymbolizer;
import com.naver.maroon.nml.style.NMLPolygonSymbolizer;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLStrokeInfo;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.NMLTextSymbolizer;
import com.naver.maroon.nml.style.NMLTexture;
import com.naver.maroon.nml.style.NMLTiledImageStyle;
import com.naver.maroon.nml.style.elevated.NMLElevatedLineSymbolizer;
import com.naver.maroon.nml.style.elevated.NMLElevatedPolygonSymbolizer;
import com.naver.maroon.nml.style.facing.NMLFacingImageSymbolizer;
import com.naver.maroon.nml.style.facing.NMLFacingTextSymbolizer;
import com.naver.maroon.nml.style.facing.perspective.NMLPerspectiveFacingImageSymbolizer;
import com.naver.maroon.nml.style.facing.perspective.NMLPerspectiveFacingTextSymbolizer;
import com.naver.maroon.nml.style.facing.perspective.NMLPerspectivePathTextSymbolizer;
import com.naver.maroon.nml.style.surface.NMLSurfaceImageSymbolizer;
import com.naver.maroon.nml.style.surface.NMLSurfaceLineSymbolizer;
import com.naver.maroon.nml.style.surface.NMLSurfacePolygonSymbolizer;
import com.naver.maroon.util.AbstractFilterVisitor;

public abstract class NMLAbstractVisitor extends AbstractFilterVisitor
		implements NMLVisitor {

	/**
	 * Root of the object overloads: it only gets calls whose argument has the static type
	 * NMLObject, not calls typed as any of its subtypes below.
	 */
	@Override
	public void visit(NMLObject nml){
		//Do nothing
	}

	/**
	 * World, container, surface and layer overloads: a visitor that handles layers generally must
	 * also override the group, tiled image and feature layer forms, because nothing here passes
	 * those calls on to visit(NMLLayer).
	 */
	@Override
	public void visit(NMLWorld nml){
		//Do nothing
	}

	@Override
	public void visit(NMLContainer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLModelContainer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLSurface nml){
		//Do nothing
	}

	@Override
	public void visit(NMLLayer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLGroupLayer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLTiledImageLayer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLFeatureLayer nml){
		//Do nothing
	}

	/**
	 * Style, model, control and rule nodes each get their own no-op, so a subclass that reacts to
	 * only one of them is not forced to implement the others.
	 */
	@Override
	public void visit(NMLFeatureStyle nml){
		//Do nothing
	}

	@Override
	public void visit(NMLTiledImageStyle nml){
		//Do nothing
	}

	@Override
	public void visit(NMLModel nml){
		//Do nothing
	}

	@Override
	public void visit(NMLControl nml){
		//Do nothing
	}

	@Override
	public void visit(NMLRule nml){
		//Do nothing
	}

	/**
	 * This receives a symbolizer only when the caller's static type is NMLSymbolizer. A visitor
	 * meant to see every symbolizer must also override each concrete overload below, such as the
	 * surface, facing and elevated forms.
	 */
	@Override
	public void visit(NMLSymbolizer nml){
		//Do nothing
	}

	/**
	 * The three surface symbolizer overloads are separate from visit(NMLLineSymbolizer),
	 * visit(NMLPolygonSymbolizer) and visit(NMLImageSymbolizer), even though they extend those
	 * types.
	 */
	@Override
	public void visit(NMLSurfaceLineSymbolizer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLSurfacePolygonSymbolizer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLSurfaceImageSymbolizer nml){
		//Do nothing
	}

	/**
	 * Texture, fill, stroke and font parts of a style are visited as nodes of their own, separate
	 * from the symbolizer that holds them.
	 */
	@Override
	public void visit(NMLTexture nml){
		//Do nothing
	}

	@Override
	public void visit(NMLFillInfo nml){
		//Do nothing
	}

	@Override
	public void visit(NMLStrokeInfo nml){
		//Do nothing
	}

	@Override
	public void visit(NMLFontInfo nml){
		//Do nothing
	}

	/**
	 * Facing and perspective-facing symbolizers each have their own no-op, so overriding one does
	 * not change what happens for the others.
	 */
	@Override
	public void visit(NMLFacingTextSymbolizer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLFacingImageSymbolizer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLPerspectiveFacingImageSymbolizer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLPerspectiveFacingTextSymbolizer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLPerspectivePathTextSymbolizer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLElevatedLineSymbolizer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLElevatedPolygonSymbolizer nml){
		//Do nothing
	}

	/**
	 * The base symbolizer kinds also get overloads, so a call typed as NMLImageSymbolizer, for
	 * example, goes here rather than to visit(NMLSymbolizer).
	 */
	@Override
	public void visit(NMLImageSymbolizer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLLineSymbolizer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLPolygonSymbolizer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLTextSymbolizer nml){
		//Do nothing
	}

	@Override
	public void visit(NMLPathTextSymbolizer nml){
		//Do nothing
	}
	
	/**
	 * The model symbolizer overload is a no-op like the rest, so visiting a tree that holds model
	 * symbolizers has no effect unless a subclass overrides it.
	 */
	@Override
	public void visit(NMLModelSymbolizer nml) {
		//Do nothing
	}
}
