/*
 * Builds the two systems the map works in from WKT at class load, and derives transforms between
 * any two single coordinate reference systems by chaining optional steps. The steps undo the
 * source projection or geocentric form, shift datums through geocentric coordinates and WGS84 when
 * needed, then apply the target projection. Steps that do not apply are null, and concatenate
 * drops them. It also measures geodesic distance on a datum's ellipsoid.
 */
package com.naver.maroon.referencing;

import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.naver.maroon.referencing.crs.GeocentricCRS;
import com.naver.maroon.referencing.crs.ProjectedCRS;
import com.naver.maroon.referencing.crs.SingleCRS;
import com.naver.maroon.referencing.datum.Ellipsoid;
import com.naver.maroon.referencing.datum.GeodeticDatum;
import com.naver.maroon.referencing.datum.Transform;
import com.naver.maroon.referencing.operation.AffineTransform;
import com.naver.maroon.referencing.operation.ConcatenatedTransform;
import com.naver.maroon.referencing.operation.CoordinateOperation;
import com.naver.maroon.referencing.operation.GeocentricTransform;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.referencing.operation.SingleOperation;
import com.naver.maroon.referencing.operation.matrix.XAffineTransform;
import com.naver.maroon.referencing.wkt.WKTHelper;
import com.vividsolutions.jts.geom.Envelope;

/**
 * The coordinate reference systems the map uses, and the transforms and distances between them.
 */
public class CRSHelper {

	/**
	 * Also embedded as the base GEOGCS of MERCATOR, so the two systems share one datum definition.
	 */
	private static final String WGS84_WKT = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\","
			+ "SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],"
			+ "UNIT[\"Degree\",0.0174532925199433],AUTHORITY[\"EPSG\",\"4326\"]]";

	/** Longitude and latitude in degrees on WGS84 (EPSG:4326). */
	public static final CoordinateReferenceSystem WGS84 = getCRSFromWKT(WGS84_WKT);

	/** Web Mercator in metres (EPSG:3857), the map's own coordinates. */
	public static final CoordinateReferenceSystem MERCATOR = getCRSFromWKT(
			"PROJCS[\"WGS_1984_Web_Mercator_Auxiliary_Sphere\"," + WGS84_WKT
			+ ",PROJECTION[\"Mercator_Auxiliary_Sphere\"],PARAMETER[\"False_Easting\",0.0],"
			+ "PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",0.0],"
			+ "PARAMETER[\"Standard_Parallel_1\",0.0],PARAMETER[\"Auxiliary_Sphere_Type\",0.0],"
			+ "UNIT[\"Meter\",1.0],AUTHORITY[\"EPSG\",\"3857\"]]");

	/**
	 * A JTS Envelope takes x1, x2, y1, y2, so longitude spans -180..180 and latitude -90..90.
	 */
	public static final Envelope DEGREE_BBOX = new Envelope(-180, 180, -90, 90);

	/** The whole world in MERCATOR, ±π times the earth's radius on both axes. */
	public static final Envelope MERCATOR_BBOX = new Envelope(-20037508.34, 20037508.34,
			-20037508.34, 20037508.34);

	/** Used between equal systems. */
	private static final MathTransform IDENTITY = new XAffineTransform(3, 3, new double[] {1, 0,
			0, 0, 1, 0, 0, 0, 1});

	/**
	 * @throws IllegalArgumentException when the WKT cannot be read
	 */
	public static CoordinateReferenceSystem getCRSFromWKT(String wkt) {
		try {
			// Any failure, checked or not, is rethrown with the WKT itself as the message.
			return new WKTHelper(wkt).toCRS();
		} catch (Exception e) {
			throw new IllegalArgumentException(wkt, e);
		}
	}

	/**
	 * Returns the transform from src to tgt, or null when they are equal.
	 */
	public static MathTransform getMathTransform(CoordinateReferenceSystem src,
			CoordinateReferenceSystem tgt) {
		// Unlike getOperation, equal systems give null rather than the identity, so callers must
		// check for null; equality is by WKT.
		return src.equals(tgt) ? null : getOperation(src, tgt).getMathTransform();
	}

	/**
	 * Returns the operation from src to tgt: back from src's projection (or geocentric
	 * coordinates) to longitude and latitude, through geocentric coordinates to the other datum
	 * when it differs, then onto tgt's projection. Between equal systems its transform changes
	 * nothing.
	 */
	public static CoordinateOperation getOperation(CoordinateReferenceSystem src,
			CoordinateReferenceSystem tgt) {
		MathTransform mt = null;
		if (!src.equals(tgt)) {
			// Anything other than a SingleCRS fails here with ClassCastException.
			SingleCRS s = (SingleCRS) src;
			SingleCRS t = (SingleCRS) tgt;
			MathTransform toGeographic = null;
			// A geographic source needs no first step and leaves toGeographic null.
			if (s instanceof ProjectedCRS)
				toGeographic = ((ProjectedCRS) s).getMathTransform().inverse();
			else if (s instanceof GeocentricCRS)
				toGeographic = geocentric(s.getDatum()).inverse();
			MathTransform fromGeographic = null;
			if (t instanceof ProjectedCRS)
				fromGeographic = ((ProjectedCRS) t).getMathTransform();
			else if (t instanceof GeocentricCRS)
				fromGeographic = geocentric(t.getDatum());
			// Order matters: the source inverse comes first and the target projection last. For
			// MERCATOR to WGS84 the target step is null, so when the datums need no shift the
			// result is the inverse projection alone.
			mt = concatenate(toGeographic, datumShift(s.getDatum(), t.getDatum()),
					fromGeographic);
		}
		// When all three steps are null, as between two geographic systems on one unshifted datum
		// whose WKT differs only by name, the operation uses IDENTITY.
		return new SingleOperation(null, null, src, tgt, mt == null ? IDENTITY : mt);
	}

	/**
	 * Longitude and latitude of one datum to those of the other, or null when nothing changes.
	 */
	private static MathTransform datumShift(GeodeticDatum src, GeodeticDatum tgt) {
		MathTransform toWGS84 = toWGS84(src);
		MathTransform tgtToWGS84 = toWGS84(tgt);
		// There is nothing to shift only when neither datum has a WGS84 shift and the ellipsoids
		// are equal; differing ellipsoids still go through geocentric coordinates even without
		// shifts.
		if (toWGS84 == null && tgtToWGS84 == null && src.getEllipsoid().equals(tgt.getEllipsoid()))
			return null;
		// The target's own inverse transform is preferred over inverting its shift to WGS84.
		MathTransform fromWGS84 = tgt.getInverseTransform() != null ? tgt.getInverseTransform()
				.getMathTransform() : tgtToWGS84 == null ? null : tgtToWGS84.inverse();
		// Converts source lon/lat to geocentric on its ellipsoid, shifts to WGS84, shifts from
		// WGS84, then converts back to lon/lat on the target ellipsoid; null shifts drop out.
		return concatenate(geocentric(src), toWGS84, fromWGS84, geocentric(tgt).inverse());
	}

	/**
	 * The datum's geocentric shift to WGS84: its TRANSFORM, else its TOWGS84, else null.
	 */
	private static MathTransform toWGS84(GeodeticDatum datum) {
		Transform transform = datum.getTransform();
		if (transform != null)
			return transform.getMathTransform();
		if (datum.getBursaWolfParameters() != null)
			return new AffineTransform(datum.getBursaWolfParameters()[0].getAffineTransform());
		return null;
	}

	private static MathTransform geocentric(GeodeticDatum datum) {
		Ellipsoid e = datum.getEllipsoid();
		return new GeocentricTransform(e.getSemiMajorAxis(), e.getSemiMinorAxis(),
				e.getAxisUnit(), false);
	}

	/**
	 * Chains the transforms that are not null; null when all are.
	 */
	private static MathTransform concatenate(MathTransform... transforms) {
		MathTransform result = null;
		for (MathTransform mt : transforms) {
			if (mt != null)
				result = (result == null) ? mt : new ConcatenatedTransform(result, mt);
		}
		return result;
	}

	/**
	 * Distance along the ellipsoid of the datum between two points given in degrees, by
	 * Vincenty's inverse formula. For nearly antipodal points, where the iteration may not
	 * settle, the last estimate is used.
	 */
	public static double getDistanceInMeter(GeodeticDatum datum, double lat1, double lon1,
			double lat2, double lon2) {
		Ellipsoid ellipsoid = datum.getEllipsoid();
		double a = ellipsoid.getSemiMajorAxis();
		double b = ellipsoid.getSemiMinorAxis();
		// This is the flattening; for the WGS84 ellipsoid it is about 1/298.257223563 ≈ 0.0033528.
		double f = (a - b) / a;
		double L = Math.toRadians(lon2 - lon1);
		// Reduced latitudes, corrected for the flattening.
		double U1 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat1)));
		double U2 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat2)));
		double sinU1 = Math.sin(U1), cosU1 = Math.cos(U1);
		double sinU2 = Math.sin(U2), cosU2 = Math.cos(U2);
		// lambda starts at the longitude difference and is refined until it moves by less than
		// 1e-12 radians.
		double lambda = L, previous;
		double sinSigma, cosSigma, sigma, cos2Alpha, cos2SigmaM;
		// Caps the loop at 100 passes; the last lambda is kept either way.
		int iterations = 0;
		do {
			double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
			double p = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
			sinSigma = Math.sqrt(cosU2 * sinLambda * cosU2 * sinLambda + p * p);
			if (sinSigma == 0)
				return 0; // the same point
			cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
			sigma = Math.atan2(sinSigma, cosSigma);
			double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
			cos2Alpha = 1 - sinAlpha * sinAlpha;
			// on the equator cos²α is 0
			cos2SigmaM = (cos2Alpha == 0) ? 0 : cosSigma - 2 * sinU1 * sinU2 / cos2Alpha;
			double C = f / 16 * cos2Alpha * (4 + f * (4 - 3 * cos2Alpha));
			previous = lambda;
			lambda = L + (1 - C) * f * sinAlpha * (sigma + C * sinSigma
					* (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
		} while (Math.abs(lambda - previous) > 1e-12 && ++iterations < 100);
		// u² is built from cos²α and the axes; A and B are the series terms that turn the angular
		// distance sigma into arc length.
		double u2 = cos2Alpha * (a * a - b * b) / (b * b);
		double A = 1 + u2 / 16384 * (4096 + u2 * (-768 + u2 * (320 - 175 * u2)));
		double B = u2 / 1024 * (256 + u2 * (-128 + u2 * (74 - 47 * u2)));
		double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2
				* cos2SigmaM * cos2SigmaM) - B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma)
				* (-3 + 4 * cos2SigmaM * cos2SigmaM)));
		// The result is in the units of the semi-minor axis, which is metres for the WGS84
		// ellipsoid given in metres above.
		return b * A * (sigma - deltaSigma);
	}
}
