/*
 * Declares one visit overload for each NML node type: world, containers, models, surfaces,
 * controls, layers and the style and symbolizer classes. It also inherits whatever FilterVisitor
 * requires. Java picks an overload from the argument's compile-time type. A node held through a
 * more general reference, such as NMLSymbolizer or NMLLayer, reaches that general overload rather
 * than the one for its runtime class.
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
import com.naver.maroon.util.FilterVisitor;

/**
 * An implementation must supply all 35 overloads below as well as the FilterVisitor members, even
 * when it ignores most node kinds.
 */
public interface NMLVisitor extends FilterVisitor {
	/**
	 * Scene structure nodes: containers, models, generic objects, surfaces and the world.
	 */
	public void visit(NMLContainer node);
	public void visit(NMLModel node);
	public void visit(NMLModelContainer node);
	public void visit(NMLObject node);
	public void visit(NMLSurface node);
	public void visit(NMLWorld node);
	/**
	 * Controls and layers, where NMLLayer has its own overload beside the feature, group and tiled
	 * image layer types.
	 */
	public void visit(NMLControl node);
	public void visit(NMLFeatureLayer node);
	public void visit(NMLGroupLayer node);
	public void visit(NMLLayer node);
	public void visit(NMLTiledImageLayer node);
	/**
	 * Style parts that are not symbolizers: feature styles, rules, fill, stroke and font settings,
	 * textures and tiled image styles, alongside the base symbolizer kinds.
	 */
	public void visit(NMLFeatureStyle node);
	public void visit(NMLFillInfo node);
	public void visit(NMLFontInfo node);
	public void visit(NMLImageSymbolizer node);
	public void visit(NMLLineSymbolizer node);
	public void visit(NMLModelSymbolizer node);
	public void visit(NMLPathTextSymbolizer node);
	public void visit(NMLPolygonSymbolizer node);
	public void visit(NMLRule node);
	public void visit(NMLStrokeInfo node);
	public void visit(NMLSymbolizer node);
	public void visit(NMLTextSymbolizer node);
	public void visit(NMLTexture node);
	public void visit(NMLTiledImageStyle node);
	/**
	 * Elevated, facing, perspective facing and surface symbolizer variants each get their own
	 * overload, so a visitor can treat them apart from the plain line, polygon, image and text
	 * symbolizers.
	 */
	public void visit(NMLElevatedLineSymbolizer node);
	public void visit(NMLElevatedPolygonSymbolizer node);
	public void visit(NMLFacingImageSymbolizer node);
	public void visit(NMLFacingTextSymbolizer node);
	public void visit(NMLPerspectiveFacingImageSymbolizer node);
	public void visit(NMLPerspectiveFacingTextSymbolizer node);
	public void visit(NMLPerspectivePathTextSymbolizer node);
	public void visit(NMLSurfaceImageSymbolizer node);
	public void visit(NMLSurfaceLineSymbolizer node);
	public void visit(NMLSurfacePolygonSymbolizer node);
}
