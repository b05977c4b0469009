/*
 * A cell is one floor-level piece of a zone: its geometry, floor name and both z-orders, plus a
 * representative point computed once from the geometry.
 */
package com.naver.map.model;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

public class Cell {

	private final int fGroupZOrder;
	private final int fComplexZOrder;
	
	private final Geometry fGeometry;
	private final String fFloorName;
	private final double[] fRepresentiveLocation;

	public Cell(int groupZOrder, int complexZOrder, Geometry geometry, String floorName) {
		fGroupZOrder = groupZOrder;
		fComplexZOrder = complexZOrder;
		fGeometry = geometry;
		fFloorName = floorName;
		
		// The interior point always lies inside the geometry, unlike a centroid, which can fall
		// outside a concave shape; z is fixed at 0.
		Coordinate c = geometry.getInteriorPoint().getCoordinate();
		fRepresentiveLocation = new double[] { c.x, c.y, 0};
	}
	
	public int getGroupZOrder() {
		return fGroupZOrder;
	}
	
	public int getComplexZOrder() {
		return fComplexZOrder;
	}
	
	public Geometry getGeometry() {
		return fGeometry;
	}
	
	public String getFloorName() {
		return fFloorName;
	}

	public double[] getRepresentiveLocation() {
		// Returns a copy so callers cannot change the stored point.
		return fRepresentiveLocation.clone();
	}
}
