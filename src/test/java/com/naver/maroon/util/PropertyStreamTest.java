/*
 * Writes feature data with PropertyOutputStream into an in-memory buffer and reads it back with
 * PropertyInputStream over the same bytes, value by value, in the order written. Geometries are
 * written in two ways. One is relative to a reference of three doubles taken from a bounding box,
 * which writer and reader must share; the other uses no reference. Each test ends by comparing
 * what came back with what went in.
 */
package com.naver.maroon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The binary feature codec of the map data: what PropertyOutputStream writes, PropertyInputStream
 * reads back, in the order the group index and the z-files are read.
 */
public class PropertyStreamTest {

    /**
     * Every test writes into this buffer through fOut; JUnit makes a new instance for each test,
     * so the buffer starts empty each time.
     */
    private final ByteArrayOutputStream fBytes = new ByteArrayOutputStream();

    private final PropertyOutputStream fOut = new PropertyOutputStream(fBytes);

    /**
     * Takes a snapshot of the bytes written so far, so it must be called after all the writes.
     */
    private PropertyInputStream input() {
        return new PropertyInputStream(new ByteArrayInputStream(fBytes.toByteArray()));
    }

    private static Geometry geometry(String wkt) throws Exception {
        return new WKTReader(GeometryHelper.sJTSFactory).read(wkt);
    }

    @Test
    public void groupIndexAndZFileReadBackWithTheGroupReference() throws Exception {
        // The box, the polygon with a hole and the multipoint all lie in the same few hundred
        // Mercator metres, close to the reference taken from the box.
        Envelope bbox = new Envelope(15558000, 15559000, 4256000, 4257000);
        Geometry shop = geometry("POLYGON ((15558100 4256100, 15558300 4256100, 15558300 4256300,"
                + " 15558100 4256100), (15558200 4256150, 15558250 4256150, 15558250 4256200,"
                + " 15558200 4256150))");
        Geometry pois = geometry("MULTIPOINT ((15558150.25 4256120.75), (15558900 4256900))");
        // The reference is also written as three plain doubles, so the reader can rebuild it
        // before reading the geometries that depend on it.
        double[] r = fOut.getReference(bbox);
        fOut.writeUTF("group1");
        fOut.writeBoundingBox(bbox);
        fOut.writeDouble(r[0]);
        fOut.writeDouble(r[1]);
        fOut.writeDouble(r[2]);
        fOut.writeInt(3); // z-order
        fOut.writeGeometry(shop, r);
        fOut.writeByte(2); // attribute key, string index
        fOut.writeInt(7);
        fOut.writeByte(-1);
        fOut.writeGeometry(pois, r);

        PropertyInputStream in = input();
        assertEquals("group1", in.readUTF());
        assertEquals(bbox, in.readBoundingBox());
        double[] ref = {in.readDouble(), in.readDouble(), in.readDouble()};
        assertEquals(3, in.readInt());
        Geometry read = in.readGeometry(ref);
        // Geometries coded against the reference come back within 1e-5 of the input, including the
        // fractional .25 and .75 coordinates of the multipoint.
        assertTrue(read.equalsExact(shop, 1e-5));
        assertEquals(2, in.readByte());
        assertEquals(7, in.readInt());
        assertEquals(-1, in.readByte());
        assertTrue(in.readGeometry(ref).equalsExact(pois, 1e-5));
        // read returns -1 only at the end of the stream, so nothing was left unread.
        assertEquals(-1, in.read());
    }

    @Test
    public void everyValueTypeAndSelfReferencedGeometryReadBack() throws Exception {
        Map<String, Object> properties = new LinkedHashMap<String, Object>();
        Object[] values = {null, 1, (short) 2, true, 'c', 5.5, 6.5f, 7L, "name", (byte) 9,
                new Date(10)};
        for (Object value : values) {
            // Each key is the map's size before the put, so the eleven values get the keys "0" to
            // "10", the null value included.
            properties.put(String.valueOf(properties.size()), value);
        }
        Geometry line = geometry("LINESTRING (139.1 35.2, 139.3 35.6, 139.9 35.0)");
        Geometry point = geometry("POINT (139.767125 35.681236)");
        fOut.writeProperties(properties);
        fOut.writeGeometry(line);
        fOut.writeGeometry(point);

        PropertyInputStream in = input();
        assertEquals(properties, in.readProperties());
        assertTrue(in.readGeometry().equalsExact(line, 1e-8));
        // The point must come back exactly, while the line is allowed an error of 1e-8.
        assertTrue(in.readGeometry().equalsExact(point, 0));
    }
}
