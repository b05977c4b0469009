/*
 * Stand-in for the native routing library libemmet_route (stubs/native, not part of the app): the
 * JNI functions of stubs/native/emmet_route.c forward each native method of
 * com.selvomex.gistech.android.emmet.Route to the static method of the same name here. It serves
 * the records of the group's nbp/route and finds shortest paths over that network: nodes at the
 * same point and level are one place, so the networks of two complexes join where they meet.
 */
package engine;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvomex.gistech.android.emmet.model.Link;
import com.selvomex.gistech.android.emmet.model.Node;
import com.selvomex.gistech.android.emmet.model.Poi;
import com.selvomex.gistech.android.emmet.model.type.NodeType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public final class RouteEngine {

	/** Route types of the route JSON: by lift, escalator, stairs; the recommended one has none. */
	private static final NodeType[] MODES = { NodeType.kInElevatorNode, NodeType.kInEscalatorNode, NodeType.kInStairNode };
	/** Waiting for a lift counts as 30 m of walking. */
	private static final int LIFT_WAIT = 3000;

	/** A link as a step between two places, with the clx and node ids of its two ends. */
	private static final class Step {
		int clx, link, from, to, fromNode, toNode, cost;
		NodeType mode;
	}

	private static Nbp sNbp;
	private static String sGroupId;
	private static List<Step> sSteps;
	/** The place (index) of each node, by clx. */
	private static int[][] sPlaces;
	private static int sPlaceCount;

	private RouteEngine() {
	}

	public static synchronized boolean init(String dataPath) {
		try {
			sNbp = Nbp.readRoute(new File(dataPath));
		} catch (IOException e) {
			sNbp = null;
			return false;
		}
		Map<String, Integer> places = new HashMap<String, Integer>();
		sPlaces = new int[sNbp.networks.size()][];
		List<Node[]> nodes = new ArrayList<Node[]>();
		for (int c = 0; c < sPlaces.length; c++) {
			List<byte[]> records = sNbp.networks.get(c).nodes;
			Node[] parsed = new Node[records.size()];
			sPlaces[c] = new int[parsed.length];
			for (int n = 0; n < parsed.length; n++) {
				parsed[n] = Node.parse(records.get(n));
				String key = parsed[n].getX() + "," + parsed[n].getY() + "," + parsed[n].getgZOrder();
				Integer place = places.get(key);
				if (place == null) {
					place = places.size();
					places.put(key, place);
				}
				sPlaces[c][n] = place;
			}
			nodes.add(parsed);
		}
		sPlaceCount = places.size();
		sSteps = new ArrayList<Step>();
		for (int c = 0; c < sPlaces.length; c++) {
			List<byte[]> records = sNbp.networks.get(c).links;
			for (int l = 0; l < records.size(); l++) {
				Link link = Link.parse(records.get(l));
				Node a = nodes.get(c)[link.getIdNodeStart()];
				Node b = nodes.get(c)[link.getIdNodeEnd()];
				NodeType mode = a.getCzOrder() == b.getCzOrder() ? null : a.getType();
				int cost = link.getLength() + (mode == NodeType.kInElevatorNode ? LIFT_WAIT : 0);
				sSteps.add(step(c, l, link.getIdNodeStart(), link.getIdNodeEnd(), cost, mode));
				sSteps.add(step(c, l, link.getIdNodeEnd(), link.getIdNodeStart(), cost, mode));
			}
		}
		sGroupId = null;
		return true;
	}

	private static Step step(int clx, int link, int fromNode, int toNode, int cost, NodeType mode) {
		Step s = new Step();
		s.clx = clx;
		s.link = link;
		s.fromNode = fromNode;
		s.toNode = toNode;
		s.from = sPlaces[clx][fromNode];
		s.to = sPlaces[clx][toNode];
		s.cost = cost;
		s.mode = mode;
		return s;
	}

	public static synchronized void fin() {
		sNbp = null;
		sSteps = null;
		sGroupId = null;
	}

	public static synchronized boolean setMapGroup(String clxId) {
		boolean ok = sNbp != null && sNbp.groupId.equals(clxId);
		sGroupId = ok ? clxId : null;
		return ok;
	}

	private static Nbp.Network network(int clxIndex) {
		return sNbp == null || sGroupId == null || clxIndex < 0 || clxIndex >= sNbp.networks.size() ? null
				: sNbp.networks.get(clxIndex);
	}

	private static byte[] record(List<byte[]> records, int id) {
		return id < 0 || id >= records.size() ? null : records.get(id);
	}

	public static synchronized byte[] readClx(int clxIndex) {
		Nbp.Network n = network(clxIndex);
		return n == null ? null : n.clx;
	}

	public static synchronized byte[] readLink(int clxIndex, int linkId) {
		Nbp.Network n = network(clxIndex);
		return n == null ? null : record(n.links, linkId);
	}

	public static synchronized byte[] readNode(int clxIndex, int nodeId) {
		Nbp.Network n = network(clxIndex);
		return n == null ? null : record(n.nodes, nodeId);
	}

	/** The POI record in the language of the code (0 Korean, 1 Japanese, 2 English, 3 and 4 Chinese). */
	public static synchronized byte[] readPoi(int clxIndex, int poiId, int language) {
		Nbp.Network n = network(clxIndex);
		if (n == null || poiId < 0 || poiId >= n.pois.size()) {
			return null;
		}
		return n.pois.get(poiId)[language >= 0 && language < Nbp.LANGUAGES.length ? language : 2];
	}

	public static synchronized int getClxIndex(String clxId) {
		for (int c = 0; sGroupId != null && c < sNbp.networks.size(); c++) {
			if (sNbp.networks.get(c).clxId.equals(clxId)) {
				return c;
			}
		}
		return -1;
	}

	public static synchronized String getClxId(int clxIndex) {
		Nbp.Network n = network(clxIndex);
		return n == null ? null : n.clxId;
	}

	/** The name of a complex, building or zone (type 0, 1, 2) in the language of the code. */
	public static synchronized String getIdString(int type, String id, int language) {
		String[] names = sGroupId == null ? null : sNbp.names.get(id);
		return names == null ? "" : names[language >= 0 && language < names.length ? language : 2];
	}

	/** The zone of the link nearest to the point (EPSG:3857 metres) on a floor of a complex. */
	public static synchronized String getZoneId(String clxId, double x, double y, int cZOrder) {
		int c = getClxIndex(clxId);
		Link best = null;
		double min = Double.MAX_VALUE;
		for (int l = 0; c >= 0 && l < sNbp.networks.get(c).links.size(); l++) {
			Link link = Link.parse(sNbp.networks.get(c).links.get(l));
			if (link.getCzOrder() == cZOrder) {
				double d = Math.hypot(link.getKnots()[0].x - x * 100, link.getKnots()[0].y - y * 100);
				if (d < min) {
					min = d;
					best = link;
				}
			}
		}
		return best == null ? null : best.getZoneId(clxId);
	}

	/**
	 * The node where a route ends: the node of the POI with the relation id, else the node nearest
	 * to the point (EPSG:3857 metres) on the floor of the complex. -1 when there is none.
	 */
	private static int[] end(double x, double y, String clxId, int cZOrder, int relationId) {
		int[] found = null;
		double min = Double.MAX_VALUE;
		int c = getClxIndex(clxId);
		for (int n = 0; c >= 0 && n < sNbp.networks.get(c).nodes.size(); n++) {
			Node node = Node.parse(sNbp.networks.get(c).nodes.get(n));
			if (relationId >= 0 && node.getPoiId() >= 0
					&& Poi.parse(sNbp.networks.get(c).pois.get(node.getPoiId())[0]).getgId() == relationId) {
				return new int[] { c, n };
			}
			double d = Math.hypot(node.getX() - x * 100, node.getY() - y * 100);
			if (node.getCzOrder() == cZOrder && d < min) {
				min = d;
				found = new int[] { c, n };
			}
		}
		return found;
	}

	/** Dijkstra from one place to another; vertical steps only by the mode unless it is null. */
	private static List<Step> path(int from, int to, NodeType mode) {
		int[] cost = new int[sPlaceCount];
		Step[] via = new Step[cost.length];
		Arrays.fill(cost, Integer.MAX_VALUE);
		cost[from] = 0;
		PriorityQueue<int[]> queue = new PriorityQueue<int[]>((a, b) -> Integer.compare(a[1], b[1]));
		queue.add(new int[] { from, 0 });
		while (!queue.isEmpty()) {
			int[] head = queue.poll();
			if (head[1] > cost[head[0]]) {
				continue;
			}
			for (Step s : sSteps) {
				if (s.from == head[0] && (s.mode == null || mode == null || s.mode == mode)
						&& head[1] + s.cost < cost[s.to]) {
					cost[s.to] = head[1] + s.cost;
					via[s.to] = s;
					queue.add(new int[] { s.to, cost[s.to] });
				}
			}
		}
		if (from == to || via[to] == null) {
			return null;
		}
		List<Step> steps = new ArrayList<Step>();
		for (int p = to; p != from; p = via[p].from) {
			steps.add(0, via[p]);
		}
		return steps;
	}

	private static JsonObject point(double x, double y) {
		JsonObject jo = new JsonObject();
		jo.addProperty("x", (int) (x * 100));
		jo.addProperty("y", (int) (y * 100));
		jo.addProperty("segment", 0);
		return jo;
	}

	private static JsonObject route(List<Step> steps, int reco, int type, JsonObject start, JsonObject goal) {
		JsonArray path = new JsonArray();
		// A move between floors is no link of the path: it jumps from the node on one floor to the
		// one on the next, whose floor orders RouteGuide counts, as between two complexes' networks.
		for (Step s : steps) {
			if (s.mode != null) {
				continue;
			}
			JsonObject p = new JsonObject();
			p.addProperty("n", s.toNode);
			p.addProperty("b", s.clx);
			p.addProperty("l", s.link);
			path.add(p);
		}
		JsonObject route = new JsonObject();
		route.addProperty("reco", reco);
		route.addProperty("type", type);
		route.add("start", start);
		route.add("goal", goal);
		route.add("path", path);
		return route;
	}

	/**
	 * The routes from the start to the goal (EPSG:3857 metres, the complex, its z-order and the
	 * relation id of a POI or -1) as the JSON RouteResult parses: the shortest one as recommended,
	 * and where it changes floors, the shortest by lift, by escalator and by stairs that exist.
	 * The error is 1 when either end or any route is missing.
	 */
	public static synchronized String findRoute(double startX, double startY, String startClxId, int startCZOrder,
			int startRelationId, double goalX, double goalY, String goalClxId, int goalCZOrder, int goalRelationId) {
		JsonObject result = new JsonObject();
		JsonObject answer = new JsonObject();
		answer.add("result", result);
		int[] from = sGroupId == null ? null : end(startX, startY, startClxId, startCZOrder, startRelationId);
		int[] to = sGroupId == null ? null : end(goalX, goalY, goalClxId, goalCZOrder, goalRelationId);
		List<Step> best = from == null || to == null ? null : path(sPlaces[from[0]][from[1]], sPlaces[to[0]][to[1]], null);
		if (best == null) {
			result.addProperty("error", 1);
			return answer.toString();
		}
		JsonObject start = point(startX, startY);
		JsonObject goal = point(goalX, goalY);
		JsonArray routes = new JsonArray();
		routes.add(route(best, 0, -1, start, goal));
		boolean changesFloor = false;
		for (Step s : best) {
			changesFloor |= s.mode != null;
		}
		for (int type = 0; changesFloor && type < MODES.length; type++) {
			List<Step> steps = path(sPlaces[from[0]][from[1]], sPlaces[to[0]][to[1]], MODES[type]);
			if (steps != null) {
				routes.add(route(steps, -1, type, start, goal));
			}
		}
		result.addProperty("error", 0);
		result.add("start", start);
		result.add("goal", goal);
		result.addProperty("startGId", startRelationId);
		result.addProperty("goalGId", goalRelationId);
		result.add("route", routes);
		return answer.toString();
	}
}
