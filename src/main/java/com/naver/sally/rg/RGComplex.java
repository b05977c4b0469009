/*
 * Collects route floors for one complex id, in insertion order and indexed by complex z-order.
 * Floors sharing a z-order all stay in the list, but getFloor returns the last one added, and an
 * unknown z-order gives null.
 */
package com.naver.sally.rg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RGComplex {
	private final String fId;
	private final List<RGFloor> fFloors = new ArrayList<RGFloor>();
	private final Map<Integer, RGFloor> fZOrderFloors = new HashMap<Integer, RGFloor>();
	
	public RGComplex(String id) {
		fId = id;
	}

	public String getId() {
		return fId;
	}

	public List<RGFloor> getFloors() {
		return fFloors;
	}

	public void addFloor(RGFloor floor) {
		fFloors.add(floor);
		fZOrderFloors.put(floor.getComplexZOrder(), floor);
	}

	public RGFloor getFloor(int complexZOrder) {
		return fZOrderFloors.get(complexZOrder);
	}
	
}
