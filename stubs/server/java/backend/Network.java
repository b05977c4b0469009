/*
 * Stand-in for the backend's routing data builder (stubs/server, not part of the app): the nbp/
 * files of a group chunk (engine.Nbp), which the native routing and positioning stand-ins read.
 * Each complex is one network ("clx"): the corridor nodes and links of network.json, a node for
 * each place, joined to the nearest corridor node of its floor, and a link between the stairs,
 * lifts and escalators that stand at one point on adjacent floors. Its records are written in the
 * byte layouts emmet.model Clx, Link, Node and Poi parse (little-endian, coordinates in
 * EPSG:3857 centimetres, lengths in centimetres on the ground). The radio map comes from
 * radiomap.json.
 */
package backend;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import engine.Nbp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class Network {

	/** Node types of emmet.model.type.NodeType by category: stairs, lift, escalator, exit (door). */
	private static final Map<String, Integer> NODE_TYPES = Map.of("971", 1, "972", 2, "973", 3, "970", 4);
	/** The length on the ground (cm) of a move between floors, by node type: stairs, lift, escalator. */
	private static final int[] FLOOR_MOVES = { 0, 800, 300, 1200 };

	private static final class N {
		double x, y;
		int cz, type, poi = -1;
		Sample.Item zone, floor, place;
		final List<int[]> links = new ArrayList<int[]>();
	}

	private static final class L {
		int start, end, length, type;
	}

	private final Sample fData;

	Network(Sample data) {
		fData = data;
	}

	/** nbp/route and nbp/radio of a group. */
	Map<String, byte[]> files(Sample.Item group) throws IOException {
		Nbp nbp = new Nbp();
		nbp.groupId = group.code;
		List<List<N>> nodes = new ArrayList<List<N>>();
		List<List<L>> links = new ArrayList<List<L>>();
		for (Sample.Item complex : group.children) {
			names(nbp, complex);
			List<N> n = new ArrayList<N>();
			List<L> l = new ArrayList<L>();
			build(complex, n, l);
			nodes.add(n);
			links.add(l);
		}
		// A node lists the links at every node of the group at the same point and level.
		Map<String, List<int[]>> joins = new HashMap<String, List<int[]>>();
		for (int c = 0; c < links.size(); c++) {
			for (int i = 0; i < links.get(c).size(); i++) {
				for (int end : new int[] { links.get(c).get(i).start, links.get(c).get(i).end }) {
					joins.computeIfAbsent(key(nodes.get(c).get(end)), k -> new ArrayList<int[]>()).add(new int[] { c, i });
				}
			}
		}
		double scale = Places.groundScale(Places.at(group));
		for (int c = 0; c < nodes.size(); c++) {
			Sample.Item complex = group.children.get(c);
			List<Integer> zs = new ArrayList<Integer>(floors(complex));
			Nbp.Network net = new Nbp.Network();
			net.clxId = complex.code;
			for (int i = 0; i < links.get(c).size(); i++) {
				net.links.add(link(i, links.get(c).get(i), nodes.get(c), zs, scale));
			}
			double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
			for (int i = 0; i < nodes.get(c).size(); i++) {
				N n = nodes.get(c).get(i);
				net.nodes.add(node(i, n, joins.get(key(n)), zs));
				box = new double[] { Math.min(box[0], n.x), Math.min(box[1], n.y), Math.max(box[2], n.x), Math.max(box[3], n.y) };
				if (n.place != null) {
					byte[][] poi = new byte[Nbp.LANGUAGES.length][];
					for (int lang = 0; lang < poi.length; lang++) {
						poi[lang] = poi(n, Nbp.LANGUAGES[lang]);
					}
					net.pois.add(poi);
				}
			}
			net.clx = clx(complex.code, links.get(c).size(), nodes.get(c).size(), net.pois.size(), scale, complex, zs, box);
			nbp.networks.add(net);
			radio(nbp, complex);
		}
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		ByteArrayOutputStream route = new ByteArrayOutputStream();
		nbp.writeRoute(route);
		files.put("nbp/route", route.toByteArray());
		ByteArrayOutputStream radio = new ByteArrayOutputStream();
		nbp.writeRadio(radio);
		files.put("nbp/radio", radio.toByteArray());
		return files;
	}

	private static String key(N n) {
		return Math.round(n.x * 100) + "," + Math.round(n.y * 100) + "," + n.floor.gz;
	}

	/** The names of the complex, its buildings and zones: Japanese for Japanese, English for the other languages. */
	private static void names(Nbp nbp, Sample.Item item) {
		String[] names = new String[Nbp.LANGUAGES.length];
		for (int lang = 0; lang < names.length; lang++) {
			names[lang] = Sample.text(item.title, "ja-JP".equals(Nbp.LANGUAGES[lang]) ? "ja-JP" : "en-US");
		}
		nbp.names.put(item.code, names);
		if (!"zone".equals(item.type)) {
			for (Sample.Item child : item.children) {
				names(nbp, child);
			}
		}
	}

	/** The complex's z-orders, lowest first. */
	private static TreeSet<Integer> floors(Sample.Item complex) {
		TreeSet<Integer> zs = new TreeSet<Integer>();
		for (Sample.Item zone : complex.zones()) {
			for (Sample.Item floor : zone.children) {
				zs.add(floor.z);
			}
		}
		return zs;
	}

	/** The zone of the complex whose floor at cz holds the point. */
	private static N locate(Sample.Item complex, double x, double y, int cz) {
		Point p = new GeometryFactory().createPoint(new Coordinate(x, y));
		for (Sample.Item zone : complex.zones()) {
			Sample.Item floor = zone.floor(cz, false);
			if (floor != null && Chunks.shape(floor).covers(p)) {
				N n = new N();
				n.x = x;
				n.y = y;
				n.cz = cz;
				n.zone = zone;
				n.floor = floor;
				return n;
			}
		}
		throw new IllegalArgumentException("no floor of " + complex.code + " at " + x + "," + y + "," + cz);
	}

	private void build(Sample.Item complex, List<N> nodes, List<L> links) {
		Sample.Corridors data = fData.corridors.get(complex.code);
		Map<String, Integer> ids = new HashMap<String, Integer>();
		for (Map.Entry<String, double[]> e : data.nodes.entrySet()) {
			double[] v = e.getValue();
			ids.put(e.getKey(), nodes.size());
			nodes.add(locate(complex, v[0], v[1], (int) v[2]));
		}
		for (List<String> pair : data.links) {
			links.add(link(ids.get(pair.get(0)), ids.get(pair.get(1)), 0));
		}
		int corridors = nodes.size();
		for (Sample.Item place : fData.places(complex, null)) {
			N n = locate(complex, place.at[0], place.at[1], place.z);
			n.place = place;
			n.poi = nodes.size() - corridors;
			n.type = NODE_TYPES.getOrDefault(place.dir, 0);
			int nearest = -1;
			for (int i = 0; i < corridors; i++) {
				if (nodes.get(i).cz == n.cz && (nearest < 0 || distance(nodes.get(i), n) < distance(nodes.get(nearest), n))) {
					nearest = i;
				}
			}
			links.add(link(nearest, nodes.size(), 0));
			for (int i = corridors; i < nodes.size(); i++) {
				N other = nodes.get(i);
				if (n.type >= 1 && n.type <= 3 && n.type == other.type && distance(n, other) == 0 && Math.abs(n.cz - other.cz) == 1) {
					links.add(link(i, nodes.size(), n.type));
				}
			}
			nodes.add(n);
		}
	}

	private static double distance(N a, N b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	private static L link(int start, int end, int type) {
		L l = new L();
		l.start = start;
		l.end = end;
		l.type = type;
		return l;
	}

	private static ByteBuffer buffer() {
		return ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] bytes(ByteBuffer b) {
		return Arrays.copyOf(b.array(), b.position());
	}

	private static int cm(double metres) {
		return (int) Math.round(metres * 100);
	}

	/** The building and zone numbers, the last two pairs of digits of the zone id. */
	private static int[] zoneNumbers(N n) {
		String id = n.zone.code;
		return new int[] { Integer.parseInt(id.substring(id.length() - 4, id.length() - 2)),
				Integer.parseInt(id.substring(id.length() - 2)) };
	}

	private static byte[] link(int id, L l, List<N> nodes, List<Integer> zs, double scale) {
		N a = nodes.get(l.start);
		N b = nodes.get(l.end);
		int length = l.type == 0 ? (int) Math.round(distance(a, b) * scale * 100) : FLOOR_MOVES[l.type];
		int[] zone = zoneNumbers(a);
		ByteBuffer buf = buffer().putInt(id).putInt(l.start).putInt(l.end).putShort((short) length).putShort((short) 1)
				.putShort((short) 2).putInt(cm(a.x)).putInt(cm(a.y)).putInt(cm(b.x)).putInt(cm(b.y));
		buf.put((byte) a.cz).put((byte) zs.indexOf(a.cz)).put((byte) a.cz).put((byte) zone[0]).put((byte) zone[1])
				.put((byte) 0).put((byte) a.floor.gz).put((byte) 0).put((byte) l.type);
		return bytes(buf);
	}

	private static byte[] node(int id, N n, List<int[]> joins, List<Integer> zs) {
		ByteBuffer buf = buffer().putInt(id).putInt(cm(n.x)).putInt(cm(n.y)).putShort((short) joins.size());
		for (int[] join : joins) {
			buf.putInt(join[0]).putInt(join[1]);
		}
		int[] zone = zoneNumbers(n);
		buf.put((byte) n.type).put((byte) n.cz).putInt(n.poi < 0 ? 0xFFF : n.poi).put((byte) 0)
				.put((byte) zs.indexOf(n.cz)).put((byte) n.cz).put((byte) zone[0]).put((byte) zone[1])
				.put((byte) n.floor.gz).putInt(n.place == null ? -1 : Integer.parseInt(n.place.localNum));
		return bytes(buf);
	}

	private byte[] poi(N n, String lang) {
		byte[] name = Sample.text(n.place.title, "ja-JP".equals(lang) ? lang : "en-US").getBytes(StandardCharsets.UTF_8);
		byte[] category = fData.categories.get(n.place.dir).code.getBytes(StandardCharsets.UTF_8);
		return bytes(buffer().put((byte) n.type).putInt(cm(n.x)).putInt(cm(n.y)).putInt(Integer.parseInt(n.place.localNum))
				.put((byte) name.length).put(name).put((byte) category.length).put(category));
	}

	/** The floors are "full!$&display" pairs joined by "&$!"; the corners are the network's, in cm. */
	private static byte[] clx(String id, int links, int nodes, int pois, double scale, Sample.Item complex,
			List<Integer> zs, double[] box) {
		StringBuilder floors = new StringBuilder();
		for (int z : zs) {
			Sample.Item named = null;
			for (Sample.Item zone : complex.zones()) {
				Sample.Item floor = zone.floor(z, false);
				named = floor != null ? floor : named;
			}
			// The app shows the display name with an "F" after it.
			floors.append(floors.length() == 0 ? "" : "&$!").append(Chunks.floorName(named)).append("!$&").append(named.label);
		}
		byte[] idBytes = id.getBytes(StandardCharsets.US_ASCII);
		byte[] floorBytes = floors.toString().getBytes(StandardCharsets.UTF_8);
		return bytes(buffer().put((byte) idBytes.length).put(idBytes).putInt(links).putInt(nodes).putInt(pois)
				.putDouble(scale).putDouble(scale).putInt(floorBytes.length).put(floorBytes).putInt(cm(box[0]))
				.putInt(cm(box[3])).putInt(cm(box[2])).putInt(cm(box[1])));
	}

	private void radio(Nbp nbp, Sample.Item complex) {
		for (Sample.Radio r : fData.radio.getOrDefault(complex.code, List.of())) {
			N at = locate(complex, r.at[0], r.at[1], r.z);
			Nbp.RadioPoint p = new Nbp.RadioPoint();
			p.x = r.at[0];
			p.y = r.at[1];
			p.clxId = complex.code;
			p.zoneId = at.zone.code;
			p.cZOrder = r.z;
			p.gZOrder = at.floor.gz;
			p.levels.putAll(r.aps);
			nbp.radio.add(p);
		}
	}
}
