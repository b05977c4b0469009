/*
 * Converts feature type metadata to and from a flat JSON object for Gson: the name, coordinate
 * reference system, default geometry type, bounding box and feature count. On write, the CRS and
 * bounding box go through the Gson context. On read, the CRS is parsed from a WKT string, so a
 * round trip needs the serializer registered for the CRS type to emit a string or null.
 */
package com.naver.maroon.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.naver.maroon.feature.FeatureType;
import com.naver.maroon.feature.SimpleFeatureType;
import com.naver.maroon.referencing.CRSHelper;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.vividsolutions.jts.geom.Envelope;

import java.lang.reflect.Type;

/** FeatureType 클래스에 대한 GSON 어댑터.
 *
 * <pre>
 * Gson gson = new GsonBuilder()
 *                 .registerTypeAdapter(FeatureType.class, new FeatureTypeAdapter())
 *                 .create();
 * </pre>
 */
public class FeatureTypeAdapter implements JsonSerializer<FeatureType>, JsonDeserializer<FeatureType> {

    @Override
    public JsonElement serialize(FeatureType src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jo = new JsonObject();

        jo.addProperty("featureTypeName", src.getFeatureTypeName());
        jo.add("crs", context.serialize(src.getCRS()));
        jo.addProperty("defaultGeometryType", src.getDefaultGeometryType());
        jo.add("boundingBox", context.serialize(src.getBoundingBox()));
        jo.addProperty("numFeatures", src.getNumFeatures());

        return jo;
    }

    @Override
    public FeatureType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SimpleFeatureType featureType = new SimpleFeatureType();

        JsonObject jo = json.getAsJsonObject();
        // featureTypeName and crs are required: a missing key makes get return null, and the
        // following call throws a NullPointerException.
        String featureTypeName = jo.get("featureTypeName").getAsString();
        JsonElement crsElement = jo.get("crs");
        CoordinateReferenceSystem crs = crsElement.isJsonNull() ? null : CRSHelper.getCRSFromWKT(crsElement.getAsString());
        // A missing geometry type or feature count falls back to -1, the default passed to
        // JsonHelper.
        int defaultGeometryType = JsonHelper.getInt(jo, "defaultGeometryType", -1);
        long numFeatures = JsonHelper.getLong(jo, "numFeatures", -1);
        Envelope bbox = context.deserialize(jo.get("boundingBox"), Envelope.class);

        featureType.setFeatureTypeName(featureTypeName);
        featureType.setCRS(crs);
        featureType.setDefaultGeometryType(defaultGeometryType);
        featureType.setBoundingBox(bbox);
        featureType.setNumFeatures(numFeatures);

        return featureType;
    }

}
