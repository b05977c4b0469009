/*
 * Holds the seven shift parameters as public fields, turns them into a 4×4 geocentric matrix
 * through getAffineTransform, and writes them back out as a TOWGS84 element through toWKT. The
 * target datum given to the constructor is stored alongside.
 */
package com.naver.maroon.referencing.datum;

import com.naver.maroon.referencing.operation.matrix.Matrix4;
import com.naver.maroon.referencing.wkt.WKTHelper;

import java.io.Serializable;

/**
 * Seven-parameter shift of geocentric coordinates to a target datum. corresponds to a "TOWGS84"
 * element in a prj file, read as a position vector transformation (EPSG 9606).
 */
public class BursaWolfParameters implements Serializable {

	private static final long serialVersionUID = 2453346434853327066L;

	/** Translations, in metres. */
	public double dx, dy, dz;

	/** Rotations about the axes, in arc seconds. */
	public double ex, ey, ez;

	/** Scale difference, in parts per million. */
	public double ppm;

	/** The datum the shift leads to: WGS84 for a TOWGS84 element. */
	private GeodeticDatum fTargetDatum;

	/**
	 * The seven parameters start at 0 and are set directly on the fields afterwards; with all of
	 * them 0 the matrix is the identity.
	 */
	public BursaWolfParameters(GeodeticDatum targetDatum) {
		fTargetDatum = targetDatum;
	}

	/**
	 * The shift as a matrix on geocentric X, Y, Z: scale, small-angle rotation and translation.
	 */
	public Matrix4 getAffineTransform() {
		// Example: ppm 2 gives M = 1.000002, which scales the diagonal and, through RM, the
		// rotation terms as well.
		double M = 1 + ppm / 1000000d;
		// arc seconds to radians, scaled
		double RM = 4.84813681109536e-06 * M;
		// The sixteen values form four groups of four: dx, dy and dz end the first three groups,
		// 0, 0, 0, 1 is the last group, and every rotation angle is multiplied by RM.
		return new Matrix4(M, -ez * RM, ey * RM, dx, ez * RM, M, -ex * RM, dy, -ey * RM,
				ex * RM, M, dz, 0, 0, 0, 1);
	}

	/**
	 * For example TOWGS84[-146.414,507.337,680.507,0.0,0.0,0.0,0.0].
	 */
	public String toWKT() {
		final StringBuffer sb = new StringBuffer("TOWGS84[");
		double[] values = {dx, dy, dz, ex, ey, ez, ppm};
		for (int i = 0; i < values.length; i++) {
			// A comma goes before every value but the first, so the seven values get six commas.
			if (i > 0)
				sb.append(",");
			WKTHelper.appendObject(values[i], sb);
		}
		return sb.append("]").toString();
	}
}
