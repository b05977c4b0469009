/*
 * Converts features to and from GeoJSON-style objects for Gson. serialize writes a type tag, the
 * id, a flat properties object and, when present, the geometry. deserialize builds a SimpleFeature
 * from the id, the geometry and the primitive properties. Geometry goes through the Gson context
 * in both directions, so whatever adapter that Gson instance has for Geometry handles it. A round
 * trip loses data: numbers come back as doubles, nulls and non-primitive values are dropped, and
 * the type member is never read.
 */
package com.naver.maroon.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.feature.SimpleFeature;
import com.vividsolutions.jts.geom.Geometry;

import java.lang.reflect.Type;
import java.util.Map;

/** Feature 클래스에 대한 GSON 어댑터.
 *
 * <pre>
 * Gson gson = new GsonBuilder()
 *                 .registerTypeAdapter(Feature.class, new FeatureAdapter())
 *                 .create();
 * </pre>
 */
public class FeatureAdapter implements JsonSerializer<Feature>, JsonDeserializer<Feature> {

    @Override
    public Feature deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SimpleFeature feature = new SimpleFeature();

        JsonObject jo = json.getAsJsonObject();
        // 0 is the fallback handed to JsonHelper for the id.
        feature.setId(JsonHelper.getLong(jo, "id", 0));
        if(jo.has("geometry")) {
            feature.setDefaultGeometry(context.<Geometry>deserialize(jo.get("geometry"), Geometry.class));
        }

        if(jo.has("properties")) {
            // Throws if properties is present but is not a JSON object, since getAsJsonObject
            // accepts only objects.
            for(Map.Entry<String, JsonElement> e : jo.get("properties").getAsJsonObject().entrySet()) {
                JsonElement je = e.getValue();
                if(je.isJsonNull() || !je.isJsonPrimitive()) continue;
                JsonPrimitive jp = je.getAsJsonPrimitive();
                if(jp.isBoolean()) {
                    feature.setBoolean(e.getKey(), jp.getAsBoolean());
                } else if(jp.isNumber()) {
                    // Every JSON number goes through setDouble, so 7 is stored as 7.0 and a long
                    // above 2^53 loses precision.
                    feature.setDouble(e.getKey(), jp.getAsDouble());
                } else if(jp.isString()) {
                    feature.setString(e.getKey(), jp.getAsString());
                }
            }
        }

        return feature;
    }

    @Override
    public JsonElement serialize(Feature src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jo = new JsonObject();

        jo.addProperty("type", "Feature");
        jo.addProperty("id", src.getId());

        JsonObject properties = new JsonObject();
        // A null value is written as JSON null rather than left out. Any value that is not a
        // number, string or boolean is written as its toString text.
        for(String name : src.getProperyNames()) {
            Object obj = src.getObject(name, null);
            if(obj == null) {
                properties.add(name, JsonNull.INSTANCE);
            } else if(obj instanceof Number) {
                properties.add(name, new JsonPrimitive((Number)obj));
            } else if(obj instanceof String) {
                properties.add(name, new JsonPrimitive((String)obj));
            } else if(obj instanceof Boolean) {
                properties.add(name, new JsonPrimitive((Boolean)obj));
            } else {
                properties.add(name, new JsonPrimitive(obj.toString()));
            }
        }
        jo.add("properties", properties);

        Geometry geometry = src.getDefaultGeometry();
        // With no geometry the member is left out, and deserialize then simply skips
        // setDefaultGeometry.
        if(geometry != null) {
            jo.add("geometry", context.serialize(geometry));
        }

        return jo;
    }

}
