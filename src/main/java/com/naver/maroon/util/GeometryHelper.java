/*
 * Wraps one shared JTS GeometryFactory so the rest of the code builds points, lines, rings,
 * polygons and their multi and collection forms through static calls, plus an envelope builder and
 * an in-place coordinate transform. Each create method passes its arguments straight to the
 * factory, so the factory's own validation, such as requiring a closed ring, applies unchanged.
 */
package com.naver.maroon.util;

import com.naver.maroon.referencing.operation.MathTransform;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.impl.PackedCoordinateSequence;

public class GeometryHelper {

	/**
	 * In java.text.DecimalFormat syntax this prints at least one integer digit and up to sixteen
	 * fraction digits, with trailing zeros dropped.
	 */
	public static final String DECIMAL_FORMAT = "0.################" ;
	
	/**
	 * Built with the no-argument constructor and shared by every geometry made here, so all of
	 * them carry the same precision model and SRID.
	 */
	public static final GeometryFactory sJTSFactory =
			new GeometryFactory();
	
	public static Envelope createBoundingBox(double minx, 
			double miny, double maxx, double maxy) {
		// Envelope takes the x bounds and then the y bounds, so the arguments are reordered:
		// createBoundingBox(0, 10, 5, 20) spans x 0 to 5 and y 10 to 20.
		return new Envelope(minx, maxx, miny, maxy);
	}
	
	public static Point createPoint(double x, double y) {
		return sJTSFactory.createPoint(new Coordinate(x, y));
	}
	
	public static CoordinateSequence createCoordinateSequence(int size) {
		// Packed double storage with two ordinates per point, so sequences made here hold no z.
		return new PackedCoordinateSequence.Double(size, 2);
	}

	public static LineString createLineString(CoordinateSequence coords) {
		return sJTSFactory.createLineString(coords);
	}
	
	public static LinearRing createLinearRing(CoordinateSequence coords) {
		return sJTSFactory.createLinearRing(coords);
	}
	
	public static LinearRing createLinearRing(Coordinate[] coords) {
		return sJTSFactory.createLinearRing(coords);
	}
	
	public static Polygon createPolygon(LinearRing shell, LinearRing[] holes) {
		return sJTSFactory.createPolygon(shell, holes);
	}
	
	public static Geometry toGeometry(Envelope bbox) {
		return sJTSFactory.toGeometry(bbox);
	}
	
	public static Geometry transform(Geometry geometry, MathTransform mt,
			boolean copy) {
		// With copy false the caller's geometry itself is modified and returned.
		if (copy) {
			geometry = (Geometry) geometry.clone();
		}
		if (mt != null) {
			// The coordinate array is passed as both source and destination, then geometryChanged
			// clears cached data such as the envelope; a null transform returns the geometry
			// unchanged.
			Coordinate[] coords = geometry.getCoordinates();
			mt.transform(coords, coords);
			geometry.geometryChanged();
		}
		return geometry;
	}

	public static MultiPoint createMultiPoint(CoordinateSequence coords) {
		return sJTSFactory.createMultiPoint(coords);
	}
	
	public static MultiLineString createMultiLineString(LineString[] 
			lineStrings) {
		return sJTSFactory.createMultiLineString(lineStrings);
	}
	
	public static MultiPolygon createMultiPolygon(Polygon[] polygons) {
		return sJTSFactory.createMultiPolygon(polygons);
	}
	
	public static GeometryCollection createGeometryCollection(Geometry[]
			geometries) {
		return sJTSFactory.createGeometryCollection(geometries);
	}
	
	public static LineString createLineString(Coordinate[] coordinates) {
		return sJTSFactory.createLineString(coordinates);
	}
	
	public static MultiPoint createMultiPoint(Point[] points) {
		return sJTSFactory.createMultiPoint(points);
	}
	
	public static Point createPoint(Coordinate coordinate) {
		return sJTSFactory.createPoint(coordinate);
	}
	
	public static MultiPoint createMultiPoint(Coordinate[] coordinates) {
		return sJTSFactory.createMultiPoint(coordinates);
	}
	
}
