/*
 * Stand-in for the backend's place services (stubs/server, not part of the app): search,
 * autocomplete, place detail, floor guides, floor guide detail and the category lists, answered from
 * the sample data in the JSON shapes the app's parsers read.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.naver.map.gl.GLHelper;
import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Places {

	private static final Gson GSON = new Gson();
	private static final String EXIT = "970";

	private final Sample fData;
	private final String fImages;

	Places(Sample data, String imagesUrl) {
		fData = data;
		fImages = imagesUrl;
	}

	/** A JSON object of the given keys and values; null values are left out. */
	static JsonObject obj(Object... kv) {
		JsonObject jo = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				jo.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
			}
		}
		return jo;
	}

	static JsonObject error(String code, String message) {
		return obj("message", obj("error", obj("code", code, "message", message)));
	}

	/** One entry for the language (the Japanese text where it has none): {lang, key: text, ...}. */
	private static JsonArray texts(Map<String, String> texts, String lang, String... keys) {
		JsonArray ja = new JsonArray();
		String text = Sample.text(texts, lang);
		if (text != null) {
			JsonObject jo = obj("lang", lang);
			for (String key : keys) {
				jo.addProperty(key, text);
			}
			ja.add(jo);
		}
		return ja;
	}

	/** The place's point, or the centre of the floors under a node. */
	static double[] at(Sample.Item item) {
		if (item.at != null) {
			return item.at;
		}
		Envelope env = new Envelope();
		collect(item, env);
		return new double[] { env.centre().x, env.centre().y };
	}

	private static void collect(Sample.Item item, Envelope env) {
		if (item.shape != null) {
			env.expandToInclude(Chunks.shape(item).getEnvelopeInternal());
		}
		for (Sample.Item child : item.children) {
			collect(child, env);
		}
	}

	/** The zone a result stands in: a place's own, a complex's entry zone. */
	private static Sample.Item zone(Sample.Item item) {
		Sample.Item zone = item.up("zone");
		return zone != null ? zone : item.children.get(0).children.get(0);
	}

	private static int z(Sample.Item item) {
		Sample.Item zone = zone(item);
		return item.at != null ? item.z : (zone.entryZOrder != null ? zone.entryZOrder : zone.children.get(0).z);
	}

	/** The value of a filter parameter "exist:<value>", or null. */
	private static String exist(Map<String, String> q, String key) {
		String v = q.get(key);
		return v != null && v.startsWith("exist:") ? v.substring(6) : null;
	}

	private static boolean under(Sample.Item item, String type, String code) {
		Sample.Item node = item.up(type);
		return code == null || (node != null && code.equals(node.code));
	}

	private boolean matches(Sample.Item item, Map<String, String> q, String lang) {
		String query = q.get("query");
		Sample.Category c = fData.categories.get(item.dir);
		if (query != null) {
			String text = query.trim().toLowerCase(Locale.ROOT);
			String title = Sample.text(item.title, lang).toLowerCase(Locale.ROOT);
			String category = c == null ? "" : Sample.text(c.title, lang).toLowerCase(Locale.ROOT);
			if (!title.contains(text) && !category.contains(text)) {
				return false;
			}
		}
		String dir = exist(q, "stCategoryId");
		String type = exist(q, "stType");
		String z = exist(q, "stZOrder");
		String localNum = exist(q, "stLocalNum");
		boolean inLocal = localNum == null;
		for (Sample.Item node = item; node != null; node = node.parent) {
			inLocal |= localNum != null && localNum.equals(node.localNum);
		}
		return inLocal && (dir == null || dir.equals(item.dir)) && (type == null || type.equals(item.type))
				&& (z == null || Integer.parseInt(z) == z(item)) && under(item, "complex", exist(q, "stComplexId"))
				&& under(item, "building", exist(q, "stBuildingId")) && under(item, "zone", exist(q, "stZoneId"));
	}

	/** Metres on the ground per EPSG:3857 metre at the point: the cosine of its latitude. */
	static double groundScale(double[] point) {
		return Math.cos(Math.toRadians(GLHelper.cartesianToGeodetic(point, null)[1]));
	}

	/** Kilometres on the ground between two points in EPSG:3857 metres. */
	private static double distance(double[] a, double x, double y) {
		return Math.hypot(a[0] - x, a[1] - y) * groundScale(new double[] { x, y }) / 1000;
	}

	/** E: search places (local.*, localInside.*) or complexes (complex.*), with the ic=summary zone counts. */
	JsonElement search(Map<String, String> q) {
		String lang = q.get("langs");
		String sm = q.containsKey("sm") ? q.get("sm") : "local.basic";
		if (lang == null || q.get("caller") == null) {
			return error("1", "INVALID_PARAMETER");
		}
		List<Sample.Item> hits = new ArrayList<Sample.Item>();
		for (Sample.Item item : sm.startsWith("complex.") ? fData.complexes : fData.places) {
			if (matches(item, q, lang)) {
				hits.add(item);
			}
		}
		final boolean located = q.containsKey("mapX") && q.containsKey("mapY");
		final double x = located ? Double.parseDouble(q.get("mapX")) : 0;
		final double y = located ? Double.parseDouble(q.get("mapY")) : 0;
		if (located && q.containsKey("sort")) {
			hits.sort(Comparator.comparingDouble(item -> distance(at(item), x, y)));
		}
		if ("summary".equals(q.get("ic"))) {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (Sample.Item item : hits) {
				counts.merge(zone(item).code, 1, Integer::sum);
			}
			JsonArray zones = new JsonArray();
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				zones.add(obj("key", e.getKey(), "value", e.getValue()));
			}
			return obj("message", obj("result", obj("summary", obj("zoneIDList", zones))));
		}
		int display = q.containsKey("display") ? Integer.parseInt(q.get("display")) : 10;
		int start = q.containsKey("start") ? Integer.parseInt(q.get("start"))
				: q.containsKey("page") ? (Integer.parseInt(q.get("page")) - 1) * display + 1 : 1;
		if (start > 1 && start > hits.size()) {
			return error("2", "NO_RESULT");
		}
		JsonArray items = new JsonArray();
		for (int i = start - 1; i < Math.min(hits.size(), start - 1 + display); i++) {
			JsonObject jo = item(hits.get(i), lang);
			jo.addProperty("index", i);
			if (located) {
				double km = distance(at(hits.get(i)), x, y);
				jo.addProperty("distance", km);
				// At a walk of 1 m/s.
				jo.add("route", obj("dist", String.valueOf(Math.round(km * 1000)), "time", String.valueOf(Math.round(km * 1000))));
			}
			items.add(jo);
		}
		return obj("message", obj("type", "response", "service", "search", "version", "1.0", "result",
				obj("total", hits.size(), "start", start, "itemCount", items.size(), "termCount", 1, "query", q.get("query"),
						"itemList", items)));
	}

	private String images(List<String> names) {
		if (names == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			sb.append(sb.length() == 0 ? "" : ";").append(fImages).append(name);
		}
		return sb.toString();
	}

	/** The category codes of the places under a node, comma separated. */
	private String categoryCodes(Sample.Item node, Integer z) {
		Set<String> codes = new LinkedHashSet<String>();
		for (Sample.Item place : fData.places(node, z)) {
			codes.add(fData.categories.get(place.dir).code);
		}
		return String.join(",", codes);
	}

	private JsonObject item(Sample.Item item, String lang) {
		Sample.Item zone = zone(item);
		Sample.Item complex = item.up("complex");
		Sample.Item floor = zone.floor(z(item), false);
		Sample.Category c = fData.categories.get(item.dir);
		double[] at = at(item);
		String title = Sample.text(item.title, lang);
		JsonObject jo = obj("localNum", item.localNum, "language", lang, "mapId", item.localNum, "mapX", at[0],
				"mapY", at[1], "type", item.type, "cityId", item.up("city").code, "townId", item.up("town").code,
				"groupId", item.up("group").code, "complexId", complex.code, "buildingId", zone.parent.code,
				"zoneId", zone.code, "zone", Sample.text(zone.title, lang), "floor", Chunks.floorName(floor),
				"zOrder", floor.z, "searchObjTitle", Sample.text(complex.title, lang), "searchObjLocalNum",
				complex.localNum, "title", title, "displayTitle", title, "phone", item.phone,
				"isPhone", item.phone != null, "images", images(item.images), "hasDetailInfo", true);
		if (c == null) {
			jo.addProperty("categoryCodes", categoryCodes(item, null));
		} else {
			String category = Sample.text(c.title, lang);
			jo.addProperty("categoryTitle", c.dir + "^" + category);
			jo.addProperty("categoryPath", c.dir);
			jo.addProperty("categoryId", c.dir);
			jo.addProperty("categoryKeyword", category);
			jo.addProperty("categoryCodes", c.code);
		}
		JsonArray hours = new JsonArray();
		if (item.hours != null) {
			for (List<String> h : item.hours) {
				boolean closed = h.size() == 1;
				hours.add(obj("type", h.get(0), "openTime", closed ? null : h.get(1), "closeTime",
						closed ? null : h.get(2), "isClosed", closed, "desc", ""));
			}
			List<String> first = item.hours.get(0);
			jo.addProperty("bizhours", first.size() > 1 ? first.get(1) + " - " + first.get(2) : "");
		}
		jo.addProperty("isBizhours", hours.size() > 0);
		jo.add("bizhourInfo", obj("bizhourList", hours));
		jo.addProperty("isExit", EXIT.equals(item.dir));
		if (item.exit != null) {
			jo.addProperty("exitDirection", Sample.text(item.exit.direction, lang));
			if (item.exit.subway != null) {
				List<String> codes = new ArrayList<String>();
				List<String> titles = new ArrayList<String>();
				for (Sample.Subway s : item.exit.subway) {
					codes.add(s.code);
					titles.add(Sample.text(s.title, lang));
				}
				jo.addProperty("subwayRouteCode", String.join("|", codes));
				jo.addProperty("subwayTitle", String.join("|", titles));
			}
		}
		return jo;
	}

	/** F: the titles in the language starting with the keyword, of the complex's places or of every complex and place. */
	JsonElement autocomplete(Map<String, String> q) {
		String[] parts = q.containsKey("q") ? q.get("q").split("\u0011", -1) : new String[0];
		if (parts.length != 4) {
			return obj("query", new String[0], "items", new String[0]);
		}
		String lang = parts[0];
		String keyword = parts[3].toLowerCase(Locale.ROOT);
		Sample.Item complex = fData.byCode.get(parts[2]);
		List<Sample.Item> candidates = new ArrayList<Sample.Item>();
		if (complex == null) {
			candidates.addAll(fData.complexes);
		}
		candidates.addAll(fData.places(complex, null));
		Set<String> titles = new LinkedHashSet<String>();
		for (Sample.Item item : candidates) {
			String title = Sample.text(item.title, lang);
			if (!keyword.isEmpty() && title.toLowerCase(Locale.ROOT).startsWith(keyword)) {
				titles.add(title);
			}
		}
		List<List<String>> items = new ArrayList<List<String>>();
		for (String title : titles) {
			items.add(List.of(title));
		}
		return obj("query", List.of(parts[3]), "items", List.of(List.of(List.of(parts[3])), items));
	}

	private static JsonArray floorDescs(Sample.Item zone, Sample.Item floor, String lang) {
		String name = Sample.text(floor.title, lang);
		String display = Sample.text(zone.title, lang) + " " + name;
		return arrayOf(obj("lang", lang, "display_name", display, "full_name", display, "floor_name", name));
	}

	private static JsonArray arrayOf(JsonElement... elements) {
		JsonArray ja = new JsonArray();
		for (JsonElement e : elements) {
			ja.add(e);
		}
		return ja;
	}

	/** G: the detail of a place, or of a complex, building or zone, by local number. */
	JsonElement localDetail(Map<String, String> q) {
		String lang = q.get("langs");
		Sample.Item item = fData.byLocalNum.get(q.get("localNum"));
		if (lang == null || item == null) {
			return error("2", "NO_RESULT");
		}
		Sample.Item zone = zone(item);
		Sample.Item floor = zone.floor(z(item), false);
		double[] at = at(item);
		JsonObject jo = obj("local_num", Integer.parseInt(item.localNum), "map_id", Integer.parseInt(item.localNum),
				"country_id", fData.root.code, "city_id", item.up("city").code, "town_id", item.up("town").code,
				"group_id", item.up("group").code, "complex_id", item.up("complex").code, "zone_id", zone.code,
				"map_x", at[0], "map_y", at[1], "type", item.type, "floor", floor.label, "z_order",
				String.valueOf(floor.z), "has_detail_info", "1", "floor_descs", floorDescs(zone, floor, lang),
				"message", new JsonObject());
		Sample.Category c = fData.categories.get(item.dir);
		JsonArray dirs = new JsonArray();
		if (c != null) {
			String title = Sample.text(c.title, lang);
			dirs.add(obj("lang", lang, "dir_num", Integer.parseInt(c.dir), "category_code", c.code, "priority", 1,
					"min_map_level", 0, "max_map_level", 22, "title", title, "title_disp", title, "lpath", c.dir,
					"npath", title, "dir_order", 1));
		}
		jo.add("local_dirs", dirs);
		JsonArray infos = texts(item.title, lang, "title", "display_title");
		infos.get(0).getAsJsonObject().addProperty("addr1", Sample.text(item.addr, lang));
		infos.get(0).getAsJsonObject().addProperty("desc", Sample.text(item.desc, lang));
		jo.add("local_infos", infos);
		jo.add("local_urls", item.url == null ? new JsonArray() : arrayOf(obj("url", item.url, "url_order", 1)));
		jo.add("local_phones", item.phone == null ? new JsonArray()
				: arrayOf(obj("phone", item.phone, "titles", texts(item.title, lang, "title"))));
		JsonArray hours = new JsonArray();
		if (item.hours != null) {
			for (List<String> h : item.hours) {
				boolean closed = h.size() == 1;
				hours.add(obj("day", h.get(0), "start_time", closed ? null : h.get(1), "end_time",
						closed ? null : h.get(2), "day_off", closed ? "1" : null, "descs", new JsonArray(), "order",
						hours.size() + 1));
			}
		}
		jo.add("local_bizhours", hours);
		JsonArray images = new JsonArray();
		List<String> names = item.images != null ? item.images : item.image != null ? List.of(item.image) : List.of();
		for (String name : names) {
			images.add(obj("path", fImages + name, "img_order", images.size() + 1));
		}
		jo.add("local_images", images);
		if (item.exit != null) {
			JsonArray subways = new JsonArray();
			if (item.exit.subway != null) {
				for (Sample.Subway s : item.exit.subway) {
					subways.add(obj("route_code", s.code, "lang", lang, "title", Sample.text(s.title, lang)));
				}
			}
			jo.add("local_exit", obj("subway_infos", subways, "is_bus_stop", item.exit.bus != null, "is_taxi_stop",
					item.exit.taxi != null, "exit_directions", texts(item.exit.direction, lang, "display_direction")));
		}
		return jo;
	}

	/** H: the floors of each zone of a complex, top floor first, with the category codes found there. */
	JsonElement floorGuides(Map<String, String> q) {
		String lang = q.get("langs");
		Sample.Item complex = fData.byLocalNum.get(q.get("localNum"));
		JsonArray guides = new JsonArray();
		if (lang == null || complex == null || !"complex".equals(complex.type)) {
			return guides;
		}
		for (Sample.Item zone : complex.zones()) {
			JsonArray floors = new JsonArray();
			for (int i = zone.children.size() - 1; i >= 0; i--) {
				Sample.Item floor = zone.children.get(i);
				floors.add(obj("z_order", floor.z, "floor", floor.label, "floor_descs", floorDescs(zone, floor, lang),
						"category_codes", categoryCodes(zone, floor.z)));
			}
			guides.add(obj("zone_id", zone.code, "zone_image_path", zone.image == null ? null : fImages + zone.image,
					"zone_titles", texts(zone.title, lang, "title", "display_title"), "floor_infos", floors));
		}
		return guides;
	}

	/** I: the exits (a bus or taxi stop by its facility code) and the amenities on one floor of a zone. */
	JsonElement floorGuideDetail(Map<String, String> q) {
		String lang = q.get("langs");
		Sample.Item zone = fData.byCode.get(q.get("zoneID"));
		if (lang == null || zone == null || !"zone".equals(zone.type) || q.get("zorder") == null) {
			return error("2", "NO_RESULT");
		}
		JsonArray exits = new JsonArray();
		JsonArray amenities = new JsonArray();
		for (Sample.Item place : fData.places(zone, Integer.parseInt(q.get("zorder")))) {
			Sample.Category c = fData.categories.get(place.dir);
			if (place.exit != null) {
				JsonArray subways = new JsonArray();
				if (place.exit.subway != null) {
					for (Sample.Subway s : place.exit.subway) {
						subways.add(obj("route_code", s.code, "title", Sample.text(s.title, lang), "lnag", lang));
					}
				}
				exits.add(obj("titles", texts(place.title, lang, "title", "displayTitle"), "zone_id", zone.code,
						"direction_infos", texts(place.exit.direction, lang, "direction"), "subway_infos", subways,
						"bus_stop_info", place.exit.bus == null ? null : "99999998", "taxi_stop_info",
						place.exit.taxi == null ? null : "99999999", "local_num", Integer.parseInt(place.localNum), "z_order",
						place.z, "map_x", place.at[0], "map_y", place.at[1]));
			} else if ("amenity".equals(c.type)) {
				amenities.add(obj("zone_id", zone.code, "z_order", place.z, "titles",
						texts(place.title, lang, "title", "displayTitle"), "dir_num", Integer.parseInt(c.dir),
						"category_code", c.code));
			}
		}
		return obj("traffic_exit_infos", exits, "amenity_infos", amenities, "message", new JsonObject());
	}

	/**
	 * J: a category list. main, total and amenity are the categories so flagged; local is the shop
	 * categories found in the complex of localNum, quick every category found there (or anywhere).
	 */
	JsonElement categories(String list, Map<String, String> q) {
		String lang = q.get("langs");
		Sample.Item complex = q.containsKey("localNum") ? fData.byLocalNum.get(q.get("localNum")) : null;
		Set<String> found = new LinkedHashSet<String>();
		if (complex != null || "quick".equals(list)) {
			for (Sample.Item place : fData.places(complex, null)) {
				found.add(place.dir);
			}
		}
		JsonArray ja = new JsonArray();
		for (Sample.Category c : fData.categories.values()) {
			boolean in;
			if ("local".equals(list)) {
				in = "local".equals(c.type) && found.contains(c.dir);
			} else if ("quick".equals(list)) {
				in = found.contains(c.dir);
			} else {
				in = c.lists.contains(list);
			}
			if (in && lang != null) {
				ja.add(obj("dir_num", c.dir, "category_code", c.code, "title_infos",
						texts(c.title, lang, "title", "display_title")));
			}
		}
		return ja;
	}
}
