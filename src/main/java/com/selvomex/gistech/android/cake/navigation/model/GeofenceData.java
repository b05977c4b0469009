/*
 * Built by calling setGrp_id once and makepoint once per vertex, in polygon order. It offers no
 * getters.
 */
package com.selvomex.gistech.android.cake.navigation.model;

import java.util.ArrayList;

/**
 * One complex's geofence polygon. Its Gson field names are the format of nipsGeofence.json, which
 * ChunkDataManager writes from the metadata and the positioning library (emmet_nips, through
 * BinaryNips.setGeofenceData) reads: a JSON array of
 * {"grp_id": clx id, "points": [{"x": longitude, "y": latitude}, ...]}.
 */
public class GeofenceData {
	private String grp_id;
	private ArrayList<DPoint> points = new ArrayList<DPoint>();

	/**
	 * Appends in call order; duplicate points are kept.
	 */
	public void makepoint(double x, double y) {
		DPoint point = new DPoint();
		point.x = x;
		point.y = y;
		points.add(point);
	}

	public void setGrp_id(String grp_id) {
		this.grp_id = grp_id;
	}
}
