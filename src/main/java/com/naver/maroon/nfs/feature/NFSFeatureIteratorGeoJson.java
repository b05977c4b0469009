/*
 * Streams GeoJSON features from an input stream one at a time, without parsing the whole document
 * into memory. The constructor positions a JsonReader inside the "features" array and reads the
 * first feature ahead, so hasNext only checks the buffered field and next returns the buffered
 * feature while reading the one after it. Each array element is built into a Gson tree by read,
 * turned into a SimpleFeature by toFeature, and its geometry becomes JTS objects via toGeometry,
 * toPolygon and toCoordinateSequence. Elements that are not objects, and objects whose "type" is
 * not "Feature", are skipped.
 */
package com.naver.maroon.nfs.feature;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.feature.FeatureIterator;
import com.naver.maroon.feature.FeatureStore;
import com.naver.maroon.feature.SimpleFeature;
import com.naver.maroon.util.GeometryHelper;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class NFSFeatureIteratorGeoJson implements FeatureIterator {

    /**
     * Read-ahead buffer holding the feature the next call to next will return; null once the array
     * is exhausted, which is exactly what hasNext reports.
     */
    private Feature fFeature;
    private final FeatureStore fFeatureStore;
    private final String fFeatureTypeName;
    private final JsonReader fReader;

    public NFSFeatureIteratorGeoJson(FeatureStore fs, String featureTypeName, InputStream inputStream)
            throws Exception {
        fFeatureStore = fs;
        fFeatureTypeName = featureTypeName;
        fReader = new JsonReader(new InputStreamReader(inputStream, "utf-8"));
        // Enters the top-level object, then skips whole members until the one named "features",
        // leaving the reader at its value; if no such member exists the loop stops at the end of
        // the object and the iterator comes out empty.
        beginObject(fReader);
        while (fReader.hasNext() && !"features".equals(fReader.nextName())) {
            fReader.skipValue();
        }
        beginArray(fReader);

        // Primes the read-ahead buffer; the value returned here is null and is discarded.
        next();
    }

    /**
     * Skips any values ahead of the next object start and enters that object; if the enclosing
     * container runs out first, nothing is entered and the reader stays at its end.
     */
    private void beginObject(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                break;
            } else {
                reader.skipValue();
            }
        }
    }

    /**
     * Same as beginObject but for an array start, used to step into the "features" value.
     */
    private void beginArray(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                break;
            } else {
                reader.skipValue();
            }
        }
    }

    @Override
    public void close() throws Exception {
        fReader.close();
    }

    @Override
    public boolean hasNext() {
        return (fFeature != null);
    }

    @Override
    public Feature next() throws Exception {
        // Hands back the buffered feature and refills the buffer with the next usable element, so
        // the first call from the constructor returns null.
        Feature feature = fFeature;
        SimpleFeature next = null;
        while (fReader.hasNext()) {
            JsonElement je = read(fReader);
            // read yields null only at a name or end token, meaning no further value is available
            // here, so scanning stops.
            if (je == null) {
                break;
            }
            if (!je.isJsonObject()) {
                continue;
            }
            next = toFeature(je.getAsJsonObject());
            if (next != null) {
                // Store and type name come from this iterator, not from the JSON.
                next.setFeatureStore(fFeatureStore);
                next.setFeatureTypeName(fFeatureTypeName);
                break;
            }
        }
        // Stays null when the array had no further Feature objects, which turns hasNext false.
        fFeature = next;
        return feature;
    }

    /**
     * Builds a SimpleFeature only when "type" is the string "Feature", otherwise returns null,
     * which next treats as a skip. A missing "id" becomes -1 and a missing "geometry" or
     * "properties" becomes null.
     */
    private SimpleFeature toFeature(JsonObject jsonObject) {
        SimpleFeature feature = null;
        if (jsonObject.has("type") && "Feature".equals(jsonObject.get("type").getAsString())) {
            long id = -1;
            Geometry geometry = null;
            Map<String, Object> properties = null;
            if (jsonObject.has("id")) {
                id = jsonObject.get("id").getAsLong();
            }
            if (jsonObject.has("geometry")) {
                geometry = toGeometry(jsonObject.get("geometry").getAsJsonObject());
            }
            if (jsonObject.has("properties")) {
                properties = new HashMap<String, Object>();
                JsonObject jsonProperties = (JsonObject) jsonObject.get("properties");
                for (Map.Entry<String, JsonElement> e : jsonProperties.entrySet()) {
                    JsonElement je = e.getValue();
                    String key = e.getKey();
                    if (je.isJsonNull()) {
                        // JSON null keeps the key with a null value, so the map still tells it
                        // apart from an absent key.
                        properties.put(key, null);
                    } else if (je.isJsonPrimitive()) {
                        JsonPrimitive pri = je.getAsJsonPrimitive();
                        if (pri.isBoolean()) {
                            properties.put(key, pri.getAsBoolean());
                        } else if (pri.isNumber()) {
                            // Every number is stored as a Double, so a property written as 7 comes
                            // back as 7.0.
                            properties.put(key, pri.getAsNumber().doubleValue());
                        } else if (pri.isString()) {
                            properties.put(key, pri.getAsString());
                        }
                    } else if (je.isJsonArray()) {
                        // Arrays and nested objects are kept as Gson trees rather than converted
                        // to Java collections.
                        properties.put(key, je.getAsJsonArray());
                    } else if (je.isJsonObject()) {
                        properties.put(key, je.getAsJsonObject());
                    }
                }
            }
            feature = new SimpleFeature(id, geometry, properties);
        }
        return feature;
    }

    /**
     * Returns null when "type" is missing, when "coordinates" is missing for a type other than
     * GeometryCollection, or when the type is not handled below.
     */
    private Geometry toGeometry(JsonObject jsonObject) {
        Geometry geometry = null;
        // GeometryCollection is exempt from the "coordinates" check because it carries its members
        // under "geometries" instead.
        if (jsonObject.has("type") && (jsonObject.has("coordinates")
                || "GeometryCollection".equals(jsonObject.get("type").getAsString()))) {
            String geometryType = jsonObject.get("type").getAsString();
            if (geometryType.equals("Point")) {
                JsonArray coordinates = jsonObject.get("coordinates").getAsJsonArray();
                // Only x and y are read; a third ordinate such as altitude is ignored.
                geometry = GeometryHelper.createPoint(coordinates.get(0).getAsDouble(),
                        coordinates.get(1).getAsDouble());
            } else if (geometryType.equals("LineString")) {
                JsonArray coordinates = jsonObject.get("coordinates").getAsJsonArray();
                CoordinateSequence coords = toCoordinateSequence(coordinates);
                geometry = GeometryHelper.createLineString(coords);
            } else if (geometryType.equals("Polygon")) {
                JsonArray coordinates = jsonObject.get("coordinates").getAsJsonArray();
                geometry = toPolygon(coordinates);
            } else if (geometryType.equals("MultiPoint")) {
                JsonArray coordinates = jsonObject.get("coordinates").getAsJsonArray();
                CoordinateSequence coords = toCoordinateSequence(coordinates);
                geometry = GeometryHelper.createMultiPoint(coords);
            } else if (geometryType.equals("MultiLineString")) {
                JsonArray coordinates = jsonObject.get("coordinates").getAsJsonArray();
                // Each element of "coordinates" is the position array of one line, so the line
                // count equals its size.
                LineString[] lines = new LineString[coordinates.size()];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = GeometryHelper.createLineString(toCoordinateSequence(coordinates.get(i).getAsJsonArray()));
                }
                geometry = GeometryHelper.createMultiLineString(lines);
            } else if (geometryType.equals("MultiPolygon")) {
                JsonArray coordinates = jsonObject.get("coordinates").getAsJsonArray();
                Polygon[] polygons = new Polygon[coordinates.size()];
                for (int i = 0; i < polygons.length; i++) {
                    polygons[i] = toPolygon(coordinates.get(i).getAsJsonArray());
                }
                geometry = GeometryHelper.createMultiPolygon(polygons);
            } else if (geometryType.equals("GeometryCollection") && jsonObject.has("geometries")) {
                JsonArray geometries = jsonObject.get("geometries").getAsJsonArray();
                int size = geometries.size();
                Geometry[] geoms = new Geometry[size];
                for (int i = 0; i < size; i++) {
                    // Recurses per member, so a member of an unhandled type leaves a null entry in
                    // the array.
                    geoms[i] = toGeometry(geometries.get(i).getAsJsonObject());
                }
                geometry = GeometryHelper.createGeometryCollection(geoms);
            }
        }
        return geometry;
    }

    /**
     * Treats the first ring as the outer shell and any further rings as holes; for example three
     * rings give a shell and a holes array of length 2, while a single ring passes null holes.
     */
    private Polygon toPolygon(JsonArray coordinates) {
        LinearRing shell = GeometryHelper.createLinearRing(toCoordinateSequence(coordinates.get(0)
                .getAsJsonArray()));
        LinearRing[] holes;
        if (coordinates.size() == 1) {
            holes = null;
        } else {
            holes = new LinearRing[coordinates.size() - 1];
        }
        if (holes != null) {
            for (int i = 0; i < holes.length; i++) {
                holes[i] = GeometryHelper
                        .createLinearRing(toCoordinateSequence(coordinates.get(i + 1).getAsJsonArray()));
            }
        }
        return GeometryHelper.createPolygon(shell, holes);
    }

    /**
     * Allocates a sequence sized to the number of positions and copies only x and y from each;
     * [[1,2],[3,4]] becomes two coordinates (1,2) and (3,4).
     */
    private CoordinateSequence toCoordinateSequence(JsonArray coordinates) {
        int size = coordinates.size();
        CoordinateSequence coords = GeometryHelper.createCoordinateSequence(size);
        for (int i = 0; i < size; i++) {
            JsonArray coord = coordinates.get(i).getAsJsonArray();
            coords.setOrdinate(i, 0, coord.get(0).getAsDouble());
            coords.setOrdinate(i, 1, coord.get(1).getAsDouble());
        }
        return coords;
    }

    /**
     * Recursively builds a Gson tree for the value at the reader's position, consuming exactly
     * that value. It returns null instead of a value when the reader is at a name or an end token.
     */
    public JsonElement read(JsonReader in) throws IOException {
        JsonElement element;
        switch (in.peek()) {
        case STRING:
            element = new JsonPrimitive(in.nextString());
            break;
        case NUMBER:
            String number = in.nextString();
            // Keeps the number's text unparsed; it is converted only when toFeature asks for a
            // double.
            element = new JsonPrimitive(new LazilyParsedNumber(number));
            break;
        case BOOLEAN:
            element = new JsonPrimitive(in.nextBoolean());
            break;
        case NULL:
            in.nextNull();
            element = JsonNull.INSTANCE;
            break;
        case BEGIN_ARRAY:
            JsonArray array = new JsonArray();
            element = array;
            in.beginArray();
            while (in.hasNext()) {
                // Recursion depth follows the nesting depth of the JSON.
                array.add(read(in));
            }
            in.endArray();
            break;
        case BEGIN_OBJECT:
            JsonObject object = new JsonObject();
            in.beginObject();
            while (in.hasNext()) {
                object.add(in.nextName(), read(in));
            }
            in.endObject();
            element = object;
            break;
        // None of these tokens starts a value, so null tells the caller to stop.
        case END_DOCUMENT:
        case NAME:
        case END_OBJECT:
        case END_ARRAY:
        default:
            element = null;
        }
        return element;
    }

}
