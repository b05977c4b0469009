/*
 * Stand-in for the native positioning library libemmet_nips (stubs/native, not part of the app):
 * the JNI functions of stubs/native/emmet_nips.c forward each native method of
 * com.selvomex.gistech.android.emmet.BinaryNips that the app calls to the static method of the
 * same name here. A Wi-Fi scan is matched against the radio map of the group's nbp/radio; the GPS
 * fixes and the geofences of nipsGeofence.json decide the provider and when GPS should go on or
 * off.
 */
package engine;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NipsEngine {

	/** qstate codes of NipsEventType. */
	private static final int GOOD = 0, NORMAL = 1, BAD = 2, NO_AP = 5;
	/** Provider and GPS action codes of GPSLocalVariable. */
	private static final int PROVIDER_NONE = 0, PROVIDER_NIPS = 1, PROVIDER_GPS = 2;
	private static final int GPS_NOTHING = 0, GPS_ON = 1, GPS_OFF = 2;
	/** The level of an access point a radio-map point does not hear. */
	private static final int UNHEARD = -100;
	private static final int BSSID_LENGTH = 17;
	private static final int CANDIDATES = 3;

	private static Nbp sNbp;
	private static String sGroupId;
	private static final List<Polygon> sGeofences = new ArrayList<Polygon>();
	private static double[] sGps;
	private static boolean sGpsOn;
	private static int sProvider = PROVIDER_NONE;
	private static int sGpsAction = GPS_NOTHING;

	private NipsEngine() {
	}

	public static synchronized boolean init(String dataPath) {
		try {
			sNbp = Nbp.readRadio(new File(dataPath));
		} catch (IOException e) {
			sNbp = null;
		}
		sGroupId = null;
		return sNbp != null;
	}

	public static synchronized void fin() {
		sNbp = null;
		sGroupId = null;
		sGeofences.clear();
	}

	public static synchronized boolean setGroupId(String grpId) {
		boolean ok = sNbp != null && sNbp.groupId.equals(grpId);
		sGroupId = ok ? grpId : null;
		return ok;
	}

	/** Reads the geofences ([{grp_id, points: [{x: longitude, y: latitude}, ...]}]); the use info is not needed. */
	public static synchronized boolean setGeofenceData(String geofencePath, String useInfoPath, String grpId) {
		sGeofences.clear();
		try {
			String text = new String(Files.readAllBytes(new File(geofencePath).toPath()), StandardCharsets.UTF_8);
			GeometryFactory gf = new GeometryFactory();
			for (JsonElement fence : JsonParser.parseString(text).getAsJsonArray()) {
				JsonArray points = fence.getAsJsonObject().getAsJsonArray("points");
				Coordinate[] ring = new Coordinate[points.size() + 1];
				for (int i = 0; i < points.size(); i++) {
					JsonObject p = points.get(i).getAsJsonObject();
					ring[i] = new Coordinate(p.get("x").getAsDouble(), p.get("y").getAsDouble());
				}
				ring[points.size()] = ring[0];
				sGeofences.add(gf.createPolygon(gf.createLinearRing(ring), null));
			}
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	public static synchronized void setFirstCall(boolean firstCall) {
		sProvider = PROVIDER_NONE;
	}

	private static boolean inGeofence(double longitude, double latitude) {
		for (Polygon fence : sGeofences) {
			if (fence.covers(new GeometryFactory().createPoint(new Coordinate(longitude, latitude)))) {
				return true;
			}
		}
		return false;
	}

	/** A fix outside every complex is a GPS position; inside one, positioning is left to Wi-Fi and GPS may go off. */
	public static synchronized boolean updateGps(double longitude, double latitude, float accuracy) {
		sGps = new double[] { longitude, latitude };
		if (inGeofence(longitude, latitude)) {
			sGpsAction = GPS_OFF;
		} else {
			sProvider = PROVIDER_GPS;
		}
		return true;
	}

	public static synchronized int getProvider() {
		return sProvider;
	}

	public static synchronized int getGPSAction() {
		return sGpsAction;
	}

	public static synchronized void setGPSTurn(int action, boolean on) {
		sGpsOn = on;
		sGpsAction = GPS_NOTHING;
	}

	/**
	 * Matches the scan (a count, then each BSSID's 17 characters and its level, little-endian)
	 * against the radio map. The answer (little-endian) is the count, then per candidate x, y
	 * (EPSG:3857 metres), cZOrder, accuracy, score, policyAccuracy, key_index (the radio-map
	 * point), qstate and gZOrder, the clx id and the zone id each after a length byte: the three
	 * points nearest in signal space (the mean mismatch in dB of the scan's levels, which is also
	 * the accuracy), rated by how many access points they share and how far off the levels are. A scan with no
	 * known access point gives one NO_AP candidate.
	 */
	public static synchronized byte[] search(byte[] scan, String grpId, double longitude, double latitude,
			int algorithm, boolean useInOutFilter) {
		ByteBuffer in = ByteBuffer.wrap(scan).order(ByteOrder.LITTLE_ENDIAN);
		Map<String, Integer> heard = new HashMap<String, Integer>();
		for (int i = in.getInt(); i > 0; i--) {
			byte[] bssid = new byte[BSSID_LENGTH];
			in.get(bssid);
			heard.put(new String(bssid, StandardCharsets.US_ASCII).toLowerCase(), in.getInt());
		}
		List<double[]> matches = new ArrayList<double[]>();
		for (int p = 0; sGroupId != null && sGroupId.equals(grpId) && p < sNbp.radio.size(); p++) {
			Map<String, Integer> levels = sNbp.radio.get(p).levels;
			int shared = 0;
			double sum = 0;
			for (Map.Entry<String, Integer> e : heard.entrySet()) {
				Integer level = levels.get(e.getKey());
				shared += level == null ? 0 : 1;
				sum += Math.pow(e.getValue() - (level == null ? UNHEARD : level), 2);
			}
			if (shared > 0) {
				matches.add(new double[] { p, Math.sqrt(sum / heard.size()), shared });
			}
		}
		matches.sort((a, b) -> Double.compare(a[1], b[1]));
		int count = Math.max(1, Math.min(CANDIDATES, matches.size()));
		ByteBuffer out = ByteBuffer.allocate(4 + count * (48 + 2 + 2 * 64)).order(ByteOrder.LITTLE_ENDIAN);
		out.putInt(count);
		if (matches.isEmpty()) {
			out.putDouble(0).putDouble(0).putInt(0).putInt(0).putDouble(0).putInt(0).putInt(-1).putInt(NO_AP).putInt(0);
			out.put((byte) 0).put((byte) 0);
		}
		for (int i = 0; i < matches.size() && i < CANDIDATES; i++) {
			double[] m = matches.get(i);
			Nbp.RadioPoint p = sNbp.radio.get((int) m[0]);
			int qstate = m[2] >= 3 && m[1] < 6 ? GOOD : m[1] < 12 ? NORMAL : BAD;
			out.putDouble(p.x).putDouble(p.y).putInt(p.cZOrder).putInt((int) m[1]).putDouble(1 / (1 + m[1]))
					.putInt((int) m[1]).putInt((int) m[0]).putInt(qstate).putInt(p.gZOrder);
			for (String id : new String[] { p.clxId, p.zoneId }) {
				byte[] bytes = id.getBytes(StandardCharsets.US_ASCII);
				out.put((byte) bytes.length).put(bytes);
			}
		}
		boolean known = !matches.isEmpty();
		sProvider = known ? PROVIDER_NIPS : sGps != null && !inGeofence(sGps[0], sGps[1]) ? PROVIDER_GPS : PROVIDER_NONE;
		sGpsAction = known ? (sGpsOn ? GPS_OFF : GPS_NOTHING) : (!sGpsOn && !sGeofences.isEmpty() ? GPS_ON : GPS_NOTHING);
		return Arrays.copyOf(out.array(), out.position());
	}
}
