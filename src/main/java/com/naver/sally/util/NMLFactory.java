/*
 * Builds preconfigured map objects: the map with its tiled surface, and default POI layers styled
 * through the chain createDefaultFeatureStyle, createDefaultRule, createDefaultSymbolizer, where a
 * numeric type picks the symbolizer. When GLContext reports that a Google map is shown, createMap
 * also adds a tiled image layer and lowers the map's minimum level.
 */
package com.naver.sally.util;

import com.naver.map.gl.GLContext;
import com.naver.map.nml.NMLMap;
import com.naver.maroon.nml.NMLSurface;
import com.naver.maroon.nml.layer.NMLFeatureLayer;
import com.naver.maroon.nml.layer.NMLGroupLayer;
import com.naver.maroon.nml.layer.NMLLayer;
import com.naver.maroon.nml.layer.NMLTiledImageLayer;
import com.naver.maroon.nml.style.NMLFeatureStyle;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.facing.NMLFacingImageSymbolizer;
import com.naver.maroon.nml.style.surface.NMLSurfaceLineSymbolizer;
import com.naver.maroon.nml.style.surface.NMLSurfacePolygonSymbolizer;
import com.naver.maroon.nml.util.ColorHelper;
import com.naver.maroon.referencing.CRSHelper;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.util.GeometryHelper;
import com.vividsolutions.jts.geom.Envelope;

import java.util.Properties;

public class NMLFactory 
{
	/**
	 * The surface accepts levels 2 to 22 with 256 by 256 pixel images, a wider range than the
	 * map's own 17 to 21.7. Only with the Google layer is the map minimum lowered to 2 to match.
	 */
	public static NMLMap createMap() 
	{
		
		NMLMap map = new NMLMap();
		
		map.setMinLevel(17.0);
		map.setMaxLevel(21.7);
		map.setBoundingBox(CRSHelper.MERCATOR_BBOX);		
		map.setLevel(19,false);
		
		map.setFOV(45);
		map.setHeading(0, false);
		map.setMaxTilt(70);
		map.setTilt(0, false);
		
		map.setMinFadingValue(0);
		map.setDrawOutline(false);
		
		map.setBGColor(ColorHelper.toIntARGB("RGB(234, 234, 234)"));
		
		NMLSurface surface = new NMLSurface();
		surface.setObjectMatching(true);
		surface.setCRS(CRSHelper.MERCATOR);		
		surface.setBoundingBox(CRSHelper.MERCATOR_BBOX);
		surface.setZeroLevelWidth(CRSHelper.MERCATOR_BBOX.getWidth());
		surface.setZeroLevelHeight(CRSHelper.MERCATOR_BBOX.getHeight());
		surface.setOriginX(-20037508.34);
		surface.setOriginY(20037508.34);
		
		surface.setStartFromBottom(false);		
		surface.setSurfaceImageWidth(256);
		surface.setSurfaceImageHeight(256);
		
		surface.setSplitFactor(1.3);		
		surface.setDensity(10);
		surface.setMinLevel(2);
		surface.setMaxLevel(22);
		
		if( GLContext.getInstance().isShowingGoogleMap())
		{
			map.setMinLevel(2);			
			surface.add(createGoogleMapTiledImageLayer());
		}
		map.setSurface(surface);
		
		return map;
	}	
	
	/**
	 * Wraps one feature layer in a group layer; the feature layer is styled with type 20, a facing
	 * image symbolizer, and its properties hold an empty username.
	 */
	public static NMLGroupLayer createDefaultPOILayers() 
	{
		NMLGroupLayer layer = new NMLGroupLayer();
		
		NMLFeatureLayer poiLayer = new NMLFeatureLayer();

		Properties properties = new Properties();
		properties.setProperty("username", "");
		
		poiLayer.setProperties(properties);
		
		NMLFeatureStyle featureStyle = new NMLFeatureStyle();
		{			
			featureStyle.add(createDefaultRule(20));			
		}
		poiLayer.setFeatureStyle(featureStyle);		
		layer.add(poiLayer);

		return layer;
	}
	
	public static NMLFeatureStyle createDefaultFeatureStyle(int type)
	{
		NMLFeatureStyle featureStyle = new NMLFeatureStyle();
		
		featureStyle.add(createDefaultRule(type));
		
		return featureStyle;
	}
	
	public static NMLRule createDefaultRule(int type)
	{
		NMLRule rule = new NMLRule();
		
		rule.add(createDefaultSymbolizer(type));
		
		return rule;
	}
	
	/**
	 * Types come in pairs: 20 and 23 give a facing image symbolizer, 21 and 24 a surface line, 22
	 * and 25 a surface polygon. Any other type throws IllegalArgumentException, which also escapes
	 * createDefaultRule and createDefaultFeatureStyle.
	 */
	public static NMLSymbolizer createDefaultSymbolizer(int type)
	{		
		NMLSymbolizer symbolizer = null;
			
		switch(type)
		{						
			case 20:
			case 23:
				symbolizer = NMLFacingImageSymbolizer.createDefault();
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
				throw new IllegalArgumentException();			
		}
		
		return symbolizer;
	}
	
	/**
	 * A non-base layer over the Mercator bounds for levels 2 to 22, whose URL pattern has $(x),
	 * $(y) and $(z) placeholders.
	 */
	private static NMLLayer createGoogleMapTiledImageLayer()
	{
		NMLTiledImageLayer layer = new NMLTiledImageLayer();
		{
			layer.setCRS(CRSHelper.MERCATOR);		
			layer.setURLPattern("https://mts1.google.com/vt/lyrs=m@228000000&hl=x-local&gl=KR&src=app&x=$(x)&y=$(y)&z=$(z)");
			layer.setLevelOffset(0);
			layer.setMinLevel(2);
			layer.setMaxLevel(22);
			layer.setBaseLayer(false);
			layer.setBoundingBox(CRSHelper.MERCATOR_BBOX);
			layer.setContentType(0);
			layer.setDimmedColor(0x80000000);
		}
		
		return layer;
	}
	
	/**
	 * The bounding box is given in WGS84 coordinates and transformed to Mercator before use, so
	 * the layer covers only that small area, from level 16 to 22. Its URL pattern also has
	 * $(floorKey) and $(locale) placeholders.
	 */
	private static NMLLayer createDefaultTiledImageLayer()
	{
		Envelope bbox = GeometryHelper.createBoundingBox(139.702559, 35.658095,
				139.704587, 35.659847);
		MathTransform mt = CRSHelper.getMathTransform(CRSHelper.WGS84, CRSHelper.MERCATOR);
		bbox = GeometryHelper.transform(GeometryHelper.toGeometry(bbox), mt, false).getEnvelopeInternal();
		
		NMLTiledImageLayer layer = new NMLTiledImageLayer();
		{
			layer.setCRS(CRSHelper.MERCATOR);		
			layer.setURLPattern("http://203.0.113.11/get/66/0/0/$(z)/$(x)/$(y)/empty/g_ol_id_bg_$(floorKey)?locale=$(locale)");
			layer.setLevelOffset(2);
			layer.setMinLevel(16);
			layer.setMaxLevel(22);
			layer.setBaseLayer(false);
			layer.setBoundingBox(bbox);
			layer.setContentType(0);
		}
		
		return layer;
	}
}
