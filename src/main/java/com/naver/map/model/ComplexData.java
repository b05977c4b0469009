/*
 * Holds one complex within a complex group: its zones indexed by id, a bounding box grown from
 * them, and two maps that translate between the group-wide and the complex-local z-order of
 * floors. ComplexGroupData creates it while reading the group index and calls addZone once a
 * zone's cells are all added, because addZone reads the cells at that moment. Zones are listed in
 * id order. Lookups by floor name or z-order fall back to 0 when the key is unknown.
 */
package com.naver.map.model;

import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ComplexData {

	private int fNumZOrders;

	private transient List<Zone> fZones;

	private final Envelope fBoundingBox = new Envelope();

	private final Map<String, Zone> fZoneIndex = new TreeMap<String, Zone>();
	
	private final Map<Integer, String> fStrings = new HashMap<Integer, String>();
	private final Map<Byte, String> fAttributeNames = new HashMap<Byte, String>();

	private final Map<String, Integer> fFloorZOrders = new HashMap<String, Integer>();
	
	private final HashMap<Integer, Integer> fComplexToGroupZOrder = new HashMap<Integer, Integer>();
	private final HashMap<Integer, Integer> fGroupToComplexZOrder = new HashMap<Integer, Integer>();

	private final ComplexGroupData fComplexGroup;

	private final String fId;
	
	public ComplexData(ComplexGroupData complexGroup, String complexId) {
		fComplexGroup = complexGroup;
		fId = complexId;
	}
	
	public ComplexGroupData getComplexGroup() {
		return fComplexGroup;
	}

	public String getAttributeName(byte key) {
		return fAttributeNames.get(key);
	}

	public String getString(int key) {
		return fStrings.get(key);
	}

	public int getNumZOrders() {
		return fNumZOrders;
	}

	public Envelope getBoundingBox() {
		return fBoundingBox;
	}

	public String getId() {
		return fId;
	}

	public int getDefaultZOrder() {
		return 0;
	}

	/**
	 * An unknown floor name gives 0 rather than null.
	 */
	public int getZOrder(String floorName) {
		Integer zOrder = fFloorZOrders.get(floorName);
		return (zOrder == null) ? 0 : zOrder.intValue();
	}

	public Zone getZone(String zoneId) {
		return fZoneIndex.get(zoneId);
	}
	
	/**
	 * Indexes the id-sorted list, so index 0 is the zone with the smallest id.
	 */
	public Zone getZone(int index) {
		return getZones().get(index);
	}

	public int getNumZones() {
		return getZones().size();
	}

	/**
	 * The default zone is the first in id order, or null when no zone has been added.
	 */
	public Zone getDefaultZone() {
		List<Zone> zones = getZones();
		return (zones.isEmpty()) ? null : zones.get(0);
	}

	public List<Zone> getZones() {
		if (fZones == null) {
			fZones = new ArrayList<Zone>(fZoneIndex.values());
		}

		return fZones;
	}
	
	public void addZone(Zone zone) {
		fZoneIndex.put(zone.getId(), zone);
		
		// Each cell links one complex z-order to one group z-order, and the last cell wins on a
		// shared key. For example, cells (group 3, complex 1) and then (group 4, complex 1) leave
		// complex 1 mapped to group 4, while groups 3 and 4 both map back to complex 1.
		for (Cell cell : zone.getCells()) {
			fComplexToGroupZOrder.put(cell.getComplexZOrder(), cell.getGroupZOrder());
			fGroupToComplexZOrder.put(cell.getGroupZOrder(), cell.getComplexZOrder());
		}

		fZones = null;
		fBoundingBox.expandToInclude(zone.getBoundingBox());
	}
	
	/**
	 * An absent key also gives 0, so callers cannot tell an unknown z-order from a real 0.
	 */
	public Integer getGroupZOrder(int complexZOrder) {
		Integer zOrder = fComplexToGroupZOrder.get(complexZOrder);
		if (zOrder == null) {
			zOrder = 0;
		}
		
		return zOrder;
	}
	
	public Integer getComplexZOrder(int groupZOrder) {
		Integer zOrder = fGroupToComplexZOrder.get(groupZOrder);
		if (zOrder == null) {
			zOrder = 0;
		}
		
		return zOrder;
	}
}
