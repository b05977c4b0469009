/*
 * Converts coordinates to and from JSON by delegating to GeometryAdapter. A lone coordinate
 * therefore uses the same array form as coordinates inside geometries.
 */
package com.naver.maroon.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.vividsolutions.jts.geom.Coordinate;

import java.lang.reflect.Type;

/**
 * Gson adapter that stores a coordinate as a GeoJSON position, [x, y] or [x, y, z].
 */
public class CoordinateAdapter implements JsonSerializer<Coordinate>, JsonDeserializer<Coordinate> {

	@Override
	public Coordinate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		return GeometryAdapter.toCoordinate(json.getAsJsonArray());
	}

	@Override
	public JsonElement serialize(Coordinate src, Type typeOfSrc, JsonSerializationContext context) {
		// Wraps the coordinate in a one-element array for GeometryAdapter.toJson and takes back
		// its only entry.
		return GeometryAdapter.toJson(new Coordinate[] { src }).get(0);
	}
}
