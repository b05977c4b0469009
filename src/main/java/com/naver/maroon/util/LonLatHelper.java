/*
 * Static helpers for longitude/latitude math on double arrays laid out as {lon, lat, alt} in
 * degrees: bearings between two points, folding angles back into range, wrap-aware differences,
 * and conversion between geodetic and Earth-centered Cartesian coordinates for a given ellipsoid.
 * Both conversion methods use the same Cartesian layout: index 0 points east at the Greenwich
 * meridian, index 1 lies along the polar axis and index 2 points toward Greenwich. Methods that
 * take an out array or result object fill it, and allocate a new one only when it is null, so
 * callers can reuse buffers.
 */
package com.naver.maroon.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

public class LonLatHelper {
	/**
	 * Planar bearing in degrees, clockwise from north, from atan2(lonDif, latDif) on the raw
	 * coordinate differences; the result lies in (-180, 180], e.g. (0,0) to (1,0) gives 90.
	 */
	public static double linearAzimuth(double[] lonLat1, double[] lonLat2) {
		double lat1 = Math.toRadians(lonLat1[1]);
		double lon1 = Math.toRadians(lonLat1[0]);
		double lat2 = Math.toRadians(lonLat2[1]);
		double lon2 = Math.toRadians(lonLat2[0]);

		if (lat1 == lat2 && lon1 == lon2)
			return 0.0;

		double lonDif = lon2 - lon1;
		double latDif = lat2 - lat1;
		
		// Takes the short way across the antimeridian: from lon 179 to -179 the raw difference of
		// -358 degrees becomes 2, so the bearing points east rather than west.
		if (Math.abs(lonDif) > Math.PI) {
			if (lonDif > 0)
				lonDif = -(2.0 * Math.PI - lonDif);
			else
				lonDif = (2.0 * Math.PI) + lonDif;
		}

		double angle = Math.atan2(lonDif, latDif);

		// atan2 only yields NaN when a coordinate is NaN; such input reports a bearing of 0.
		if (Double.isNaN(angle))
			angle = 0;
		else
			angle = Math.toDegrees(angle);

		return angle;
	}

	/**
	 * Initial bearing of the great circle from the first point to the second, clockwise from north
	 * in (-180, 180]; along the equator from lon 0 to lon 90, y is 1 and x is 0, giving 90.
	 */
	public static double greatCircleAzimuth(double[] lonLat1, double[] lonLat2) {
		double lat1 = Math.toRadians(lonLat1[1]);
		double lon1 = Math.toRadians(lonLat1[0]);
		double lat2 = Math.toRadians(lonLat2[1]);
		double lon2 = Math.toRadians(lonLat2[0]);

		if (lat1 == lat2 && lon1 == lon2)
			return 0.0;

		// On a shared meridian the bearing is due south or due north, so it is returned without
		// the trigonometry.
		if (lon1 == lon2)
			return lat1 > lat2 ? 180.0 : 0.0;

		double y = Math.cos(lat2) * Math.sin(lon2 - lon1);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
				* Math.cos(lat2) * Math.cos(lon2 - lon1);
		double angle = Math.atan2(y, x);

		if (Double.isNaN(angle))
			angle = 0;
		else
			angle = Math.toDegrees(angle);

		return angle;
	}

	/**
	 * Each component of coord is read before that slot of out is written, so coord and out may be
	 * the same array; Java's % keeps the sign of the dividend.
	 */
	public static double[] normalizeDegree(double[] coord, double[] out) {
		if (out == null)
			out = new double[3];
		
		out[2] = coord[2];

		// Latitude past a pole is reflected back: 100 becomes 80 and -100 becomes -80.
		double latDegree = coord[1] % 180.0;
		if (latDegree > 90)
			latDegree = 180 - latDegree;
		else if (latDegree < -90)
			latDegree = -180 - latDegree;
		
		out[1] = latDegree;
		
		// Longitude is wrapped into [-180, 180]: 190 becomes -170 and 370 becomes 10.
		double lonDegree = coord[0] % 360.0;

		if (lonDegree > 180)
			lonDegree -= 360;
		else if (lonDegree < -180)
			lonDegree += 360;
		
		out[0] = lonDegree;

		return out;
	}

	/**
	 * Signed longitude change from lon1 to lon2 the shorter way round: 170 to -170 gives -340,
	 * which is folded to 20.
	 */
	public static double computeLonDifference(double lon1, double lon2) {
		double result = lon2 - lon1;

		if (Math.abs(result) > 180) {
			if (lon1 > lon2)
				result = 360.0 + result;
			else
				result = -(360.0 - result);
		}

		return result;
	}

	/**
	 * Same folding with a 180-degree period: 60 to -60 gives -120, which becomes 60.
	 */
	public static double computeLatDifference(double lat1, double lat2) {
		double result = lat2 - lat1;

		if (Math.abs(result) > 90) {
			if (lat1 > lat2)
				result = 180.0 + result;
			else
				result = -(180.0 - result);
		}

		return result;
	}

	/**
	 * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0; all three
	 * components are read, so both arrays need length 3.
	 */
	public static boolean checkEquality(double[] coord1, double[] coord2) {
		return Double.compare(coord1[0], coord2[0]) == 0
				&& Double.compare(coord1[1], coord2[1]) == 0
				&& Double.compare(coord1[2], coord2[2]) == 0;
	}

	/**
	 * Closed-form inverse of geodeticToCartesian for the same ellipsoid: the input is permuted
	 * into X toward Greenwich, Y east and Z up, and the result is {lon and lat in degrees, height
	 * in axis units}.
	 */
	public static double[] cartesianToGeodetic(double semimajorAxis,
			double eccentricSquared, double[] cartesian, double[] out) {
		double Y = cartesian[0];
		double Z = cartesian[1];
		double X = cartesian[2];

		// Permutation of X,Y,Z (1,2,3)->(2,3,1), that is Z is up and X is
		// Greenwich

		double XXpYY = X * X + Y * Y;
		double helper1 = Math.sqrt(XXpYY);

		double geoideA = 1 / (semimajorAxis * semimajorAxis);
		double E2 = eccentricSquared;
		double E4 = E2 * E2;
		double F = XXpYY * geoideA;
		double G = Z * Z * (1.0 - E2) * geoideA;
		double C = (F + G - E4) / 6.0;

		// sign tells on which side of the evolute the point lies
		double H = 8.0 * C * C * C + E4 * F * G;
		double h, phi;

		// A non-positive H with G of 0 is a point in the equatorial plane; there h and phi come
		// from a direct formula instead of the root U.
		if (!(H > 0) && G == 0) {
			// inside the evolute on the equatorial plane
			double helper2 = Math.sqrt(1.0 - E2);
			double helper3 = Math.sqrt(E2 - F);
			double e = Math.sqrt(E2);
			h = -semimajorAxis * helper2 * helper3 / e;
			phi = helper3 / (e * helper3 + Math.sqrt(F) * helper2);
		} else {
			double U;

			if (H > 0) {
				double helper2 = Math.sqrt(H);
				double helper3 = Math.sqrt(E4 * F * G);

				// For large H the second cube root is replaced by 2C²/helper4, which is equal
				// because the product of the two cube roots is 4C², and avoids subtracting the
				// nearly equal helper2 and helper3.
				if (H > (10 * E2)) {
					double helper4 = Math.cbrt((helper2 + helper3)
							* (helper2 + helper3));
					U = 0.5 * helper4 + C + 2 * C * C / helper4;
				} else {
					U = 0.5 * Math.cbrt((helper2 + helper3) * (helper2 + helper3))
							+ C
							+ 0.5 * Math.cbrt((helper2 - helper3) * (helper2 - helper3));
				}
			} else {
				// Negative H takes the trigonometric form with angle t in place of cube roots.
				double helper2 = Math.sqrt(-H);
				double helper3 = Math.sqrt(-8.0 * C * C * C);
				double helper4 = Math.sqrt(E4 * F * G);
				double t = 2.0 * Math.atan2(helper4, helper2 + helper3) / 3.0;
				U = -4.0 * C * Math.sin(t)
						* Math.cos(Math.PI / 6.0 + t);
			}

			double V = Math.sqrt(U * U + E4 * G);
			double W = (U + V - G) * E2 / (2.0 * V);
			double K = (U + V) / (Math.sqrt(W * W + U + V) + W);
			double helper5 = K * helper1 / (K + E2);
			double helper7 = Math.sqrt(helper5 * helper5 + Z * Z);
			h = ((K + E2 - 1.0) * helper7) / K;
			phi = 2.0 * Math.atan2(Z, helper7 + helper5);
		}

		double helper10, helper12;
		helper12 = Math.sqrt(2.0);

		// Longitude by the half-angle form 2·atan2(Y, r + X), switching to an equivalent form when
		// r + X is small (near longitude 180) to keep precision; X 0, Y 1 gives 2·atan2(1, 1),
		// i.e. 90 degrees.
		if ((helper12 - 1.0) * Y < helper1 + X) {
			helper10 = 2.0 * Math.atan2(Y, helper1 + X);
		} else if (helper1 + Y < (1.0 + helper12) * X) {
			helper10 = -Math.PI / 2.0 + 2.0 * Math.atan2(X, helper1 - Y);
		} else {
			helper10 = Math.PI / 2.0 - 2.0 * Math.atan2(X, helper1 + Y);
		}

		if (out == null)
			out = new double[3];
		out[0] = Math.toDegrees(helper10);
		out[1] = Math.toDegrees(phi);
		out[2] = h;
		return out;
	}

	public static double[] geodeticToCartesian(double semimajorAxis,
			double eccentricSquared, double[] geodetic, double[] out) {
		// A two-element array is read as altitude 0.
		double altitude = geodetic.length > 2 ? geodetic[2] : 0;
		double rlat = Math.toRadians(geodetic[1]);
		double rlon = Math.toRadians(geodetic[0]);
		double clat = Math.cos(rlat);
		double slat = Math.sin(rlat);
		double clon = Math.cos(rlon);
		double slon = Math.sin(rlon);

		// Prime vertical radius of curvature at this latitude; the polar component scales it by (1
		// - e²).
		double dn = semimajorAxis
				/ Math.sqrt(1.0 - eccentricSquared * slat * slat);

		if (out == null)
			out = new double[3];

		out[0] = (dn + altitude) * clat * slon;
		out[1] = (dn * (1.0 - eccentricSquared) + altitude) * slat;
		out[2] = (dn + altitude) * clat * clon;

		return out;
	}

	/**
	 * Diagonal length of the envelope: a 3 by 4 box gives 5.
	 */
	public static double getSize(Envelope bounds) {
		double width = bounds.getMaxX() - bounds.getMinX();
		double height = bounds.getMaxY() - bounds.getMinY();

		return Math.sqrt(width * width + height * height);
	}

	/**
	 * Unit normal by the cross product of the two edges from p1, following the right-hand rule in
	 * point order; collinear or repeated points give a zero vector, returned as is instead of
	 * dividing by zero length.
	 */
	public static Coordinate computeTriangleNormal(Coordinate p1,
			Coordinate p2, Coordinate p3, Coordinate result) {
		// Normal = (P.B - P.A) x (P.C - P.A)

		double nx = (p2.y - p1.y) * (p3.z - p1.z) - (p2.z - p1.z)
				* (p3.y - p1.y);
		double ny = (p2.z - p1.z) * (p3.x - p1.x) - (p2.x - p1.x)
				* (p3.z - p1.z);
		double nz = (p2.x - p1.x) * (p3.y - p1.y) - (p2.y - p1.y)
				* (p3.x - p1.x);

		double l2 = nx * nx + ny * ny + nz * nz;

		if (result == null)
			result = new Coordinate();

		if (l2 == 0) {
			result.x = nx;
			result.y = ny;
			result.z = nz;
		} else {
			double l = Math.sqrt(l2);
			result.x = nx / l;
			result.y = ny / l;
			result.z = nz / l;
		}

		return result;
	}

	/**
	 * The corners are normalized separately and the envelope is rebuilt from them, so min and max
	 * can swap: x from 170 to 190 becomes 170 and -170, giving an envelope from -170 to 170.
	 */
	public static Envelope normalizeDegree(Envelope normalizeEnv) {

		double[] lonLat1 = { normalizeEnv.getMinX(), normalizeEnv.getMinY(), 0 };
		double[] lonLat2 = { normalizeEnv.getMaxX(), normalizeEnv.getMaxY(), 0 };

		normalizeDegree(lonLat1, lonLat1);
		normalizeDegree(lonLat2, lonLat2);

		Envelope normalizedEnv = new Envelope();

		normalizedEnv.expandToInclude(lonLat1[0], lonLat1[1]);
		normalizedEnv.expandToInclude(lonLat2[0], lonLat2[1]);

		return normalizedEnv;

	}

	/**
	 * Clamps each corner into [-180, 180] by [-90, 90] instead of wrapping: minX -200 becomes
	 * -180.
	 */
	public static Envelope trimDegree(Envelope normalizeEnv) {

		Envelope trimEnv = new Envelope();

		trimEnv.expandToInclude(
				Math.min(180, Math.max(-180, normalizeEnv.getMinX())),
				Math.min(90, Math.max(-90, normalizeEnv.getMinY())));

		trimEnv.expandToInclude(
				Math.min(180, Math.max(-180, normalizeEnv.getMaxX())),
				Math.min(90, Math.max(-90, normalizeEnv.getMaxY())));

		return trimEnv;
	}
}
