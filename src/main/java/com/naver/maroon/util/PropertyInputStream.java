/*
 * Decodes the binary records that PropertyOutputStream writes: a counted list of named,
 * type-tagged property values, and JTS geometries whose first byte is a type tag. Each geometry
 * reader switches on that tag, reads counts and ordinates in stream order, and builds shapes
 * through GeometryHelper. Multi-part tags recurse into the same reader for each part, so nested
 * parts must use the same encoding as their parent. Two coordinate encodings exist: raw doubles,
 * and ints scaled around a reference, decoded as x = int / scale + refX. Reads are strictly
 * sequential, so callers must read fields in exactly the order they were written.
 */
package com.naver.maroon.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * PropertyInputStream An DataInputStream for reading properties and geometry.
 */
public class PropertyInputStream extends DataInputStream {

	/**
	 * Constructor
	 * 
	 * @param in InputStream.
	 */
	public PropertyInputStream(InputStream in) {
		super(in);
	}
	
	/**
	 * Read properties from InputStream
	 * 
	 * @return Properties.
	 * @throws IOException
	 */
	public Map<String, Object> readProperties() throws IOException {
		// The count is one signed byte read before any pair, and it must match the number of
		// name/value pairs that follow, since nothing else marks where the list ends.
		int n = this.readByte();
		Map<String, Object> properties = null;
		
		// Only -1 gives a null result; a count of 0 gives an empty map, which is what the writer
		// emits for both null and empty maps.
		if (n != -1) {
			properties = new HashMap<String, Object>();
			
			for (int i = 0; i < n; i++) {
				// Each pair is a modified-UTF-8 name followed by a tagged value; a repeated name
				// overwrites the earlier value in the map.
				String pname = readUTF();
				Object pvalue = readValue();
				
				properties.put(pname, pvalue);
			}
		}

		return properties;
	}
	
	/**
	 * Read value from the DataInputStream.
	 * 
	 * @return Value.
	 * @throws IOException
	 */
	private Object readValue() throws IOException {
		Object value = null;
		
		// One tag byte selects the payload that follows: 0 null with no payload, 1 int, 2 short, 3
		// boolean, 4 char, 5 double, 6 float, 7 long, 8 UTF string, 9 byte, 10 date. These tags
		// mirror PropertyOutputStream.writeValue.
		byte type = this.readByte();
		switch (type) {
		case 0: {
			value = null;
			break;
		}
		
		case 9: {
			value = this.readByte();
			break;
		}
		
		case 6: {
			value = this.readFloat();
			break;
		}

		case 5: {
			value = this.readDouble();
			break;
		}

		case 3: {
			value = this.readBoolean();
			break;
		}

		case 2: {
			value = this.readShort();
			break;
		}

		case 1: {
			value = this.readInt();
			break;
		}

		case 7: {
			value = this.readLong();
			break;
		}

		case 8: {
			value = this.readUTF();
			break;
		}

		case 4: {
			value = this.readChar();
			break;
		}

		case 10: {
			// Tag 10 carries milliseconds since the epoch, so a stored 0 becomes the epoch
			// instant.
			value = new Date(this.readLong());
			break;
		}
		
		// Any other tag leaves the payload length unknown, so reading stops with an IOException
		// rather than consuming bytes blindly.
		default: {
			throw new IOException("Unknown type of value");
		}}

		return value;
	}
	
	/**
	 * Read geometry stored as integers relative to a reference.
	 * 
	 * @param r Reference, r[0] and r[1] are offset to x and y value, r[2] is the scale.
	 * @return A JTS geometry.
	 * @throws IOException
	 */
	public Geometry readGeometry(double[] r) throws IOException {
		Geometry geom = null;
		// The reference comes from the caller and is not read from the stream, so it must equal
		// the array the writer passed to writeGeometry(Geometry, double[]). Example: with
		// reference (15, 20) and scale 10, stored ints 50 and -30 decode to (20.0, 17.0).
		double refX = r[0];
		double refY = r[1];
		double scale = r[2];
		
		// Tag 0 returns null; tags 29, 30 and 31 are point, line and polygon in scaled-int form;
		// 23 to 26 are multi-point, multi-line, multi-polygon and collection.
		int type = this.readByte();
		switch (type) {
		case 0: {
			geom = null;
			break;
		}
					
		case 29: {
			// Java evaluates arguments left to right, so the first int read is x and the second is
			// y.
			geom = GeometryHelper.createPoint(
				this.readInt() / scale + refX, 
				this.readInt() / scale + refY);
			break;
		}
		
		case 30: {
			// An int vertex count comes first, then x,y int pairs; each ordinate is divided by
			// scale and shifted by the reference.
			int s = this.readInt();
			CoordinateSequence seq = GeometryHelper.createCoordinateSequence(s);
			
			for (int i = 0; i < s; i++) {
				seq.setOrdinate(i, 0, this.readInt() / scale + refX);
				seq.setOrdinate(i, 1, this.readInt() / scale + refY);
			}
			
			geom = GeometryHelper.createLineString(seq);
			break;
		}
		
		case 31: {
			// Read shell
			int s = this.readInt();
			// The shell is a counted list of int pairs and is built before the hole count is read,
			// matching the write order.
			CoordinateSequence seq = GeometryHelper.createCoordinateSequence(s);
			
			for (int i = 0; i < s; i++) {
				seq.setOrdinate(i, 0, this.readInt() / scale + refX);
				seq.setOrdinate(i, 1, this.readInt() / scale + refY);
			}
			LinearRing shell = GeometryHelper.createLinearRing(seq);
									
			// Read holes
			s = this.readInt();
			// With a hole count of 0 the array stays null and the polygon is built from the shell
			// alone.
			LinearRing[] holes = null;
			if (s > 0) {
				holes = new LinearRing[s];
				for (int i = 0; i < s; i++) {
					int numVertices = this.readInt();
					seq = GeometryHelper.createCoordinateSequence(numVertices);
					
					for (int j = 0; j < numVertices; j++) {
						seq.setOrdinate(j, 0, this.readInt() / scale + refX);
						seq.setOrdinate(j, 1, this.readInt() / scale + refY);
					}
					
					holes[i] = GeometryHelper.createLinearRing(seq);
				}
			}
						
			geom = GeometryHelper.createPolygon(shell, holes);
			
			break;
		}

		case 23: {
			// Part counts are read as signed shorts, unlike the int vertex counts.
			int s = this.readShort();
			Point[] points = new Point[s];
			for (int i = 0; i < s; i++) {
				// Each part is a complete tagged geometry decoded with the same reference; a part
				// that decodes to another kind raises ClassCastException.
				points[i] = (Point) this.readGeometry(r);
			}
			
			geom = GeometryHelper.createMultiPoint(points);
			break;
		}

		case 24: {
			int s = this.readShort();
			LineString[] lineStrings = new LineString[s];
			for (int i = 0; i < s; i++) {
				lineStrings[i] = (LineString) this.readGeometry(r);
			}
			
			geom = GeometryHelper.createMultiLineString(lineStrings);
			break;
		}
		
		case 25: {
			int s = this.readShort();
			Polygon[] polygons = new Polygon[s];
			for (int i = 0; i < s; i++) {
				polygons[i] = (Polygon) this.readGeometry(r);
			}
			
			geom = GeometryHelper.createMultiPolygon(polygons);
			break;
		}
		
		case 26: {
			int s = this.readShort();
			Geometry[] geoms = new Geometry[s];
			for (int i = 0; i < s; i++) {
				// Collections accept any tagged part, including nested collections, all decoded
				// against the same reference.
				geoms[i] = this.readGeometry(r);
			}
			
			geom = GeometryHelper.createGeometryCollection(geoms);
			break;
		}} // end switch
		
		return geom;
	}
	
	/**
	 * Read geometry from InputStream.
	 * 
	 * @return A JTS geometry.
	 * @throws IOException
	 */
	public Geometry readGeometry() throws IOException {
		Geometry geom = null;

		// This overload reads the self-describing form: tags 20 to 22 hold raw doubles, while tags
		// 30 and 31 carry their own reference in the stream instead of taking one from the caller.
		int type = this.readByte();
		switch (type) {
		case 0: {
			geom = null;
			break;
		}
		
		case 20: {
			// Left-to-right argument evaluation makes the first double x and the second y.
			geom = GeometryHelper.createPoint(this.readDouble(), this.readDouble());
			break;
		}
		
		case 21: {
			int s = this.readInt();
			CoordinateSequence seq = GeometryHelper.createCoordinateSequence(s);
			
			for (int i = 0; i < s; i++) {
				seq.setOrdinate(i, 0, this.readDouble());
				seq.setOrdinate(i, 1, this.readDouble());
			}
			
			geom = GeometryHelper.createLineString(seq);
			break;
		}

		case 22: {
			// Read shell
			int s = this.readInt();
			CoordinateSequence seq = GeometryHelper.createCoordinateSequence(s);
			
			for (int i = 0; i < s; i++) {
				seq.setOrdinate(i, 0, this.readDouble());
				seq.setOrdinate(i, 1, this.readDouble());
			}
			LinearRing shell = GeometryHelper.createLinearRing(seq);
									
			// Read holes
			s = this.readInt();
			LinearRing[] holes = null;
			if (s > 0) {
				holes = new LinearRing[s];
				for (int i = 0; i < s; i++) {
					int numVertices = this.readInt();
					seq = GeometryHelper.createCoordinateSequence(numVertices);
					
					for (int j = 0; j < numVertices; j++) {
						seq.setOrdinate(j, 0, this.readDouble());
						seq.setOrdinate(j, 1, this.readDouble());
					}
					
					holes[i] = GeometryHelper.createLinearRing(seq);
				}
			}
						
			geom = GeometryHelper.createPolygon(shell, holes);
			break;
		}
		
		case 23: {
			int s = this.readShort();
			Point[] points = new Point[s];
			for (int i = 0; i < s; i++) {
				// Parts recurse into this overload, so each part carries its own tag and, for 30
				// or 31, its own reference header.
				points[i] = (Point) this.readGeometry();
			}
			
			geom = GeometryHelper.createMultiPoint(points);
			break;
		}

		case 24: {
			int s = this.readShort();
			LineString[] lineStrings = new LineString[s];
			for (int i = 0; i < s; i++) {
				lineStrings[i] = (LineString) this.readGeometry();
			}
			
			geom = GeometryHelper.createMultiLineString(lineStrings);
			break;
		}
		
		case 25: {
			int s = this.readShort();
			Polygon[] polygons = new Polygon[s];
			for (int i = 0; i < s; i++) {
				polygons[i] = (Polygon) this.readGeometry();
			}
			
			geom = GeometryHelper.createMultiPolygon(polygons);
			break;
		}
		
		case 26: {
			int s = this.readShort();
			Geometry[] geoms = new Geometry[s];
			for (int i = 0; i < s; i++) {
				geoms[i] = this.readGeometry();
			}
			
			geom = GeometryHelper.createGeometryCollection(geoms);
			break;
		}
		
		case 30: {
			// A header of three doubles (x offset, y offset, scale) precedes the vertex count, in
			// the order writeGeometry(Geometry, boolean) writes them.
			double refX = this.readDouble();
			double refY = this.readDouble();
			double scale = this.readDouble();
			
			int s = this.readInt();
			CoordinateSequence seq = GeometryHelper.createCoordinateSequence(s);
			
			for (int i = 0; i < s; i++) {
				seq.setOrdinate(i, 0, this.readInt() / scale + refX);
				seq.setOrdinate(i, 1, this.readInt() / scale + refY);
			}
			
			geom = GeometryHelper.createLineString(seq);
			break;
		}
		
		case 31: {
			// The shell and all holes share this one reference, which is read once before the
			// shell.
			double refX = this.readDouble();
			double refY = this.readDouble();
			double scale = this.readDouble();
			
			// Read shell
			int s = this.readInt();
			CoordinateSequence seq = GeometryHelper.createCoordinateSequence(s);
			
			for (int i = 0; i < s; i++) {
				seq.setOrdinate(i, 0, this.readInt() / scale + refX);
				seq.setOrdinate(i, 1, this.readInt() / scale + refY);
			}
			LinearRing shell = GeometryHelper.createLinearRing(seq);
									
			// Read holes
			s = this.readInt();
			LinearRing[] holes = null;
			if (s > 0) {
				holes = new LinearRing[s];
				for (int i = 0; i < s; i++) {
					int numVertices = this.readInt();
					seq = GeometryHelper.createCoordinateSequence(numVertices);
					
					for (int j = 0; j < numVertices; j++) {
						seq.setOrdinate(j, 0, this.readInt() / scale + refX);
						seq.setOrdinate(j, 1, this.readInt() / scale + refY);
					}
					
					holes[i] = GeometryHelper.createLinearRing(seq);
				}
			}
						
			geom = GeometryHelper.createPolygon(shell, holes);
			break;
		}} // end switch
		
		return geom;
	}

	/**
	 * Read bounding box from InputStream.
	 * 
	 * @return An Envelope (a rectangle).
	 * @throws IOException
	 */
	public Envelope readBoundingBox() throws IOException {
		// Read points
		double minX = this.readDouble();
		// The order is minX, minY, maxX, maxY, the same order writeBoundingBox uses.
		double minY = this.readDouble();
		double maxX = this.readDouble();
		double maxY = this.readDouble();

		// Build bbox
		return GeometryHelper.createBoundingBox(minX, minY, maxX, maxY);
	}

	/** 
	 * Read a coordinate from InputStream.
	 * 
	 * @return A JTS's coordinate.
	 * @throws IOException 
	 */
	public Coordinate readCoordinate() throws IOException {
		// Only x and y are read; z keeps the two-argument Coordinate constructor's default, NaN in
		// JTS.
		return new Coordinate(
				this.readDouble(), 
				this.readDouble());
	}
}
