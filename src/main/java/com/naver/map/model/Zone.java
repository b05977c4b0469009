/*
 * Holds the cells of one zone and answers spatial and floor queries over them. Adding a cell grows
 * the zone's bounding box and a per-group-z-order bounding box. It also clears the cached z-order
 * lists, per-z cell lists and floor list, so each is rebuilt from the cells on its next read. A
 * representative position is found by testing the hinted floor first and falling back to the
 * nearest other floor. Conversions between group and complex z orders are delegated to the owning
 * complex data.
 */
package com.naver.map.model;

import com.naver.maroon.util.GeometryHelper;
import com.naver.maroon.util.MathUtil;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Zone {
    /**
     * Null when built from bare ids; getComplexGroupData, getComplexZOrder, getGroupZOrder, and
     * getFloors on a zone with cells, then cannot be used.
     */
    private ComplexData fComplexData;

    private final String fGroupId;

    private final String fComplexId;

    private final String fId;

    private Envelope fBoundingBox = new Envelope();

    /**
     * One envelope per group z order, created with the first cell of that order and grown by each
     * later one; getRepresentivePosition uses its centre.
     */
    private Map<Integer, Envelope> fBoundingBoxPerGroupZOrder = new HashMap<Integer, Envelope>();

    private List<Cell> fCells = new ArrayList<Cell>();

    /**
     * Derived caches: null means stale, and the cache is rebuilt lazily on the next read.
     */
    private transient Map<Integer, List<Cell>> fCellsPerGroupZOrder;

    private transient List<Integer> fGroupZOrders;

    private transient List<Integer> fComplexZOrders;
    
    private transient List<Floor> fFloors;

    public Zone(ComplexData complex, String id) {
	fComplexData = complex;
	fGroupId = complex.getComplexGroup().getId();
	fComplexId = complex.getId();
	fId = id;
    }
    
    public Zone(String groupId, String complexId, String id) {
	fGroupId = groupId;
	fComplexId = complexId;
	fId = id;
	
	fComplexData = null;
    }

    public String getGroupId() {
	return fGroupId;
    }

    public String getComplexId() {
	return fComplexId;
    }

    public ComplexData getComplexData() {
	return fComplexData;
    }

    public ComplexGroupData getComplexGroupData() {
	return fComplexData.getComplexGroup();
    }

    public void addCell(Cell cell) {
	fCells.add(cell);
	fBoundingBox.expandToInclude(cell.getGeometry().getEnvelopeInternal());

	Envelope env = fBoundingBoxPerGroupZOrder.get(cell.getGroupZOrder());
	if (env == null) {
	    env = new Envelope();
	    fBoundingBoxPerGroupZOrder.put(cell.getGroupZOrder(), env);
	}
	env.expandToInclude(cell.getGeometry().getEnvelopeInternal());
	
	// Every derived cache is cleared because the new cell may add a z order, a per-z list entry or
	// a floor name.
	fGroupZOrders = null;
	fComplexZOrders = null;
	fCellsPerGroupZOrder = null;
	fFloors = null;
    }

    public String getId() {
	return fId;
    }

    public Envelope getBoundingBox() {
	return fBoundingBox;
    }

    public RepresentivePosition getRepresentivePosition(
	    int currentZOrderHint, double[] currentLocationHint) {
	// When the hinted floor has cells, the centre of its bounding box replaces the caller's
	// location hint; otherwise the hint must be a non-null array of at least two coordinates.
	Envelope env = fBoundingBoxPerGroupZOrder.get(currentZOrderHint);
	if (env != null) {
	    Coordinate zoneCenter = env.centre();
	    currentLocationHint = new double[2];
	    currentLocationHint[0] = zoneCenter.x;
	    currentLocationHint[1] = zoneCenter.y;
	}
	
	double minDist = Double.POSITIVE_INFINITY;
	double[] candiPoint = null;
	Cell candiCell = null;
	Point p = GeometryHelper.createPoint(currentLocationHint[0], currentLocationHint[1]);
	
	for (Iterator<Cell> iterator = fCells.iterator(); iterator.hasNext();) {
	    Cell cell = iterator.next();
	    if (cell.getGroupZOrder() != currentZOrderHint) {
		continue;
	    }
	    
	    // A cell on the hinted floor that contains the point returns the point itself; otherwise
	    // the cell with the nearest representative location is kept.
	    if (cell.getGeometry().contains(p)) {
		RepresentivePosition position = new RepresentivePosition(currentLocationHint, currentZOrderHint);
		return position;
	    } else {
		double[] c = cell.getRepresentiveLocation();
		double dist = MathUtil.getLength(currentLocationHint, c);
		if (minDist > dist) {
		    candiPoint = c;
		    candiCell = cell;
		    minDist = dist;
		}
	    }
	}
	
	// no cell on the hinted floor: fall back to the nearest floor
	if (candiPoint == null) {
	    int minZDist = Integer.MAX_VALUE;
	    for (Iterator<Cell> iterator = fCells.iterator(); iterator.hasNext();) {
		Cell cell = iterator.next();
		// Only a strictly smaller z distance replaces the candidate, so on the nearest other floor
		// the first cell met is taken. Example: hint 2 with cells only on 0 and 3 gives distances
		// 2 and 1, so the first cell on floor 3 wins.
		if (cell.getGroupZOrder() != currentZOrderHint) {
		    int zDist = Math.abs(cell.getGroupZOrder() - currentZOrderHint);
		    if (minZDist > zDist) {
			minZDist = zDist;
			minDist = Double.POSITIVE_INFINITY;
			
			double[] c = cell.getRepresentiveLocation();
			double dist = MathUtil.getLength(currentLocationHint, c);
			if (minDist > dist) {
			    candiPoint = c;
			    candiCell = cell;
			    minDist = dist;
			}
		    }
		}
	    }
	}
	
	// Null only when the zone has no cells at all.
	RepresentivePosition position = (candiPoint == null) ? null : //
		new RepresentivePosition(candiPoint, candiCell.getGroupZOrder());

	return position;
    }

    public List<Integer> getGroupZOrders() {
	// Distinct group z orders, ascending: cells on 3, 1, 3 give [1, 3].
	if (fGroupZOrders == null) {
	    Set<Integer> zOrders = new HashSet<Integer>();
	    for (Cell cell : fCells) {
		zOrders.add(cell.getGroupZOrder());
	    }
	    fGroupZOrders = new ArrayList<Integer>(zOrders);
	    Collections.sort(fGroupZOrders);
	}

	return fGroupZOrders;
    }

    public List<Integer> getComplexZOrders() {
	if (fComplexZOrders == null) {
	    Set<Integer> zOrders = new HashSet<Integer>();
	    for (Cell cell : fCells) {
		zOrders.add(cell.getComplexZOrder());
	    }
	    fComplexZOrders = new ArrayList<Integer>(zOrders);
	    Collections.sort(fComplexZOrders);
	}

	return fComplexZOrders;
    }

    public List<Cell> getCells() {
	return fCells;
    }

    public List<Cell> getCellsByGroupZOrder(int groupZOrder) {
	if (fCellsPerGroupZOrder == null) {
	    Map<Integer, List<Cell>> zCells = new HashMap<Integer, List<Cell>>();
	    for (Cell cell : fCells) {
		List<Cell> cells = zCells.get(cell.getGroupZOrder());
		if (cells == null) {
		    cells = new ArrayList<Cell>();
		    zCells.put(cell.getGroupZOrder(), cells);
		}

		cells.add(cell);
	    }

	    fCellsPerGroupZOrder = zCells;
	}
	// Returns null, not an empty list, for a z order with no cells.
	return fCellsPerGroupZOrder.get(groupZOrder);
    }

    public List<Floor> getFloors() {
	if (fFloors == null) {
	    List<Floor> floors = new ArrayList<Floor>();
	    for (Integer gz : getGroupZOrders()) {
		// The TreeMap sorts floor names within one z order; each name keeps the representative
		// location of the first cell carrying it.
		Map<String, double[]> names = new TreeMap<String, double[]>();
		for (Cell cell : getCellsByGroupZOrder(gz)) {
		    if (!names.containsKey(cell.getFloorName())) {
			names.put(cell.getFloorName(), cell.getRepresentiveLocation());
		    }
		}

		for (Iterator<Map.Entry<String, double[]>> iterator = names.entrySet().iterator(); iterator.hasNext();) {
		    Map.Entry<String, double[]> e = iterator.next();
		    floors.add(new Floor(new FloorKey(gz, getComplexZOrder(gz)), e.getKey(), e.getValue()));
		}
	    }
	    fFloors = floors;
	}

	return fFloors;
    }

    public int getComplexZOrder(int groupZOrder) {
	return fComplexData.getComplexZOrder(groupZOrder);
    }

    public int getGroupZOrder(int complexZOrder) {
	return fComplexData.getGroupZOrder(complexZOrder);
    }
}
