package com.naver.map.model;

import java.util.List;

/**
 * Holds a zone, its floor list and one selected floor as passed in. The list is stored without
 * copying.
 */
public class LocationInfo {
	private final Zone fZone;
	private final List<Floor> fFloors;
	private final Floor fFloor;
	
	public LocationInfo(Zone zone, List<Floor> floors, Floor floor) {
		fZone = zone;
		fFloors = floors;
		fFloor = floor;
	}
	
	public Zone getZone() {
		return fZone;
	}
	
	public List<Floor> getFloors() {
		return fFloors;
	}
	
	public Floor getFloor() {
		return fFloor;
	}
}
