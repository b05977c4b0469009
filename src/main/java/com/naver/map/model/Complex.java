/*
 * Keeps a complex's zones indexed by id in sorted order, grows a bounding box as zones are added,
 * and builds the zone list lazily from the index.
 */
package com.naver.map.model;

import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Complex {

	private transient List<Zone> fZones;
	
	private final Envelope fBoundingBox = new Envelope();
	private final TreeMap<String, Zone> fZoneIndex = new TreeMap<String, Zone>();
	
	private final String fId;
	
	public Complex(String id) {
		fId = id;
	}
	
	public String getId() {
		return fId;
	}
	
	public void addZone(Zone zone) {
		fZoneIndex.put(zone.getId(), zone);
		
		// Clearing the cache makes the next getZones rebuild the list in id order with the new
		// zone. A duplicate id replaces the earlier zone in the index, but the box keeps the
		// earlier zone's extent.
		fZones = null;
		fBoundingBox.expandToInclude(zone.getBoundingBox());
	}
	
	public List<Zone> getZones() {
		if (fZones == null) {
			fZones = new ArrayList<Zone>(fZoneIndex.values());
		}
		
		return fZones;
	}
	
	public Envelope getBoundingBox() {
		return fBoundingBox;
	}
}
