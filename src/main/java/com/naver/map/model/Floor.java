/*
 * A floor pairs a FloorKey with a display name and an optional representative point. The hash uses
 * the key only, while equality also needs equal non-null names. Floors that share a key but have
 * different names therefore share a bucket yet stay distinct.
 */
package com.naver.map.model;

public class Floor {
	private final FloorKey fFloorKey;
	private final String fName;
	private final double[] fLocation;
	
	public Floor(FloorKey fk, String name, double[] representiveLocation) {
		fFloorKey = fk;
		fName = name;
		fLocation = representiveLocation;
	}
	
	public String getName() {
		return fName;
	}
	
	public double[] getLocation() {
		// Copies the point so callers cannot change it; a null point stays null.
		return fLocation == null ? null : fLocation.clone();
	}
	
	@Override
	public int hashCode() {
		return fFloorKey.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		Floor f = (Floor)obj;
		// A floor with a null name equals nothing, not even itself.
		return (fName != null && fFloorKey.equals(f.fFloorKey) && fName.equals(f.fName));
	}
	
	public int getGroupZOrder() {
		return fFloorKey.getGroupZOrder();
	}
	
	public int getComplexZOrder() {
		return fFloorKey.getComplexZOrder();
	}
}
