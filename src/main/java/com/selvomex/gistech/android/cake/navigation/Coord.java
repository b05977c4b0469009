/*
 * Holds plane geometry helpers for navigation: snapping a point onto a segment, unsigned and
 * signed differences between two headings in degrees, and scaling between map units and the
 * coordinates Map2Goog returns.
 */
package com.selvomex.gistech.android.cake.navigation;

import com.selvomex.gistech.android.cake.navigation.model.DPoint;

public class Coord {
	private static double GOOG_PRECISION = 100.0;

	/**
	 * Returns the point of segment (sx,sy)-(ex,ey) nearest (x,y); inn_spt and inn_ept are the
	 * projection's fractions from each end. E.g. segment (0,0)-(10,0): point (4,3) gives 0.4 and
	 * 0.6, so (4,0); point (12,3) gives 1.2 and -0.2, so the end (10,0).
	 */
	public static DPoint Projection(double sx, double sy, double ex, double ey, double x, double y) {
		DPoint ptResult = new DPoint();
		if (sx == ex && sy == ey) {
			ptResult.x = sx;
			ptResult.y = sy;
		} else {
			double rx = 0.0;
			double ry = 0.0;
			double stx = (ex - sx);
			double sty = (ey - sy);
			double spx = (x - sx);
			double spy = (y - sy);
			double si2 = stx * stx + sty * sty;
			double inn_spt = (spx * stx + spy * sty) / si2;
			double etx = (sx - ex);
			double ety = (sy - ey);
			double epx = (x - ex);
			double epy = (y - ey);
			double ei2 = etx * etx + ety * ety;
			double inn_ept = (epx * etx + epy * ety) / ei2;
			if (inn_spt > 0 && inn_ept > 0) {
				rx = sx + inn_spt * stx;
				ry = sy + inn_spt * sty;
			}
			if (inn_spt > 0 && inn_ept <= 0) {
				rx = ex;
				ry = ey;
			}
			if (inn_spt <= 0 && inn_ept > 0) {
				rx = sx;
				ry = sy;
			}

			ptResult.x = rx;
			ptResult.y = ry;
		}
		return ptResult;
	}
	/**
	 * Unsigned gap in 0..180 for headings in 0..360: start 10, end 350 gives 340, folded to 20.
	 */
	public static double gapAngle(double start, double end)
	{
		double angle = end - start;
		if (angle < 0)
			angle = angle * -1;
		if (angle > 180)
			angle = 360 - angle;
		return angle;
	}	
	public static int gapAngle(int start, int end)
	{
		int angle = end - start;
		if (angle < 0)
			angle = angle * -1;
		if (angle > 180)
			angle = 360 - angle;
		return angle;
	}
	
	/**
	 * Signed turn folded into -180..180: 350 to 10 gives -340, so 20; 10 to 350 gives -20.
	 */
	public static int dirAngle(int start, int end)
	{
		int angle = end - start;
		if (angle < -180)
			angle = 360 + angle;
		else if (angle > 180)
			angle = angle - 360;
		return angle;
	}
	
	//XXX 지도 좌표를 구글 좌표로 바꾼다.
	public static DPoint Map2Goog(double x, double y) {
		DPoint point = new DPoint();
		// GOOG_PRECISION 100 turns 12345 into 123.45; Goog2Map multiplies back.
		point.x = x / GOOG_PRECISION;
		point.y = y / GOOG_PRECISION;

		return point;
	}

	//XXX 구글 좌표를 지도 좌표로 바꾼다.
	public static DPoint Goog2Map(double x, double y) {
		DPoint point = new DPoint();
        point.x = x * GOOG_PRECISION;
        point.y = y * GOOG_PRECISION;

		return point;
	}
}
