/*
 * Stand-in for the backend's chunk builder (stubs/server, not part of the app): builds, from the
 * sample data, the chunks the app downloads, each a ZIP of the tree it unpacks to. The resource
 * chunk holds style.json, category.csv and metadata.json; each group chunk holds map/index and map/<z>.z, written
 * with the project's own PropertyOutputStream in the layouts ComplexGroupData and DataProvider read,
 * and the nbp/ files of Network.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.naver.map.nml.NMLComplexGroup;
import com.naver.maroon.filter.expr.Function;
import com.naver.maroon.filter.expr.Literal;
import com.naver.maroon.nml.layer.NMLFeatureLayer;
import com.naver.maroon.nml.style.NMLFeatureStyle;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.elevated.NMLElevatedPolygonSymbolizer;
import com.naver.maroon.nml.style.facing.NMLFacingTextSymbolizer;
import com.naver.maroon.util.JsonHelper;
import com.naver.maroon.util.PropertyOutputStream;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Chunks {

	static final String RESOURCE = "res";
	private static final String[] LANGS = { "ja-JP", "en-US" };

	/** The chunks by name without ".chunk": "res" and one per group code. */
	final Map<String, byte[]> chunks = new LinkedHashMap<String, byte[]>();
	private final Sample fData;

	Chunks(Sample data) throws IOException {
		fData = data;
		Map<String, byte[]> res = new LinkedHashMap<String, byte[]>();
		StringBuilder csv = new StringBuilder();
		int priority = 1;
		for (Sample.Category c : data.categories.values()) {
			csv.append(c.dir).append(',').append(priority++).append('\n');
		}
		res.put("style.json", style().getBytes(StandardCharsets.UTF_8));
		res.put("category.csv", csv.toString().getBytes(StandardCharsets.UTF_8));
		res.put("metadata.json", metadata().toString().getBytes(StandardCharsets.UTF_8));
		chunks.put(RESOURCE, zip(res));
		for (Sample.Item group : data.groups) {
			Map<String, byte[]> files = group(group);
			files.putAll(new Network(data).files(group));
			chunks.put(group.code, zip(files));
		}
	}

	/**
	 * The one style of every group, written through the project's own NML classes and JsonHelper:
	 * the places (POI) labelled with their names in the system language, over the floors (SPACE)
	 * as flat polygons.
	 */
	private static String style() {
		NMLFacingTextSymbolizer name = NMLFacingTextSymbolizer.createDefault();
		name.setText(new Function("NAME_DP_LOCALE"));
		// NAME_DP_LOCALE joins the system language's name and the Japanese one with "^": one line each.
		name.setSplitChar(new Literal("\\^"));
		name.setZ(new Literal(3));
		name.setOrder(new Function("POI_ORDER"));
		NMLElevatedPolygonSymbolizer floor = NMLElevatedPolygonSymbolizer.createDefault();
		floor.getFillInfo().setFillColor(new Literal("FFF9F5ED"));
		floor.getStrokeInfo().setStrokeColor(new Literal("FF999999"));
		floor.getStrokeInfo().setStrokeWidth(new Literal("2px"));
		NMLComplexGroup group = new NMLComplexGroup();
		group.setBGColor(0xFFEAEAEA);
		group.add(layer("POI", name));
		group.add(layer("SPACE", floor));
		return JsonHelper.toJson(group);
	}

	private static NMLFeatureLayer layer(String type, NMLSymbolizer symbolizer) {
		NMLRule rule = new NMLRule();
		rule.setTitle(type.toLowerCase());
		rule.add(symbolizer);
		NMLFeatureStyle style = new NMLFeatureStyle();
		style.add(rule);
		NMLFeatureLayer layer = new NMLFeatureLayer();
		layer.setTitle(type);
		layer.setFeatureTypeName(type);
		layer.setFeatureStyle(style);
		return layer;
	}

	/** Every city's towns as one town group named after the city; no tags. */
	private JsonObject metadata() {
		JsonArray cities = new JsonArray();
		for (Sample.Item city : fData.root.children) {
			JsonObject name = new JsonObject();
			for (Map.Entry<String, String> e : city.title.entrySet()) {
				name.addProperty(e.getKey(), e.getValue());
			}
			JsonArray towns = new JsonArray();
			for (Sample.Item town : city.children) {
				towns.add(town.code);
			}
			JsonObject townGroup = new JsonObject();
			townGroup.add("name", name);
			townGroup.add("townIdList", towns);
			JsonArray townGroups = new JsonArray();
			townGroups.add(townGroup);
			JsonObject entry = new JsonObject();
			entry.addProperty("cityId", city.code);
			entry.add("townGroupList", townGroups);
			cities.add(entry);
		}
		JsonObject jo = new JsonObject();
		jo.add("townGroupList", cities);
		jo.add("tagList", new JsonArray());
		return jo;
	}

	static String floorName(Sample.Item floor) {
		return floor.label + "F";
	}

	static Geometry shape(Sample.Item floor) {
		try {
			return new WKTReader().read(floor.shape);
		} catch (ParseException e) {
			throw new IllegalArgumentException(floor.shape, e);
		}
	}

	/** map/index and one map/<z>.z per group z-order (the floors' z-orders within the group). */
	private Map<String, byte[]> group(Sample.Item group) throws IOException {
		List<Sample.Item> zones = group.zones();
		Map<Integer, List<String>> floorNames = new TreeMap<Integer, List<String>>();
		Envelope bbox = new Envelope();
		for (Sample.Item zone : zones) {
			for (Sample.Item floor : zone.children) {
				bbox.expandToInclude(shape(floor).getEnvelopeInternal());
				List<String> names = floorNames.computeIfAbsent(floor.gz, k -> new ArrayList<String>());
				if (!names.contains(floorName(floor))) {
					names.add(floorName(floor));
				}
			}
		}
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PropertyOutputStream index = new PropertyOutputStream(bytes);
		double[] ref = index.getReference(bbox);
		List<String> attributes = new ArrayList<String>();
		Map<String, Integer> strings = new LinkedHashMap<String, Integer>();
		for (int z : floorNames.keySet()) {
			files.put("map/" + z + ".z", floor(z, zones, ref, attributes, strings));
		}

		index.writeUTF(group.code);
		index.writeBoundingBox(bbox);
		index.writeDouble(ref[0]);
		index.writeDouble(ref[1]);
		index.writeDouble(ref[2]);
		index.writeInt(floorNames.size());
		for (Map.Entry<Integer, List<String>> e : floorNames.entrySet()) {
			index.writeInt(e.getKey());
			index.writeInt(e.getValue().size());
			for (String name : e.getValue()) {
				index.writeUTF(name);
			}
		}
		index.writeInt(zones.size());
		for (Sample.Item zone : zones) {
			index.writeUTF(zone.parent.code);
			index.writeUTF(zone.up("complex").code);
			index.writeUTF(zone.code);
			index.writeInt(zone.children.size());
			for (Sample.Item floor : zone.children) {
				index.writeInt(floor.gz);
				index.writeInt(floor.z);
				index.writeUTF(floorName(floor));
				index.writeGeometry(shape(floor), ref);
			}
		}
		index.writeInt(attributes.size());
		for (String name : attributes) {
			index.writeUTF(name);
		}
		index.writeInt(strings.size());
		for (String s : strings.keySet()) {
			index.writeUTF(s);
		}
		index.close();
		files.put("map/index", bytes.toByteArray());
		return files;
	}

	/** One level of the group: a SPACE type with the zones' floor polygons and a POI type with the places. */
	private byte[] floor(int gz, List<Sample.Item> zones, double[] ref, List<String> attributes,
			Map<String, Integer> strings) throws IOException {
		List<Geometry> spaces = new ArrayList<Geometry>();
		List<Map<String, String>> spaceAttributes = new ArrayList<Map<String, String>>();
		List<Geometry> pois = new ArrayList<Geometry>();
		List<Map<String, String>> poiAttributes = new ArrayList<Map<String, String>>();
		GeometryFactory gf = new GeometryFactory();
		for (Sample.Item zone : zones) {
			Sample.Item floor = zone.floor(gz, true);
			if (floor == null) {
				continue;
			}
			spaces.add(shape(floor));
			Map<String, String> a = new LinkedHashMap<String, String>();
			a.put("zone_id", zone.code);
			spaceAttributes.add(a);
			for (Sample.Item place : fData.places(zone, floor.z)) {
				pois.add(gf.createPoint(new Coordinate(place.at[0], place.at[1])));
				Map<String, String> p = new LinkedHashMap<String, String>();
				p.put("local_num", place.localNum);
				p.put("relation", place.localNum);
				p.put("category", place.dir);
				p.put("zone_id", zone.code);
				for (String lang : LANGS) {
					p.put("nmdp_" + lang, Sample.text(place.title, lang));
				}
				poiAttributes.add(p);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PropertyOutputStream out = new PropertyOutputStream(bytes);
		out.writeInt(gz);
		out.writeInt(2);
		writeType(out, "SPACE", spaces, spaceAttributes, ref, attributes, strings);
		writeType(out, "POI", pois, poiAttributes, ref, attributes, strings);
		out.close();
		return bytes.toByteArray();
	}

	private static void writeType(PropertyOutputStream out, String name, List<Geometry> geometries,
			List<Map<String, String>> values, double[] ref, List<String> attributes, Map<String, Integer> strings)
			throws IOException {
		Envelope bbox = new Envelope();
		for (Geometry g : geometries) {
			bbox.expandToInclude(g.getEnvelopeInternal());
		}
		out.writeUTF(name);
		out.writeBoundingBox(bbox);
		out.writeInt(geometries.size());
		for (int i = 0; i < geometries.size(); i++) {
			out.writeGeometry(geometries.get(i), ref);
			for (Map.Entry<String, String> e : values.get(i).entrySet()) {
				if (!attributes.contains(e.getKey())) {
					attributes.add(e.getKey());
				}
				Integer s = strings.get(e.getValue());
				if (s == null) {
					s = strings.size();
					strings.put(e.getValue(), s);
				}
				out.writeByte(attributes.indexOf(e.getKey()));
				out.writeInt(s);
			}
			out.writeByte(-1);
		}
	}

	/** The files as a ZIP, with a fixed time on every entry so that the same data makes the same bytes. */
	static byte[] zip(Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			ZipEntry entry = new ZipEntry(e.getKey());
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(e.getValue());
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	static String md5(byte[] bytes) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
