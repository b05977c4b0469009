/*
 * Stand-in for the data of the native routing and positioning libraries (stubs/native, not part of
 * the app): the files of a group's nbp/ directory, which the backend stand-in writes into each
 * group chunk and RouteEngine and NipsEngine read. nbp/route holds the route network of each
 * complex ("clx") as the byte records that emmet.model Clx, Link, Node and Poi parse, and the
 * names of the complexes, buildings and zones; nbp/radio holds the Wi-Fi radio map.
 */
package engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Nbp {

	/** The languages of the names, in the order of the route library's language codes. */
	public static final String[] LANGUAGES = { "ko-KR", "ja-JP", "en-US", "zh-CN", "zh-TW" };

	/** One complex's network: its Clx record, its link and node records, and its POI records per language. */
	public static final class Network {
		public String clxId;
		public byte[] clx;
		public final List<byte[]> links = new ArrayList<byte[]>();
		public final List<byte[]> nodes = new ArrayList<byte[]>();
		public final List<byte[][]> pois = new ArrayList<byte[][]>();
	}

	/** A point of the radio map: where it is and the level (dBm) of each access point heard there. */
	public static final class RadioPoint {
		public double x, y;
		public String clxId, zoneId;
		public int cZOrder, gZOrder;
		public final Map<String, Integer> levels = new LinkedHashMap<String, Integer>();
	}

	public String groupId;
	public final List<Network> networks = new ArrayList<Network>();
	/** Complex, building and zone ids to their names, by language. */
	public final Map<String, String[]> names = new LinkedHashMap<String, String[]>();
	public final List<RadioPoint> radio = new ArrayList<RadioPoint>();

	public void writeRoute(OutputStream os) throws IOException {
		DataOutputStream out = new DataOutputStream(os);
		out.writeUTF(groupId);
		out.writeInt(names.size());
		for (Map.Entry<String, String[]> e : names.entrySet()) {
			out.writeUTF(e.getKey());
			for (String name : e.getValue()) {
				out.writeUTF(name);
			}
		}
		out.writeInt(networks.size());
		for (Network n : networks) {
			out.writeUTF(n.clxId);
			write(out, n.clx);
			out.writeInt(n.links.size());
			for (byte[] link : n.links) {
				write(out, link);
			}
			out.writeInt(n.nodes.size());
			for (byte[] node : n.nodes) {
				write(out, node);
			}
			out.writeInt(n.pois.size());
			for (byte[][] poi : n.pois) {
				for (byte[] record : poi) {
					write(out, record);
				}
			}
		}
		out.flush();
	}

	public void writeRadio(OutputStream os) throws IOException {
		DataOutputStream out = new DataOutputStream(os);
		out.writeUTF(groupId);
		out.writeInt(radio.size());
		for (RadioPoint p : radio) {
			out.writeDouble(p.x);
			out.writeDouble(p.y);
			out.writeUTF(p.clxId);
			out.writeUTF(p.zoneId);
			out.writeInt(p.cZOrder);
			out.writeInt(p.gZOrder);
			out.writeInt(p.levels.size());
			for (Map.Entry<String, Integer> e : p.levels.entrySet()) {
				out.writeUTF(e.getKey());
				out.writeInt(e.getValue());
			}
		}
		out.flush();
	}

	private static void write(DataOutputStream out, byte[] record) throws IOException {
		out.writeInt(record.length);
		out.write(record);
	}

	private static byte[] read(DataInputStream in) throws IOException {
		byte[] record = new byte[in.readInt()];
		in.readFully(record);
		return record;
	}

	/** The route network of an nbp/ directory. */
	public static Nbp readRoute(File dir) throws IOException {
		Nbp nbp = new Nbp();
		try (InputStream is = new FileInputStream(new File(dir, "route"))) {
			DataInputStream in = new DataInputStream(is);
			nbp.groupId = in.readUTF();
			for (int i = in.readInt(); i > 0; i--) {
				String id = in.readUTF();
				String[] names = new String[LANGUAGES.length];
				for (int l = 0; l < names.length; l++) {
					names[l] = in.readUTF();
				}
				nbp.names.put(id, names);
			}
			for (int i = in.readInt(); i > 0; i--) {
				Network n = new Network();
				n.clxId = in.readUTF();
				n.clx = read(in);
				for (int j = in.readInt(); j > 0; j--) {
					n.links.add(read(in));
				}
				for (int j = in.readInt(); j > 0; j--) {
					n.nodes.add(read(in));
				}
				for (int j = in.readInt(); j > 0; j--) {
					byte[][] poi = new byte[LANGUAGES.length][];
					for (int l = 0; l < poi.length; l++) {
						poi[l] = read(in);
					}
					n.pois.add(poi);
				}
				nbp.networks.add(n);
			}
		}
		return nbp;
	}

	/** The radio map of an nbp/ directory. */
	public static Nbp readRadio(File dir) throws IOException {
		Nbp nbp = new Nbp();
		try (InputStream is = new FileInputStream(new File(dir, "radio"))) {
			DataInputStream in = new DataInputStream(is);
			nbp.groupId = in.readUTF();
			for (int i = in.readInt(); i > 0; i--) {
				RadioPoint p = new RadioPoint();
				p.x = in.readDouble();
				p.y = in.readDouble();
				p.clxId = in.readUTF();
				p.zoneId = in.readUTF();
				p.cZOrder = in.readInt();
				p.gZOrder = in.readInt();
				for (int j = in.readInt(); j > 0; j--) {
					p.levels.put(in.readUTF(), in.readInt());
				}
				nbp.radio.add(p);
			}
		}
		return nbp;
	}
}
