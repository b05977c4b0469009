/*
 * Converts JTS geometries to and from GeoJSON-style objects for Gson, keyed by a "type" member
 * with a "coordinates" array or, for collections, a "geometries" array. deserialize passes
 * non-null input to toGeometry, which switches on the type name, turns position arrays into
 * Coordinates with toCoordinate and toCoordinates, and builds shapes through GeometryHelper's
 * shared factory. serialize goes through the static toJson, which recurses for collections and
 * uses toJson(Coordinate[]) for each line and ring. Both directions write or read a third ordinate
 * only when it is present, so 2D and 3D positions round-trip as they came.
 */
package com.naver.maroon.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.lang.reflect.Type;

public class GeometryAdapter implements 
		JsonSerializer<Geometry>, 
		JsonDeserializer<Geometry> {

	@Override
	public Geometry deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// A missing value or JSON null yields a null geometry instead of reaching toGeometry,
		// which needs a JSON object.
		return (json == null || json.isJsonNull()) ? null :
				toGeometry(json, context);
	}
	
	private Geometry toGeometry(JsonElement json, 
			JsonDeserializationContext context) {
		// Throws if the element is not a JSON object; an object without a usable "type" member
		// gives null rather than an error.
		JsonObject jo = json.getAsJsonObject();
		String type = JsonHelper.getString(jo, "type", null);
		if (type == null) {
			return null;
		} 
		// Members of a collection are converted recursively, so nested collections work and keep
		// their order.
		if("GeometryCollection".equals(type)) {
			JsonArray ja = jo.get("geometries").getAsJsonArray();
			Geometry[] geos = new Geometry[ja.size()];
			for(int i = 0; i < geos.length ; i++) {
				geos[i] = toGeometry(ja.get(i), context);
			}
			return GeometryHelper.createGeometryCollection(geos);
		} else if ("Point".equals(type)) {
			return GeometryHelper.createPoint(
					toCoordinate(jo.get("coordinates").getAsJsonArray()));
		} else if ("LineString".equals(type)) {
			return GeometryHelper.createLineString(
					toCoordinates(jo.get("coordinates").getAsJsonArray()));
		} else if ("Polygon".equals(type)) {
			// The first ring is the shell and each later one a hole: for [[shell],[hole1],[hole2]]
			// ir gets length 2 and ir[0], ir[1] hold the holes; with a single ring ir stays null,
			// meaning no holes.
			JsonArray ja = jo.get("coordinates").getAsJsonArray();
			LinearRing er = null;
			LinearRing[] ir = null;
			ir = (ja.size() <= 1)? null : new LinearRing[ja.size() - 1];
			for (int i = 0; i < ja.size(); i++) {
				if(i == 0) {
					er = GeometryHelper.createLinearRing(
							toCoordinates(ja.get(i).getAsJsonArray()));
				} else {
					ir[i - 1] = GeometryHelper.createLinearRing(
							toCoordinates(ja.get(i).getAsJsonArray()));
				}
			}
			return GeometryHelper.createPolygon(er, ir);
		} else if ("MultiPoint".equals(type)) {
			// MultiPoint coordinates are a flat list of positions, read the same way as a
			// LineString's.
			Coordinate[] coords = toCoordinates(
					jo.get("coordinates").getAsJsonArray());
			return GeometryHelper.createMultiPoint(coords);
		} else if ("MultiLineString".equals(type)) {
			JsonArray ja = jo.get("coordinates").getAsJsonArray();
			LineString[] ls = new LineString[ja.size()];
			for(int  i = 0; i < ls.length; i++) {
				ls[i] = GeometryHelper.createLineString(
						toCoordinates(ja.get(i).getAsJsonArray()));
			}
			return GeometryHelper.createMultiLineString(ls);
		} else if ("MultiPolygon".equals(type)) {
			// Each element is one polygon's ring list, split into shell and holes by the same rule
			// as the Polygon branch.
			JsonArray jk = jo.get("coordinates").getAsJsonArray();
			Polygon[] p = new Polygon[jk.size()];
			for(int k = 0 ; k < jk.size(); k++) {
				JsonArray ja = jk.get(k).getAsJsonArray();
				LinearRing er = null;
				LinearRing[] ir = null;
				ir = (ja.size() <= 1)? null : new LinearRing[ja.size() - 1];
				for (int i = 0; i < ja.size(); i++) {
					if(i == 0) {
						er = GeometryHelper.createLinearRing(
								toCoordinates(ja.get(i).getAsJsonArray()));
					} else {
						ir[i - 1] = GeometryHelper.createLinearRing(
								toCoordinates(ja.get(i).getAsJsonArray()));
					}
				}
				p[k] = GeometryHelper.createPolygon(er, ir);
			}
			return GeometryHelper.createMultiPolygon(p);
		} else {
			// Any other type name, including a misspelled one, fails with an unchecked exception
			// that has no message.
			throw new RuntimeException();
		}
	}

	@Override
	public JsonElement serialize(Geometry src, Type typeOfSrc,
			JsonSerializationContext context) {
		// Type and context are not used; the result depends on the geometry alone.
		return toJson(src);
	}
	
	public static JsonObject toJson(Geometry geometry) {
		JsonObject jo = new JsonObject();
		// Branches compare the exact runtime class, so a subclass that is not one of the listed
		// classes matches none of them and the method returns an empty object.
		Class<?> cls = geometry.getClass();
		if (cls.equals(GeometryCollection.class)) {
			GeometryCollection gc = (GeometryCollection) geometry;
			JsonArray ja = new JsonArray();
			for (int i = 0; i < gc.getNumGeometries(); i++) {
				ja.add(toJson(gc.getGeometryN(i)));
			}
			jo.addProperty("type", "GeometryCollection");
			jo.add("geometries", ja);
		} else if (cls.equals(Point.class)) {
			// A Point's single position is written inline rather than through
			// toJson(Coordinate[]), giving [x, y] or [x, y, z] instead of a nested array.
			Coordinate[] coords = geometry.getCoordinates();
			JsonArray coordinates = new JsonArray();
			coordinates.add(new JsonPrimitive(coords[0].x));
			coordinates.add(new JsonPrimitive(coords[0].y));
			// z is NaN when a coordinate has no height, so it is written only for real values; a
			// Point read from [1.5, 2.0] serializes back to [1.5, 2.0].
			if (! Double.isNaN(coords[0].z)) {
				coordinates.add(new JsonPrimitive(coords[0].z));
			}
			jo.addProperty("type", "Point");
			jo.add("coordinates", coordinates);
		} else if (cls.equals(LineString.class)) {
			jo.addProperty("type", "LineString");
			jo.add("coordinates", toJson(geometry.getCoordinates()));
		} else if (cls.equals(Polygon.class)) {
			Polygon p = (Polygon) geometry;
			JsonArray coordinates = new JsonArray();
			// Ring order mirrors the reader: shell first, then holes by index, so a written
			// Polygon reads back with the same holes.
			coordinates.add(toJson(
					p.getExteriorRing().getCoordinates()));
			final int size = p.getNumInteriorRing(); 
			for (int i = 0; i < size; i++) {
				coordinates.add(toJson(
						p.getInteriorRingN(i).getCoordinates()));
			}
			jo.addProperty("type", "Polygon");
			jo.add("coordinates", coordinates);
		} else if (cls.equals(MultiPoint.class)) {
			jo.addProperty("type", "MultiPoint");
			// getCoordinates flattens the points into one list, matching the flat form the
			// MultiPoint reader expects.
			jo.add("coordinates", toJson(geometry.getCoordinates()));
		} else if (cls.equals(MultiLineString.class)) {
			JsonArray coordinates = new JsonArray();
			final int size = geometry.getNumGeometries();
			for (int i = 0; i < size; i++) {
				coordinates.add(toJson(
						geometry.getGeometryN(i).getCoordinates()));
			}
			jo.addProperty("type", "MultiLineString");
			jo.add("coordinates", coordinates);
		} else if (cls.equals(MultiPolygon.class)) {
			JsonArray coordinates = new JsonArray();
			final int size = geometry.getNumGeometries();
			for (int i = 0; i < size; i++) {
				// Each member is cast to Polygon and becomes its own ring list nested inside
				// coordinates.
				Polygon p = (Polygon) geometry.getGeometryN(i);
				JsonArray polygon = new JsonArray();
				polygon.add(toJson(
						p.getExteriorRing().getCoordinates()));
				final int iSize = p.getNumInteriorRing(); 
				for (int j = 0; j < iSize; j++) {
					polygon.add(toJson(
							p.getInteriorRingN(j).getCoordinates()));
				}
				coordinates.add(polygon);
			}
			jo.addProperty("type", "MultiPolygon");
			jo.add("coordinates", coordinates);
		}
		return jo;
	}	
	
	public static Coordinate toCoordinate(JsonArray ja) {
		// More than two elements makes a 3D Coordinate from the first three, ignoring any extra
		// ones; fewer than two throws when index 1 is read.
		return (ja.size() > 2)?
			new Coordinate(ja.get(0).getAsDouble(), 
					ja.get(1).getAsDouble(), 
					ja.get(2).getAsDouble())
			: 
			new Coordinate(ja.get(0).getAsDouble(), 
					ja.get(1).getAsDouble());
	}
	
	public static Coordinate[] toCoordinates(JsonArray ja) {
		// Each element must itself be a position array, parsed with the same two-or-three rule as
		// toCoordinate; an empty array yields an empty result.
		Coordinate[] coords = new Coordinate[ja.size()];
		for (int i = 0; i < coords.length; i++) {
			JsonArray a = ja.get(i).getAsJsonArray();
			coords[i] = (a.size() > 2)?
				new Coordinate(a.get(0).getAsDouble(), 
						a.get(1).getAsDouble(), 
						a.get(2).getAsDouble())
				: 
				new Coordinate(a.get(0).getAsDouble(), 
						a.get(1).getAsDouble());
		}
		return coords;
	}
	
	/**
	 * Produces one [x, y] or [x, y, z] array per coordinate, in order; z is dropped when NaN, as
	 * in the Point branch.
	 */
	public static JsonArray toJson(Coordinate[] coords) {
		JsonArray array = new JsonArray();
		for (int i = 0; i < coords.length; i++) {
			JsonArray coordinates = new JsonArray();
			coordinates.add(new JsonPrimitive(coords[i].x));
			coordinates.add(new JsonPrimitive(coords[i].y));
			if (! Double.isNaN(coords[i].z)) {
				coordinates.add(new JsonPrimitive(coords[i].z));
			}
			array.add(coordinates);
		}
		return array;
	}	
	
}
