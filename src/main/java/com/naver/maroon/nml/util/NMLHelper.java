/*
 * Factory methods that assemble preset NML objects: default symbolizers, rules and feature styles,
 * tiled image and elevation surfaces, a model container and world templates.
 * createDefaultFeatureLayer chains them: it picks a symbolizer from the feature type's geometry
 * code, wraps it in a rule, wraps the rule in a style and attaches the style to the layer. Each
 * surface builder makes its layer and surface, overrides their settings, then adds the layer to
 * the surface. The world templates collect such surfaces into a new NMLWorld.
 */
package com.naver.maroon.nml.util;

import com.naver.maroon.feature.FeatureType;
import com.naver.maroon.nml.NMLModel;
import com.naver.maroon.nml.NMLModelContainer;
import com.naver.maroon.nml.NMLSurface;
import com.naver.maroon.nml.NMLWorld;
import com.naver.maroon.nml.layer.NMLFeatureLayer;
import com.naver.maroon.nml.layer.NMLTiledImageLayer;
import com.naver.maroon.nml.style.NMLFeatureStyle;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.facing.perspective.NMLPerspectiveFacingImageSymbolizer;
import com.naver.maroon.nml.style.surface.NMLSurfaceLineSymbolizer;
import com.naver.maroon.nml.style.surface.NMLSurfacePolygonSymbolizer;
import com.naver.maroon.referencing.CRSHelper;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.util.JsonHelper;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import java.net.URI;

public class NMLHelper extends JsonHelper {

	/**
	 * Geometry codes are matched in pairs, 20/23, 21/24 and 22/25, to an image, line or polygon
	 * preset. Any other code throws a RuntimeException with no message, which also stops
	 * createDefaultFeatureLayer.
	 */
	public static NMLSymbolizer createDefaultNMLSymbolizer(FeatureType featureType){
		NMLSymbolizer symbolizer;
		switch(featureType.getDefaultGeometryType()){
		case 20:
		case 23:
			symbolizer = NMLPerspectiveFacingImageSymbolizer.createDefault();
			break;
		case 21:
		case 24:
			symbolizer = NMLSurfaceLineSymbolizer.createDefault();
			break;
		case 22:
		case 25:
			symbolizer = NMLSurfacePolygonSymbolizer.createDefault();
			break;			
		default:
			throw new RuntimeException();
		}
		return symbolizer;		
	}
	
	/**
	 * The surface is derived from the layer first, then its loading order, interpolation, 512 by
	 * 512 image size and split factor are overwritten, and the layer is added last.
	 */
	public static NMLSurface newBlueMarbleSurface(int loadingOrder){
		NMLTiledImageLayer layer = newBlueMarbleTiledImageLayer();
		NMLSurface surface = layer.createCompatibleSurface();		
		surface.setLoadingOrder(loadingOrder);
		surface.setTitle("Blue Marble Surface");
		surface.setInterpolationX(3);
		surface.setInterpolationY(3);
		surface.setSurfaceImageWidth(512);
		surface.setSurfaceImageHeight(512);
		surface.setSplitFactor(1.0);
		surface.add(layer);
		return surface;
	}
	
	/**
	 * Level 0 is the only level, and its single tile spans 360 by 180 units, the same 2:1 shape as
	 * the 2048 by 1024 tile. The image is read from a classpath resource, and the pattern has no
	 * placeholders.
	 */
	public static NMLTiledImageLayer newEmbeddedBlueMarbleTiledImageLayer(){
		Envelope boundingBox = CRSHelper.DEGREE_BBOX;
		NMLTiledImageLayer layer = new NMLTiledImageLayer();
		layer.setTitle("Embedded Blue Marble");
		layer.setBoundingBox(boundingBox);
		layer.setOriginX(boundingBox.getMinX());
		layer.setOriginY(boundingBox.getMinY());
		layer.setStartFromBottom(true);
		layer.setCRS(CRSHelper.WGS84);
		layer.setZeroLevelWidth(360f);
		layer.setZeroLevelHeight(180f);
		layer.setTileWidth(2048); //one and only
		layer.setTileHeight(1024); //one and only
		layer.setMinLevel(0);
		layer.setMaxLevel(0);	
		layer.setContentType(0);
		layer.setZipCompressedFormat(false);
		layer.setURLPattern("resource:/com/naver/maroon/nml/BMNG.jpg");
		return layer;
	}
	
	/**
	 * Interpolation Y is half of X, 180 and 90, which keeps the 2:1 shape of the embedded layer.
	 */
	public static NMLSurface newEmbeddedBlueMarbleSurface(int loadingOrder){
		NMLTiledImageLayer layer = newEmbeddedBlueMarbleTiledImageLayer();
		NMLSurface surface = layer.createCompatibleSurface();		
		surface.setLoadingOrder(loadingOrder);
		surface.setDensity(80);
		surface.setTitle("Embedded Blue Marble Surface");
		int interpolationX = 180;
		surface.setInterpolationX(interpolationX);
		surface.setInterpolationY(interpolationX/2);
		surface.setSplitFactor(1.0);
		surface.add(layer);
		return surface;
	}
	
	/**
	 * Tiles start at 36 by 36 units on level 1 and go up to level 4. They are fetched
	 * zip-compressed from a URL pattern that has $(z), $(x) and $(y) placeholders.
	 */
	public static NMLTiledImageLayer newBlueMarbleTiledImageLayer(){
		Envelope boundingBox = CRSHelper.DEGREE_BBOX;
		NMLTiledImageLayer layer = new NMLTiledImageLayer();
		layer.setTitle("Blue Marble");
		layer.setBoundingBox(boundingBox);
		layer.setOriginX(boundingBox.getMinX());
		layer.setOriginY(boundingBox.getMinY());
		layer.setStartFromBottom(true);
		layer.setCRS(CRSHelper.WGS84);
		layer.setZeroLevelWidth(36f);
		layer.setZeroLevelHeight(36f);	
		layer.setMinLevel(1);
		layer.setMaxLevel(4);
		layer.setContentType(10);
		layer.setZipCompressedFormat(true);
		layer.setURLPattern("http://maps.example/nglobe/legacy?cv=1.0.1&T=bmng_zip&L=$(z)&X=$(x)&Y=$(y)");
		return layer;
	}
	
	/**
	 * The extent, tiling and elevation flag are set on the surface before
	 * createCompatibleTiledImageLayer derives the layer from it. The layer then gets its own
	 * title, URL pattern, content type and compression.
	 */
	public static NMLSurface newDEMSurface(int loadingOrder){
		NMLSurface demSurface = new NMLSurface();
		demSurface.setLoadingOrder(loadingOrder);
		demSurface.setTitle("DEM Surface");
		demSurface.setCRS(CRSHelper.WGS84);
		demSurface.setBoundingBox(CRSHelper.DEGREE_BBOX);
		demSurface.setZeroLevelWidth(20f);
		demSurface.setZeroLevelHeight(20f);
		demSurface.setSurfaceImageWidth(150);
		demSurface.setSurfaceImageHeight(150);
		demSurface.setMinLevel(0);
		demSurface.setMaxLevel(8);	
		demSurface.setOriginX(-180f);
		demSurface.setOriginY(-90f);
		demSurface.setStartFromBottom(true);
		demSurface.setElevationSurface(true);
		
		NMLTiledImageLayer dem = demSurface.createCompatibleTiledImageLayer(); 
		dem.setTitle("srtm");
		dem.setURLPattern("http://maps.example/nglobe/legacy?cv=1.0.1&T=srtm&L=$(z)&X=$(x)&Y=$(y)");
		dem.setContentType(20);
		dem.setZipCompressedFormat(true);
		
		demSurface.add(dem);
		
		return demSurface;
	}


	/**
	 * Adds the downloaded surface with loading order 1 and then the embedded one with order 0.
	 */
	public static NMLWorld createDefaultWorldTemplate(){
		NMLWorld world = new NMLWorld();
		world.setName("New World");
		world.setTitle("New World");
				
		world.addContainer(newBlueMarbleSurface(1));
		world.addContainer(newEmbeddedBlueMarbleSurface(0));
		
		return world;
	}
	
	/**
	 * Change events are switched off while scale 200 on each axis, a tilt of -90, a heading of
	 * 180, the Collada type and the location are set. They are switched back on before the model
	 * is added to the container.
	 */
	public static NMLModelContainer newModelContainer(){
		NMLModelContainer container = new NMLModelContainer();
		container.setTitle("Collada Models");
		
		double s = 200;
		
		NMLModel model = new NMLModel();
		model.setFireEvent(false);
		model.setTitle("Sony");
		model.setURI(URI.create("models/collada/sony/Seymour.dae"));

		model.scale(s, s, s);
		model.tilt(-90);
		model.heading(180);
		model.setModelType(NMLModel.ModelType.Collada);
		model.setLocation(new double[]{10, 10, 0});
		model.setFireEvent(true);
		
		container.add(model);		
		
		return container;
	}
	
	/**
	 * An empty symbolizer list yields a rule with no symbolizers; symbolizers are added in
	 * argument order.
	 */
	public static NMLRule createDefaultRule(boolean pickable, NMLSymbolizer ... symbolizers){
		NMLRule nmlRule = new NMLRule();
		nmlRule.setTitle("default rule");
		for(NMLSymbolizer s : symbolizers){
			nmlRule.add(s);
		}
		nmlRule.setPickable(pickable);
		return nmlRule;
	}
	
	/**
	 * Both the title and the feature type name come from the type. The style holds the single
	 * preset symbolizer, and the level range is 0 to 0.
	 */
	public static NMLFeatureLayer createDefaultFeatureLayer(FeatureType type){
		NMLFeatureLayer layer = new NMLFeatureLayer();
		layer.setTitle(type.getFeatureTypeName());
		layer.setFeatureTypeName(type.getFeatureTypeName());
		layer.setCRS(type.getCRS());
		layer.setEditable(false);
		layer.setQueryable(true);
		layer.setFeatureStyle(createDefaultNMLFeatureStyle(createDefaultNMLSymbolizer(type)));
		layer.setMinLevel(0);
		layer.setMaxLevel(0);
		return layer;
	}
	
	/**
	 * Defaults the rule to pickable.
	 */
	public static NMLFeatureStyle createDefaultNMLFeatureStyle(NMLSymbolizer ... symbolizers){
		return createDefaultNMLFeatureStyle(true, symbolizers);
	}
	
	public static NMLFeatureStyle createDefaultNMLFeatureStyle(boolean pickable, NMLSymbolizer ... symbolizers){
		NMLFeatureStyle style = new NMLFeatureStyle();
		style.add(createDefaultRule(pickable, symbolizers));
		return style;
	}
	
	/**
	 * The default template already holds two surfaces; the surface for the given layer is inserted
	 * at index 0, ahead of them. The world is centred only when both the bounding box and the CRS
	 * are set: the box centre is transformed to WGS84, so a WGS84 box from (0, 0) to (10, 20)
	 * centres at (5, 10).
	 */
	public static NMLWorld createDefaultWorldTemplate(NMLTiledImageLayer layer){
		NMLSurface surface = layer.createCompatibleSurface();
		surface.add(layer);
		
		NMLWorld world = createDefaultWorldTemplate();
		world.setTitle(layer.getTitle());
		world.addContainer(0, surface);
		
		Envelope bbox = layer.getBoundingBox();
		CoordinateReferenceSystem crs = layer.getCRS();		
		if(bbox != null && crs != null){
			MathTransform mt = CRSHelper.getOperation(crs, CRSHelper.WGS84).getMathTransform();
			double[] out = new double[3]; //3-D
			Coordinate c = bbox.centre();			
			mt.transform(new double[]{c.x, c.y}, 0, out, 0, 1);
			world.setCenter(out);
		}
		
		return world;
	}
}
