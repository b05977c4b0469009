/*
 * Checks the coordinate helper four ways: a WGS84 point projected to Mercator metres and back, the
 * ellipsoidal distance between two points, a Mercator system serialized by CRSAdapter and read
 * back as an equal one, and a transverse Mercator system parsed from WKT, written out and parsed
 * again. Transforms work in place on a coordinate array, here with source and target offset 0 and
 * one point.
 */
package com.naver.maroon.referencing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonElement;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.naver.maroon.referencing.datum.GeodeticDatum;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.util.CRSAdapter;

import org.junit.Test;

/**
 * The map's coordinate systems: WGS84 positions onto the Web Mercator map, geodesic distances,
 * and systems carried as WKT in style.json.
 */
public class CRSHelperTest {

    @Test
    public void wgs84PointGoesToMercatorMetresAndBack() {
        MathTransform mt = CRSHelper.getMathTransform(CRSHelper.WGS84, CRSHelper.MERCATOR);
        double[] p = {139.767125, 35.681236}; // Tokyo Station
        mt.transform(p, 0, p, 0, 1);
        // Mercator x is the radius 6378137 m times the longitude in radians: 139.767125° is about
        // 2.4394 rad, which gives about 15558805 m.
        assertArrayEquals(new double[] {15558805.185, 4256848.120}, p, 0.001);
        mt.inverse().transform(p, 0, p, 0, 1);
        // The inverse must restore the degrees to 1e-9, far finer than the 1 mm allowed going
        // forward.
        assertArrayEquals(new double[] {139.767125, 35.681236}, p, 1e-9);
    }

    @Test
    public void distanceOnTheEllipsoid() {
        // Vincenty's test line from Flinders Peak to Buninyong
        double d = CRSHelper.getDistanceInMeter(GeodeticDatum.WGS84, -37.9510334, 144.4248679,
                -37.6528211, 143.9264955);
        assertEquals(54972.271, d, 0.01);
        // Two equal points must give exactly zero, not a tiny rounding value.
        assertEquals(0, CRSHelper.getDistanceInMeter(GeodeticDatum.WGS84, 35, 139, 35, 139), 0);
    }

    @Test
    public void mercatorReadBackFromJsonIsTheSameSystem() {
        CRSAdapter adapter = new CRSAdapter();
        // The adapter is called directly with null type and context, so only its own serialize and
        // deserialize code is exercised.
        JsonElement json = adapter.serialize(CRSHelper.MERCATOR, null, null);
        CoordinateReferenceSystem crs = adapter.deserialize(json, null, null);
        assertEquals(CRSHelper.MERCATOR, crs);
        // Equal systems give no MathTransform at all while different ones do, so callers of
        // getMathTransform must check for null.
        assertNull(CRSHelper.getMathTransform(crs, CRSHelper.MERCATOR));
        assertNotNull(CRSHelper.getMathTransform(CRSHelper.WGS84, CRSHelper.MERCATOR));
        // an operation between equal systems still has a transform, which changes nothing
        double[] p = {1, 2};
        CRSHelper.getOperation(crs, CRSHelper.MERCATOR).getMathTransform().transform(p, 0, p, 0, 1);
        // The identity operation leaves the point unchanged, to a tolerance of 0.
        assertArrayEquals(new double[] {1, 2}, p, 0);
    }

    @Test
    public void transverseMercatorWrittenAsWktAndParsedBack() {
        CoordinateReferenceSystem utm = CRSHelper.getCRSFromWKT("PROJCS[\"UTM_Zone_31N\","
                + "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,"
                + "298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],"
                + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",500000.0],"
                + "PARAMETER[\"Central_Meridian\",3.0],PARAMETER[\"Scale_Factor\",0.9996],"
                + "UNIT[\"Meter\",1.0],AUTHORITY[\"EPSG\",\"32631\"]]");
        // Parsing the WKT that toWKT writes must keep both the name and the EPSG authority code.
        CoordinateReferenceSystem parsed = CRSHelper.getCRSFromWKT(utm.toWKT());
        assertEquals("UTM_Zone_31N", parsed.getName());
        assertEquals("32631", parsed.getAuthority().getCode());
        for (CoordinateReferenceSystem crs : new CoordinateReferenceSystem[] {utm, parsed}) {
            double[] p = {3, 45};
            // The point (3, 45) lies on the 3° central meridian, so its easting is exactly the
            // false easting 500000; its northing is the meridian distance to 45° scaled by 0.9996.
            CRSHelper.getMathTransform(CRSHelper.WGS84, crs).transform(p, 0, p, 0, 1);
            assertArrayEquals(new double[] {500000, 4982950.400}, p, 0.001);
        }
    }
}
