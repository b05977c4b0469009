/*
 * Encodes values, property maps, envelopes and JTS geometries into the tagged binary layout that
 * PropertyInputStream decodes. Each value and geometry write starts with a type byte, followed by
 * counts and payload in a fixed order, so reader and writer must stay in step tag for tag.
 * Geometry coordinates are either raw doubles or ints scaled around a reference computed by
 * getReference, and writeCoords emits one form or the other depending on whether that reference is
 * null. Multi-part geometries write a short part count and recurse for each part with the same
 * precision flag or reference.
 */
package com.naver.maroon.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

/**
 * PropertyOutputStream 
 * An DataOutputStream for properties and geometry.
 */
public class PropertyOutputStream extends DataOutputStream {

	/**
	 * Constructor
	 * 
	 * @param out OutputStream.
	 */
	public PropertyOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * Write a value to OutputStream.
	 * 
	 * @param object Value.
	 * 
	 * @throws IOException
	 */
	public void writeValue(Object object) throws IOException {
		// Null is written as tag 0 with no payload; each supported boxed type gets its own tag
		// followed by its fixed-width or UTF payload.
		if (object == null) {
			this.writeByte(0);
		}
		else if (object instanceof Integer) {
			this.writeByte(1);
			this.writeInt(((Integer) object).intValue());
		}
		else if (object instanceof Double) {
			this.writeByte(5);
			this.writeDouble(((Double) object).doubleValue());
		}
		else if (object instanceof Short) {
			this.writeByte(2);
			this.writeShort(((Short) object).shortValue());
		}
		else if (object instanceof Byte) {
			this.writeByte(9);
			this.writeByte(((Byte) object).byteValue());
		}
		else if (object instanceof Long) {
			this.writeByte(7);
			this.writeLong(((Long) object).longValue());
		}
		else if (object instanceof Float) {
			this.writeByte(6);
			this.writeFloat(((Float) object).floatValue());
		}
		else if (object instanceof Boolean) {
			this.writeByte(3);
			this.writeBoolean(((Boolean) object).booleanValue());
		}
		else if (object instanceof String) {
			this.writeByte(8);
			this.writeUTF((String) object);
		} 
		else if (object instanceof Character) {
			this.writeByte(4);
			this.writeChar(((Character) object).charValue());
		}
		else if (object instanceof Date) {
			this.writeByte(10);
			// Dates are stored as epoch milliseconds, so any Date subclass reads back as a plain
			// Date.
			this.writeLong(((Date) object).getTime());
		}
		else {
			// No tag byte is written for an unsupported value before the exception is thrown.
			throw new IOException("Unsupported type of value!");
		}
	}

	/**
	 * Write properties to OutputStream.
	 * 
	 * @param properties Properties.
	 * 
	 * @throws IOException
	 */
	public void writeProperties(Map<String, Object> properties) throws IOException {
		// Null and empty maps both write a zero count, so the reader returns an empty map for
		// either.
		if (properties == null || properties.isEmpty()) {
			this.writeByte(0);
		}
		else {
			// The count is written as one byte and read back as a signed byte, so it matches the
			// pair count only for maps of at most 127 entries.
			this.writeByte(properties.size());
			
			// Pairs go out in the map's iteration order; the reader collects them into a HashMap,
			// so that order carries no meaning.
			for (Map.Entry<String, Object> e : properties.entrySet()) {
				this.writeUTF(e.getKey());
				this.writeValue(e.getValue());
			}
		}
	}
	
	/**
	 * Write geometry to OutputStream with single precision.
	 * 
	 * @param geom Geometry.
	 * 
	 * @throws IOException
	 */
	public void writeGeometry(Geometry geom) throws IOException {
		// Lines and polygons default to the scaled-int form; points are written as doubles in
		// either mode.
		this.writeGeometry(geom, true);
	}
	
	/** 
	 * Write Geometry to OutputStream.
	 * 
	 * @param geom Geometry.
	 * @param singlePrecision Will geometry be serialized to single precision or double precision.
	 * 
	 * @throws IOException
	 */
	public void writeGeometry(Geometry geom, boolean singlePrecision) throws IOException {
		if (geom == null) {
			this.writeByte(0);
		} 
		else if (geom instanceof Point) {
			// Points ignore singlePrecision and always write two doubles under tag 20.
			this.writeByte(20);
			
			Coordinate[] cs = geom.getCoordinates();
			this.writeDouble(cs[0].x);
			this.writeDouble(cs[0].y);
		} 
		else if (geom instanceof LineString) {					
			// r stays null in double-precision mode, and that null is what makes writeCoords emit
			// doubles.
			double[] r = null;
			
			if (singlePrecision) {
				// Each line gets its own reference from its own envelope, written right after the
				// tag so the reader needs no outside data. LinearRing is a LineString, so rings
				// are written here too.
				r = this.getReference(geom);

				this.writeByte(30);
				
				this.writeDouble(r[0]);
				this.writeDouble(r[1]);
				this.writeDouble(r[2]);
			}
			else {
				this.writeByte(21);
			}
			
			CoordinateSequence coords = 
					((LineString) geom).getCoordinateSequence();
			
			this.writeCoords(coords, r);
		} 
		else if (geom instanceof Polygon) {
			double[] r = null;
			
			if (singlePrecision) {
				// One reference, taken from the whole polygon's envelope, is used for the shell
				// and all holes.
				r = this.getReference(geom);

				this.writeByte(31);

				this.writeDouble(r[0]);
				this.writeDouble(r[1]);
				this.writeDouble(r[2]);
			}
			else {
				this.writeByte(22);
			}
			
			Polygon poly = (Polygon) geom;
			
			// Write shell
			LineString lr = poly.getExteriorRing();
			CoordinateSequence coords = lr.getCoordinateSequence();
			this.writeCoords(coords, r);
			
			// Write holes
			int size = poly.getNumInteriorRing();
			// The hole count sits between the shell and the holes, matching the reader's order;
			// each hole then writes its own vertex count.
			this.writeInt(size);
			
			for (int i = 0; i < size; i++) { 
				lr = poly.getInteriorRingN(i);
				coords = lr.getCoordinateSequence();
				this.writeCoords(coords, r);
			}
		} 
		else if (geom instanceof MultiLineString) {
			// MultiLineString, MultiPolygon and MultiPoint are subclasses of GeometryCollection,
			// so they must be tested before the general collection branch, or all of them would be
			// written as tag 26.
			this.writeByte(24);
			
			int num = geom.getNumGeometries();
			// The part count goes out as a short, and parts recurse with the same singlePrecision
			// flag, so each line or polygon part gets its own reference.
			this.writeShort(num);
			for (int i = 0; i < num; i++) {
				this.writeGeometry(geom.getGeometryN(i), singlePrecision);
			}
		} 
		else if (geom instanceof MultiPolygon) {
			this.writeByte(25);
			
			int num = geom.getNumGeometries();
			this.writeShort(num);
			for (int i = 0; i < num; i++) {
				this.writeGeometry(geom.getGeometryN(i), singlePrecision);
			}
		} 
		else if (geom instanceof MultiPoint) {
			this.writeByte(23);
			
			int num = geom.getNumGeometries();
			this.writeShort(num);
			for (int i = 0; i < num; i++) {
				this.writeGeometry(geom.getGeometryN(i), singlePrecision);
			}
		}
		else if (geom instanceof GeometryCollection) {
			this.writeByte(26);
			
			int num = geom.getNumGeometries();
			this.writeShort(num);
			for (int i = 0; i < num; i++) {
				this.writeGeometry(geom.getGeometryN(i), singlePrecision);
			}
		} 
		else {
			// Any other Geometry subclass is rejected with an unchecked exception rather than an
			// IOException.
			throw new RuntimeException();
		}
	}

	/**
	 * Write geometry to OutputStream with integers.
	 * 
	 * @param geom Geometry.
	 * @param r Deserialization reference, r[0] and r[1] are offset to x and y value.
	 * 
	 * @throws IOException
	 */
	public void writeGeometry(Geometry geom, double[] r) throws IOException {
		if (geom == null) {
			this.writeByte(0);
		} 
		else if (geom instanceof Point) {
			// The caller's reference is not written to the stream, so the reader must be handed
			// the same array. Example: with reference (15, 20) and scale 10, the point (20, 17) is
			// written as ints 50 and -30.
			this.writeByte(29);
			
			Coordinate[] cs = geom.getCoordinates();
			// The int cast truncates toward zero, so decoding can be off by just under 1/scale per
			// ordinate; with scale 10 and reference x 15, an x of 15.27 scales to about 2.7, is
			// stored as 2, and reads back as 15.2.
			this.writeInt((int) ((cs[0].x - r[0]) * r[2]));
			this.writeInt((int) ((cs[0].y - r[1]) * r[2]));
		} 
		else if (geom instanceof LineString) {						
			// Tag 30 here has no reference header, so it pairs with
			// PropertyInputStream.readGeometry(double[]), whereas the same tag from the boolean
			// overload carries one.
			this.writeByte(30);
			
			CoordinateSequence coords = 
					((LineString) geom).getCoordinateSequence();
			
			this.writeCoords(coords, r);
		} 
		else if (geom instanceof Polygon) {
			this.writeByte(31);
			
			Polygon poly = (Polygon) geom;
			
			// Write shell
			LineString lr = poly.getExteriorRing();
			CoordinateSequence coords = lr.getCoordinateSequence();
			this.writeCoords(coords, r);
			
			// Write holes
			int size = poly.getNumInteriorRing();
			this.writeInt(size);
			
			for (int i = 0; i < size; i++) { 
				lr = poly.getInteriorRingN(i);
				coords = lr.getCoordinateSequence();
				this.writeCoords(coords, r);
			}
		} 
		else if (geom instanceof MultiLineString) {
			this.writeByte(24);
			
			int num = geom.getNumGeometries();
			this.writeShort(num);
			for (int i = 0; i < num; i++) {
				// Every part reuses the caller's reference, unlike the boolean overload, which
				// computes a reference for each part.
				this.writeGeometry(geom.getGeometryN(i), r);
			}
		} 
		else if (geom instanceof MultiPolygon) {
			this.writeByte(25);
			
			int num = geom.getNumGeometries();
			this.writeShort(num);
			for (int i = 0; i < num; i++) {
				this.writeGeometry(geom.getGeometryN(i), r);
			}
		} 
		else if (geom instanceof MultiPoint) {
			this.writeByte(23);
			
			int num = geom.getNumGeometries();
			this.writeShort(num);
			for (int i = 0; i < num; i++) {
				this.writeGeometry(geom.getGeometryN(i), r);
			}
		}
		else if (geom instanceof GeometryCollection) {
			this.writeByte(26);
			
			int num = geom.getNumGeometries();
			this.writeShort(num);
			for (int i = 0; i < num; i++) {
				this.writeGeometry(geom.getGeometryN(i), r);
			}
		} 
		else {
			throw new RuntimeException();
		}
	}
	
	/**
	 * Both forms write an int vertex count and then x,y pairs, dropping z and any further
	 * ordinates; with r set, each ordinate becomes (value - offset) * scale cast to int.
	 */
	private void writeCoords(CoordinateSequence coords, double[] r) throws IOException {
		if (r == null) {
			int size = coords.size();

			this.writeInt(size);

			for (int i = 0; i < size; i++) {
				this.writeDouble(coords.getOrdinate(i, 0));
				this.writeDouble(coords.getOrdinate(i, 1));
			}
		}
		else {
			int size = coords.size();
			
			this.writeInt(size);
			
			for (int i = 0; i < size; i++) {
				this.writeInt((int)((coords.getOrdinate(i, 0) - r[0]) * r[2]));
				this.writeInt((int)((coords.getOrdinate(i, 1) - r[1]) * r[2]));
			}
		}
	}
	
	/**
	 * Get serialization reference for the geometry.
	 * 
	 * @param geom Geometry.
	 * 
	 * @return Reference, r[0] and r[1] are offset to x and y value.
	 */
	public double[] getReference(Geometry geom) {
		// The reference is derived from the geometry's bounding envelope.
		return this.getReference(geom.getEnvelopeInternal());
	}
	
	/** 
	 * Get serialization reference for the envelope.
	 * 
	 * @param env Envelope.
	 * 
	 * @return Reference, r[0] and r[1] are offset to x and y value.
	 */
	public double[] getReference(Envelope env) {
		double w = env.getWidth();
		double h = env.getHeight();
	
		// Scale maps the envelope's diagonal onto Integer.MAX_VALUE with the centre as origin, so
		// a point inside the envelope lies at most half a diagonal from it and scales to at most
		// MAX_VALUE/2. Example: a 30 by 40 envelope has a diagonal of 50 and a scale of about
		// 42949672.9, and a corner 15 units off in x scales to about 644245094.
		double bbox = Math.sqrt(w * w + h * h);
		double scale = Integer.MAX_VALUE / bbox;
		
		// For a zero-size envelope the scale is Infinity; 0 times Infinity is NaN, which casts to
		// int 0, and 0 / Infinity decodes back to the centre.
		Coordinate c = env.centre();
		return new double[] {c.x, c.y, scale};
	}
	
	/**
	 * Write bounding box to OutputStream.
	 * 
	 * @param boundingBox An Envelope.
	 * @throws IOException
	 */
	public void writeBoundingBox(Envelope boundingBox) throws IOException {
		// No tag byte precedes the four doubles, so the reader must already know that a box comes
		// next.
		this.writeDouble(boundingBox.getMinX());
		this.writeDouble(boundingBox.getMinY());
		this.writeDouble(boundingBox.getMaxX());
		this.writeDouble(boundingBox.getMaxY());
	}

	/**
	 * Write coordinate to OutputStream
	 * 
	 * @param coord Coordinate.
	 * @throws IOException
	 */
	public void writeCoordinate(Coordinate coord) throws IOException {
		// Only x and y are written; z is not stored.
		this.writeDouble(coord.x);
		this.writeDouble(coord.y);
	}
}
