/*
 * Holds the single configured Gson used across the project and small accessors for reading typed
 * values out of JSON objects. The getX methods read one direct member and fall back to the given
 * default when it is absent or JSON null; the find methods walk a dotted path through nested
 * objects via findElement. fromJson and the toJson methods run the shared Gson, with fromJson
 * temporarily setting the class loader that JsonAdapterFactory uses to resolve className.
 */
package com.naver.maroon.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.feature.FeatureType;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

public class JsonHelper {

	private static final Gson sGson;
	static {
		// Hierarchy adapters also cover subclasses, such as every JTS geometry type; null fields
		// are written as JSON null and characters like < and & are left unescaped.
		GsonBuilder gb = new GsonBuilder();
		gb.setFieldNamingStrategy(new DefaultFiledNameStrategy());
		gb.setPrettyPrinting();
		gb.disableHtmlEscaping();
		gb.serializeNulls();
		gb.registerTypeAdapter(Coordinate.class, new CoordinateAdapter());
		gb.registerTypeAdapter(Envelope.class, new EnvelopeAdapter());
		gb.registerTypeHierarchyAdapter(Expression.class, new ExpressionAdapter());
		gb.registerTypeHierarchyAdapter(Geometry.class, new GeometryAdapter());
		gb.registerTypeHierarchyAdapter(Feature.class, new FeatureAdapter());
		gb.registerTypeHierarchyAdapter(FeatureType.class, new FeatureTypeAdapter());
		gb.registerTypeHierarchyAdapter(CoordinateReferenceSystem.class, new CRSAdapter());
		gb.registerTypeAdapterFactory(new JsonAdapterFactory());
		sGson = gb.create();
	}
	
	public static double[] getDoubleArray(JsonObject jo, String name, 
			double[] def) {
		double[] values = def;
		// A present array replaces the default with a fresh array of its length; each element must
		// be numeric or the conversion throws.
		if (jo.has(name) && ! jo.get(name).isJsonNull()) {
			JsonArray array = jo.get(name).getAsJsonArray();
			values = new double[array.size()];
			for (int i = 0 ; i < values.length; i++) {
				values[i] = array.get(i).getAsDouble();
			}
		}
		return values;
	}
	
	public static int[] getIntArray(JsonObject jo, String name, 
			int[] def) {
		int[] values = def;
		if (jo.has(name) && ! jo.get(name).isJsonNull()) {
			JsonArray array = jo.get(name).getAsJsonArray();
			values = new int[array.size()];
			for (int i = 0 ; i < values.length; i++) {
				values[i] = array.get(i).getAsInt();
			}
		}
		return values;
	}	
	
	public static String getString(JsonObject jo, String name, 
			String defaultValue) {
		// A non-null primitive is returned as text, so a number member 3 yields "3".
		return (jo.has(name) && ! jo.get(name).isJsonNull())? 
				jo.get(name).getAsString() :
					defaultValue;
	}
	
	public static int getInt(JsonObject jo, String name, 
			int defaultValue) {
		return (jo.has(name) && ! jo.get(name).isJsonNull())? 
			jo.get(name).getAsInt() : defaultValue;
	}

	public static float getFloat(JsonObject jo, String name, 
			float defaultValue) {
		return (jo.has(name) && ! jo.get(name).isJsonNull())? 
			jo.get(name).getAsFloat() : defaultValue;
	}

	public static boolean getBoolean(JsonObject jo, String name, 
			boolean defaultValue) {
		return (jo.has(name) && ! jo.get(name).isJsonNull())? 
				jo.get(name).getAsBoolean() : defaultValue;
	}	
	
	public static double getDouble(JsonObject jo, String name, 
			double defaultValue) {
		return (jo.has(name) && ! jo.get(name).isJsonNull())? 
				jo.get(name).getAsDouble() : defaultValue;
	}
	
	public static long getLong(JsonObject jo, String name, 
			long defaultValue) {
		return (jo.has(name) && ! jo.get(name).isJsonNull())? 
				jo.get(name).getAsLong() : defaultValue;
	}
	
	public static String findString(JsonObject jo, String path, String def) {
		JsonElement je = findElement(jo, path);
		// Arrays, JSON null and missing paths all give def.
		if (je == null || je.isJsonNull() || je.isJsonArray()) {
			return def;
		} else if (je.isJsonPrimitive()) {
			return je.getAsString();
		} else {
			return je.getAsString();
		}
	}	
	
	public static int findInt(JsonObject jo, String path, int def) {
		JsonElement je = findElement(jo, path);
		// Objects and arrays give def as well, rather than an error.
		return (je == null || je.isJsonNull() || ! je.isJsonPrimitive())? 
				def : je.getAsInt();
	}
	
	public static JsonElement findElement(JsonObject jo, String path) { 
		JsonElement element = null;
		// Dots separate levels: "style.line.width" descends through style and line and reads
		// width, and any missing or non-object level along the way yields null.
		String[] paths = path.split("\\.");
		// A path without dots is looked up directly.
		if (paths.length == 1 && jo.has(path)) {
			element = jo.get(path);
			return element;
		}
		for (int i = 0; i < paths.length - 1; i++) {
			if (! jo.has(paths[i])) {
				return element;
			}
			JsonElement je = jo.get(paths[i]);
			if (! je.isJsonObject()) {
				return element;
			}
			jo = je.getAsJsonObject();
		}
		String last = paths[paths.length - 1];
		if (jo.has(last)) {
			element = jo.get(last);
		}
		return element;
	}
	
	public static Gson getGson() {
		return sGson;
	}
	
	public static JsonElement toJsonTree(Object obj) {
		// Uses the runtime class, so fields declared only on a subclass are serialized too.
		return sGson.toJsonTree(obj, obj.getClass());
	}
	
	public static <T> T fromJson(JsonElement je, Class<T> type, ClassLoader cl) {
		Thread thread = Thread.currentThread();
		ClassLoader ori = thread.getContextClassLoader();
		try {
			// The previous loader is restored in finally, even when parsing throws.
			thread.setContextClassLoader(cl);
			return sGson.fromJson(je, type);
		} finally {
			thread.setContextClassLoader(ori);
		}
	}
	
	public static String toJson(JsonElement je) {
		return sGson.toJson(je);
	}
	
	public static String toJson(Object obj) {
		return sGson.toJson(obj);
	}
	
}
