/*
 * Converts envelopes to and from a four-number JSON array. serialize writes the x and y bounds,
 * and deserialize hands them to GeometryHelper.createBoundingBox.
 */
package com.naver.maroon.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.vividsolutions.jts.geom.Envelope;

import java.lang.reflect.Type;

/**
 * Gson adapter that stores an envelope as [minX, minY, maxX, maxY], the order of
 * StringHelper.toString(Envelope).
 */
public class EnvelopeAdapter implements JsonSerializer<Envelope>, JsonDeserializer<Envelope> {

	@Override
	public Envelope deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonArray a = json.getAsJsonArray();
		// The elements are passed in array order, so this expects exactly what serialize writes.
		// An array shorter than four fails in get, and extra elements are ignored.
		return GeometryHelper.createBoundingBox(a.get(0).getAsDouble(), a.get(1).getAsDouble(),
				a.get(2).getAsDouble(), a.get(3).getAsDouble());
	}

	@Override
	public JsonElement serialize(Envelope src, Type typeOfSrc, JsonSerializationContext context) {
		// Only x and y bounds are written; an Envelope has no z.
		JsonArray a = new JsonArray();
		a.add(new JsonPrimitive(src.getMinX()));
		a.add(new JsonPrimitive(src.getMinY()));
		a.add(new JsonPrimitive(src.getMaxX()));
		a.add(new JsonPrimitive(src.getMaxY()));
		return a;
	}
}
