/*
 * Lets Gson read and write CoordinateReferenceSystem values as their WKT text, with null mapped to
 * JSON null in both directions.
 */
package com.naver.maroon.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.naver.maroon.referencing.CRSHelper;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;

import java.lang.reflect.Type;

public class CRSAdapter implements JsonSerializer<CoordinateReferenceSystem>, JsonDeserializer<CoordinateReferenceSystem> {
    @Override
    public CoordinateReferenceSystem deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // A missing or JSON null element becomes null; anything else is read with getAsString and
        // parsed as WKT by CRSHelper.
        return json == null || json.isJsonNull() ?
                null :
                CRSHelper.getCRSFromWKT(json.getAsString());
    }

    @Override
    public JsonElement serialize(CoordinateReferenceSystem src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes the toWKT output as a JSON string, the same form deserialize expects back.
        return src == null ?
                JsonNull.INSTANCE :
                new JsonPrimitive(src.toWKT());
    }
}
