/*
 * Loads a whole complex group into memory from the binary file map/index inside the given
 * directory. The constructor reads, in a fixed order: the group id, bounding box, reference point,
 * the z-order table with its floor names, every zone with its cells, then attribute names and a
 * string table. Each read depends on the ones before it, so the order must match the file layout
 * exactly. Zones are gathered into ComplexData objects by complex id as they are read. Any read or
 * parse error is rethrown as a RuntimeException wrapping the cause.
 */
package com.naver.map.model;

import com.naver.maroon.util.PropertyInputStream;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ComplexGroupData {

	private final Map<Integer, String> fStrings = new HashMap<Integer, String>();
	private final Map<Byte, String> fAttributeNames = new HashMap<Byte, String>();
	private final Map<Integer, Set<String>> fFloorNames = new HashMap<Integer, Set<String>>();
	private final Map<String, Integer> fFloorZOrders = new HashMap<String, Integer>();

	private final File fGroupDir;
	
	private final String fId;
	
	private final Envelope fBoundingBox;
	private final double[] fReference;
	private final int fNumZOrders;
	private final List<Integer> fZOrders;

	private final ArrayList<Zone> fZones;
	private final Map<String, Zone> fZoneIndex;
	private final Map<String, ComplexData> fComplexIndex;
	
	private final ArrayList<ComplexData> fComplexes;

	public ComplexGroupData(File groupDir) {
		try {
			fGroupDir = groupDir;

			// The path is relative to the group directory, and a missing file fails here as a
			// RuntimeException.
			PropertyInputStream pis = new PropertyInputStream(new FileInputStream(new File(groupDir, "map/index")));
			fId = pis.readUTF();
			fBoundingBox = pis.readBoundingBox();
			// These three doubles form the reference point passed to every geometry read below.
			fReference = new double[] { pis.readDouble(), pis.readDouble(), pis.readDouble() };
			
			fNumZOrders = pis.readInt();
			fZOrders = new ArrayList<Integer>(fNumZOrders);
			// Each entry is a z-order int, a count, then that many floor names. A name listed
			// under two z-orders keeps the later one in fFloorZOrders.
			for (int i = 0; i < fNumZOrders; i++) {
				int zOrder = pis.readInt();
				fZOrders.add(zOrder);
				
				Set<String> names = new HashSet<String>();
				
				int size = pis.readInt();
				for (int s = 0; s < size; s++) {
					String name = pis.readUTF();
					names.add(name);
					fFloorZOrders.put(name, zOrder);
				}
				
				fFloorNames.put(zOrder, names);
			}

			int numZones = pis.readInt();
			fZones = new ArrayList<Zone>();
			fZoneIndex = new HashMap<String, Zone>();
			fComplexIndex = new TreeMap<String, ComplexData>();

			for (int i = 0; i < numZones; i++) {
				pis.readUTF(); // read and discarded

				String complexId = pis.readUTF();
				// A complex is created the first time its id is seen, so the zones of one complex
				// need not be next to each other in the file.
				ComplexData complex = fComplexIndex.get(complexId);
				if (complex == null) {
					complex = new ComplexData(this, complexId);
					fComplexIndex.put(complexId, complex);
				}

				// The zone id comes after the complex id and before the cell count.
				Zone zone = new Zone(complex, pis.readUTF());

				int numCells = pis.readInt();
				for (int z = 0; z < numCells; z++) {
					
					int groupZOrder = pis.readInt();
					int complexZOrder = pis.readInt();
					
					String floorName = pis.readUTF();
					// Geometries are decoded relative to fReference, so the reference must already
					// be read.
					Geometry geo = pis.readGeometry(fReference);
					
					zone.addCell(new Cell(groupZOrder, complexZOrder, geo, floorName));
				}

				fZones.add(zone);
				fZoneIndex.put(zone.getId(), zone);
				// addZone runs only after all cells are added, because it copies the cells'
				// z-order pairs at that point.
				complex.addZone(zone);
			}

			// Complexes end up in id order because the index is a TreeMap.
			fComplexes = new ArrayList<ComplexData>(fComplexIndex.values());

			int numAttributes = pis.readInt();
			for (int i = 0; i < numAttributes; i++) {
				// Keys are the read position cast to byte. Entry 128 gets key -128, and from entry
				// 256 onward the keys repeat and overwrite earlier names.
				fAttributeNames.put((byte) i, pis.readUTF());
			}

			int numStrings = pis.readInt();
			for (int i = 0; i < numStrings; i++) {
				// Strings are keyed by their position in the table, starting at 0.
				fStrings.put(i, pis.readUTF());
			}
			
			pis.close();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getAttributeName(byte key) {
		return fAttributeNames.get(key);
	}

	public String getString(int key) {
		return fStrings.get(key);
	}

	public double[] getReference() {
		return fReference;
	}

	public Envelope getBoundingBox() {
		return fBoundingBox;
	}

	public ArrayList<Zone> getZones() {
		return fZones;
	}

	public File getDataDir() {
		return fGroupDir;
	}
	
	public String getId() {
		return fId;
	}
	
	public List<Integer> getGroupZOrders() {
		return fZOrders;
	}

	public int getDefaultGroupZOrder() {
		// Returns the first z-order in file order; an empty table throws
		// IndexOutOfBoundsException.
		return fZOrders.get(0);
	}

	/**
	 * An unknown floor name gives 0.
	 */
	public int getGroupZOrder(String floorName) {
		Integer zOrder = fFloorZOrders.get(floorName);
		return (zOrder == null) ? 0 : zOrder.intValue();
	}

	public Zone getZone(String zoneId) {
		return fZoneIndex.get(zoneId);
	}
	
	public int getNumZones() {
		return fZones.size();
	}
	
	public Zone getDefaultZone() {
		return fZones.isEmpty() ? null : fZones.get(0);
	}
	
	public int getNumComplexes() {
		return fComplexes.size();
	}
	
	public ComplexData getComplex(String complexId) {
		return fComplexIndex.get(complexId);
	}
	
	public ComplexData getDefaultComplex() {
		// Finds the complex of the first zone in file order.
		return fComplexIndex.get(getDefaultZone().getComplexId());
	}
	
	protected void finalize() {
		System.out.println(">>>>>>>>>>>>ComplexGroupData>>>>>>>>>");
	}
	
	
}
