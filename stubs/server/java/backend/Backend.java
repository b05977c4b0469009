/*
 * Stand-in for the app's backend (stubs/server, not part of the app): one HTTP server on the JDK's
 * com.sun.net.httpserver, listening on 127.0.0.1 at the port of api.gpop.domain in
 * src/main/res/raw/application, at the paths that file names. It answers connection info,
 * metadata, NIPS status, chunk downloads, images, short URLs and static maps itself, and the place
 * services through Places, all from the sample data of stubs/server/data. Start it with
 * `java -cp <test class path> backend.Backend [project root]` (the README says how).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

public final class Backend {

	private static final String IMAGES = "/images/";

	private final Sample fData;
	private final Chunks fChunks;
	private final Properties fSettings;
	private final String fStamp;
	private final Map<String, Function<Request, Object>> fRoutes = new HashMap<String, Function<Request, Object>>();
	/** Short URL hashes to the long URLs they stand for. */
	private final Map<String, String> fShortUrls = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	/** One request: its parameters (query string and form body) and the host:port it was sent to. */
	static final class Request {
		final Map<String, String> q;
		final String host;
		final String path;

		Request(Map<String, String> q, String host, String path) {
			this.q = q;
			this.host = host;
			this.path = path;
		}
	}

	Backend(File root) throws IOException {
		File data = new File(root, "stubs/server/data");
		fData = new Sample(data);
		fChunks = new Chunks(fData);
		fSettings = settings(root);
		CRC32 crc = new CRC32();
		for (byte[] chunk : fChunks.chunks.values()) {
			crc.update(chunk);
		}
		fStamp = Long.toHexString(crc.getValue());

		String context = fSettings.getProperty("api.gpop.url.context");
		route("api.gpop.connectioninfo", null, this::connectionInfo);
		route("metadata.url", context, this::metadata);
		route("short.url", null, this::shortUrl);
		route("staticmap.url", null, this::staticMap);
		fRoutes.put(path(fSettings.getProperty("api.gpop.domain") + "/linemap/linemap/vesta.json"), this::vesta);
		fRoutes.put("/download", this::download);
		route("search.url", context, r -> places(r).search(r.q));
		route("autocomplete.url", context, r -> places(r).autocomplete(r.q));
		route("localdetail.url", context, r -> places(r).localDetail(r.q));
		route("floorguides.url", context, r -> places(r).floorGuides(r.q));
		route("floorguide.detail.url", context, r -> places(r).floorGuideDetail(r.q));
		for (String list : new String[] { "main", "total", "amenity", "local", "quick" }) {
			route("category." + list + ".url", context, r -> places(r).categories(list, r.q));
		}
	}

	static Properties settings(File root) throws IOException {
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(new File(root, "src/main/res/raw/application")),
				StandardCharsets.UTF_8)) {
			p.load(in);
		}
		return p;
	}

	private static String path(String url) {
		try {
			return new URL(url).getPath();
		} catch (IOException e) {
			throw new IllegalArgumentException(url, e);
		}
	}

	/** Serves the setting's URL; a gpop endpoint's URL is the domain, the context and the setting. */
	private void route(String key, String context, Function<Request, Object> endpoint) {
		String value = fSettings.getProperty(key);
		fRoutes.put(path(context == null ? value : fSettings.getProperty("api.gpop.domain") + context + value), endpoint);
	}

	private static String images(Request r) {
		return "http://" + r.host + IMAGES;
	}

	private Places places(Request r) {
		return new Places(fData, images(r));
	}

	/**
	 * Starts the server at the settings' port, unless a server of the same data already listens
	 * there; runs until the JVM ends. Another backend on the port (another build's tests) is waited
	 * for a minute.
	 */
	public static void start(File root) throws IOException {
		Backend backend = new Backend(root);
		String domain = backend.fSettings.getProperty("api.gpop.domain");
		HttpServer server = null;
		for (int wait = 0; server == null; wait++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(domain).getPort()), 0);
			} catch (BindException e) {
				String info = new String(new URL(backend.fSettings.getProperty("api.gpop.connectioninfo")).openStream()
						.readAllBytes(), StandardCharsets.UTF_8);
				if (info.contains("\"" + backend.fStamp + "\"")) {
					return;
				} else if (wait == 60) {
					throw e;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException interrupted) {
					throw new IOException(interrupted);
				}
			}
		}
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", backend::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "."));
		System.out.println("backend stand-in listening");
	}

	private static Map<String, String> parameters(String text, Map<String, String> into) {
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return into;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = parameters(ex.getRequestURI().getRawQuery(), new HashMap<String, String>());
			if ("POST".equals(ex.getRequestMethod())) {
				parameters(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
			}
			Request r = new Request(q, ex.getRequestHeaders().getFirst("Host"), path);
			Function<Request, Object> endpoint = fRoutes.get(path);
			Object answer;
			if (endpoint != null) {
				answer = endpoint.apply(r);
			} else if (path.startsWith(IMAGES)) {
				File file = new File(fData.dir, "images/" + new File(path).getName());
				answer = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			} else {
				answer = resolveShortUrl(path);
			}
			if (answer instanceof URI) {
				ex.getResponseHeaders().set("Location", answer.toString());
				ex.sendResponseHeaders(302, -1);
				return;
			}
			byte[] body;
			if (answer instanceof JsonElement) {
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			} else if (answer instanceof byte[]) {
				body = (byte[]) answer;
				boolean png = body.length > 4 && body[1] == 'P' && body[2] == 'N' && body[3] == 'G';
				ex.getResponseHeaders().set("Content-Type", png ? "image/png" : "application/octet-stream");
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** A: the API domain is where the request came. */
	private Object connectionInfo(Request r) {
		String url = "http://" + r.host;
		JsonObject apis = Places.obj("ssl", url, "url", url, "fallback", Places.obj("ssl", url, "url", url));
		return Places.obj("buildDate", fStamp, "connection", Places.obj("apis", apis), "optional", new JsonObject());
	}

	private String metaVersion() {
		return "1." + fStamp;
	}

	/** B: the region tree, the chunks with their hashes and sizes, the geofences; an error when metaVer is current. */
	private Object metadata(Request r) {
		if (r.q.get("caller") == null || !"392".equals(r.q.get("nationCode"))) {
			return Places.error("1", "INVALID_PARAMETER");
		}
		if (metaVersion().equals(r.q.get("metaVer"))) {
			return Places.error("0", "LATEST_VERSION");
		}
		byte[] res = fChunks.chunks.get(Chunks.RESOURCE);
		JsonArray resources = new JsonArray();
		resources.add(Places.obj("type", "resource", "name", Chunks.RESOURCE + ".chunk", "hash", Chunks.md5(res), "size", res.length));
		JsonArray data = new JsonArray();
		JsonArray fences = new JsonArray();
		for (Sample.Item group : fData.groups) {
			byte[] chunk = fChunks.chunks.get(group.code);
			data.add(Places.obj("type", "vector", "name", group.code + ".chunk", "hash", Chunks.md5(chunk), "size", chunk.length));
		}
		for (Sample.Item complex : fData.complexes) {
			if (complex.geofence != null) {
				fences.add(Places.obj("type", "Feature", "properties", Places.obj("clx_id", complex.code), "geometry", complex.geofence));
			}
		}
		JsonObject versions = Places.obj("metaVersion", metaVersion(), "dataVersion", fStamp, "resourceVersion", fStamp, "regionVersion", fStamp);
		JsonObject result = Places.obj("common", Places.obj("hosts", Places.obj("hostList", List.of(r.host)), "lastVersion", versions),
				"download", Places.obj("resource", Places.obj("itemList", resources), "data", Places.obj("itemList", data)),
				"regionList", node(fData.root, images(r)), "geofenceList", Places.obj("type", "FeatureCollection", "features", fences));
		return Places.obj("message", Places.obj("result", result));
	}

	private static final String[] LISTS = { "cityList", "townList", "groupList", "complexList", "buildingList", "zoneList" };

	private static JsonObject node(Sample.Item item, String images) {
		JsonArray titles = new JsonArray();
		for (Map.Entry<String, String> e : item.title.entrySet()) {
			titles.add(Places.obj("lang", e.getKey(), "title", e.getValue(), "fullTitle", e.getValue()));
		}
		JsonObject jo = Places.obj("type", item.type, "code", item.code, "localNum", item.localNum, "isSearchTarget",
				"complex".equals(item.type), "titleList", titles, "image", item.image == null ? null : images + item.image,
				"entryZOrder", item.entryZOrder == null ? null : item.entryZOrder.toString());
		if (item.hours != null && item.hours.get(0).size() > 1) {
			jo.add("bizhour", Places.obj("startTime", item.hours.get(0).get(1), "endTime", item.hours.get(0).get(2)));
		}
		int depth = List.of(Sample.TYPES).indexOf(item.type);
		if (depth < LISTS.length) {
			JsonArray children = new JsonArray();
			for (Sample.Item child : item.children) {
				children.add(node(child, images));
			}
			jo.add(LISTS[depth], children);
		}
		return jo;
	}

	/** C: a complex supports positioning where the radio map has points. */
	private Object vesta(Request r) {
		JsonArray status = new JsonArray();
		for (Sample.Item complex : fData.complexes) {
			status.add(Places.obj("clxId", complex.code, "use", fData.radio.containsKey(complex.code) ? 1 : 0));
		}
		return Places.obj("ips_status", status);
	}

	/** D: a chunk of the current version. */
	private Object download(Request r) {
		String name = r.q.get("name");
		boolean resource = "getRes".equals(r.q.get("request"));
		if (!"392".equals(r.q.get("code")) || !fStamp.equals(r.q.get("version")) || name == null || !name.endsWith(".chunk")) {
			return null;
		}
		String key = name.substring(0, name.length() - ".chunk".length());
		return resource == Chunks.RESOURCE.equals(key) ? fChunks.chunks.get(key) : null;
	}

	/** K: keeps the long URL under a hash that resolves back to it. */
	private Object shortUrl(Request r) {
		String url = r.q.get("url");
		if (url == null) {
			return Places.obj("status", Places.obj("code", 400, "text", "url is missing"));
		}
		String hash = Long.toString(url.hashCode() & 0xffffffffL, 36);
		fShortUrls.put(hash, url);
		String shortUrl = "http://" + r.host + r.path + "/" + hash;
		return Places.obj("status", Places.obj("code", 200, "text", "ok"),
				"data", Places.obj("long_url", url, "short_url", shortUrl, "hash", hash));
	}

	private Object resolveShortUrl(String path) {
		String base = path(fSettings.getProperty("short.url")) + "/";
		String url = path.startsWith(base) ? fShortUrls.get(path.substring(base.length())) : null;
		return url == null ? null : URI.create(url);
	}

	/**
	 * M: a PNG of w×h with the route paths of deco drawn in their colours, framing the route, over
	 * the floors of the asked level (the overlayer g_ol_id_bg_gNNN, a z-order within the complex)
	 * of the complex the route is in.
	 */
	private Object staticMap(Request r) {
		try {
			int w = Integer.parseInt(r.q.get("w"));
			int h = Integer.parseInt(r.q.get("h"));
			String layer = r.q.get("overlayers").split(",")[0];
			int level = Integer.parseInt(layer.substring(layer.lastIndexOf("_g") + 2));
			List<Path2D> routes = new ArrayList<Path2D>();
			List<Color> colours = new ArrayList<Color>();
			Envelope frame = new Envelope();
			paths(JsonParser.parseString(r.q.get("deco")), routes, colours, frame);
			if (frame.isNull() && r.q.get("center") != null) {
				String[] c = r.q.get("center").split(",");
				frame.expandToInclude(Double.parseDouble(c[0]), Double.parseDouble(c[1]));
			}
			frame.expandBy(Math.max(20, Math.max(frame.getWidth(), frame.getHeight()) * 0.2));
			double scale = Math.min(w / frame.getWidth(), h / frame.getHeight());
			AffineTransform toImage = new AffineTransform(scale, 0, 0, -scale, w / 2.0 - frame.centre().x * scale,
					h / 2.0 + frame.centre().y * scale);

			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0xEAEAEA));
			g.fillRect(0, 0, w, h);
			Point focus = new GeometryFactory().createPoint(frame.centre());
			for (Sample.Item complex : fData.complexes) {
				if (!inComplex(complex, focus)) {
					continue;
				}
				for (Sample.Item zone : complex.zones()) {
					Sample.Item floor = zone.floor(level, false);
					if (floor != null) {
						Path2D shape = new Path2D.Double();
						Coordinate[] cs = Chunks.shape(floor).getCoordinates();
						for (int i = 0; i < cs.length; i++) {
							lineTo(shape, i == 0, cs[i].x, cs[i].y);
						}
						Shape s = toImage.createTransformedShape(shape);
						g.setColor(new Color(0xF9F5ED));
						g.fill(s);
						g.setColor(new Color(0x999999));
						g.draw(s);
					}
				}
			}
			g.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			for (int i = 0; i < routes.size(); i++) {
				g.setColor(colours.get(i));
				g.draw(toImage.createTransformedShape(routes.get(i)));
			}
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static boolean inComplex(Sample.Item complex, Point point) {
		for (Sample.Item zone : complex.zones()) {
			for (Sample.Item floor : zone.children) {
				if (Chunks.shape(floor).intersects(point)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void lineTo(Path2D path, boolean first, double x, double y) {
		if (first) {
			path.moveTo(x, y);
		} else {
			path.lineTo(x, y);
		}
	}

	/** Every "path" array of {x, y} points in the JSON becomes a line, in the colour beside it (RRGGBB). */
	private static void paths(JsonElement je, List<Path2D> routes, List<Color> colours, Envelope frame) {
		if (je.isJsonArray()) {
			for (JsonElement e : je.getAsJsonArray()) {
				paths(e, routes, colours, frame);
			}
		} else if (je.isJsonObject()) {
			JsonObject jo = je.getAsJsonObject();
			if (jo.has("path") && jo.get("path").isJsonArray()) {
				Path2D line = new Path2D.Double();
				JsonArray points = jo.getAsJsonArray("path");
				for (int i = 0; i < points.size(); i++) {
					JsonObject p = points.get(i).getAsJsonObject();
					double x = p.get("x").getAsDouble();
					double y = p.get("y").getAsDouble();
					lineTo(line, i == 0, x, y);
					frame.expandToInclude(x, y);
				}
				String colour = jo.has("color") ? jo.get("color").getAsString() : null;
				routes.add(line);
				colours.add(new Color(colour == null || colour.isEmpty() ? 0x4188F0 : Integer.parseInt(colour, 16)));
			}
			for (Map.Entry<String, JsonElement> e : jo.entrySet()) {
				if (!"path".equals(e.getKey())) {
					paths(e.getValue(), routes, colours, frame);
				}
			}
		}
	}
}
