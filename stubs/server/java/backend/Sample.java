/*
 * Stand-in for the backend's data store (stubs/server, not part of the app): the sample data of
 * stubs/server/data in plain text (regions.json, categories.json, places.json, network.json,
 * radiomap.json, images/), loaded once
 * and indexed for the endpoints.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Sample {

	/** The levels of the region tree, by depth; a place has the type of its category. */
	static final String[] TYPES = { "country", "city", "town", "group", "complex", "building", "zone", "floor" };

	/** A node of the region tree, a floor of a zone, or a place. */
	static final class Item {
		String code, localNum, image, phone, url, label, zone, dir, shape;
		Integer entryZOrder;
		/** A floor's or place's z-order within its complex; a floor's z-order within the group. */
		int z, gz;
		double[] at;
		Map<String, String> title, addr, desc;
		List<List<String>> hours;
		List<String> images;
		JsonObject geofence;
		Exit exit;
		@SerializedName("in")
		List<Item> children = new ArrayList<Item>();
		transient String type;
		transient Item parent;

		/** This item or the ancestor of the given type. */
		Item up(String type) {
			Item item = this;
			while (item != null && !type.equals(item.type)) {
				item = item.parent;
			}
			return item;
		}

		/** The zones under this node, in order. */
		List<Item> zones() {
			List<Item> zones = new ArrayList<Item>();
			for (Item child : children) {
				if ("zone".equals(child.type)) {
					zones.add(child);
				} else {
					zones.addAll(child.zones());
				}
			}
			return zones;
		}

		/** The floor of this zone at the z-order within the complex, or within the group. */
		Item floor(int z, boolean group) {
			for (Item floor : children) {
				if ((group ? floor.gz : floor.z) == z) {
					return floor;
				}
			}
			return null;
		}
	}

	static final class Exit {
		Map<String, String> direction, bus, taxi;
		List<Subway> subway;
	}

	static final class Subway {
		String code;
		Map<String, String> title;
	}

	/** A complex's corridors: nodes by name ([x, y, z-order in the complex]) and links between two names. */
	static final class Corridors {
		Map<String, double[]> nodes;
		List<List<String>> links;
	}

	/** A point of the radio map and the level (dBm) of each access point heard there. */
	static final class Radio {
		double[] at;
		int z;
		Map<String, Integer> aps;
	}

	static final class Category {
		String dir, code, type;
		List<String> lists;
		Map<String, String> title;
	}

	final File dir;
	final Item root;
	final List<Item> places;
	final Map<String, Corridors> corridors;
	final Map<String, List<Radio>> radio;
	final Map<String, Category> categories = new LinkedHashMap<String, Category>();
	final Map<String, Item> byCode = new HashMap<String, Item>();
	final Map<String, Item> byLocalNum = new HashMap<String, Item>();
	final List<Item> complexes = new ArrayList<Item>();
	final List<Item> groups = new ArrayList<Item>();

	Sample(File dir) throws IOException {
		this.dir = dir;
		root = read("regions.json", Item.class);
		index(root, null, 0);
		List<Category> list = read("categories.json", new TypeToken<List<Category>>() {}.getType());
		for (Category c : list) {
			categories.put(c.dir, c);
		}
		places = read("places.json", new TypeToken<List<Item>>() {}.getType());
		for (Item place : places) {
			place.parent = byCode.get(place.zone);
			place.type = categories.get(place.dir).type;
			byLocalNum.put(place.localNum, place);
		}
		corridors = read("network.json", new TypeToken<Map<String, Corridors>>() {}.getType());
		radio = read("radiomap.json", new TypeToken<Map<String, List<Radio>>>() {}.getType());
	}

	private <T> T read(String name, Type type) throws IOException {
		String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
		return new Gson().fromJson(text, type);
	}

	private void index(Item item, Item parent, int depth) {
		item.parent = parent;
		item.type = TYPES[depth];
		if (item.code != null) {
			byCode.put(item.code, item);
		}
		if (item.localNum != null) {
			byLocalNum.put(item.localNum, item);
		}
		if (depth == 3) {
			groups.add(item);
		} else if (depth == 4) {
			complexes.add(item);
		}
		for (Item child : item.children) {
			index(child, item, depth + 1);
		}
	}

	/** The text in the language, else the Japanese one. */
	static String text(Map<String, String> texts, String lang) {
		if (texts == null) {
			return null;
		}
		String text = texts.get(lang);
		return text != null ? text : texts.get("ja-JP");
	}

	/** The places of a zone, or of every zone when zone is null, on one floor or on all when z is null. */
	List<Item> places(Item under, Integer z) {
		List<Item> list = new ArrayList<Item>();
		for (Item place : places) {
			if ((under == null || place.up(under.type) == under) && (z == null || place.z == z)) {
				list.add(place);
			}
		}
		return list;
	}
}
