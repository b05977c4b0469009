/*
 * Static helpers for the GL map renderer. The first group orders sectors for loading and drawing,
 * converts between longitude/latitude degrees and spherical Mercator meters on the WGS84
 * semi-major axis, turns JTS geometries into Android Paths, and works out envelopes in view units.
 * The mesh builders (lineStrip, tessellate, extrudeSides) share getAABBox and getPrecisionFactor.
 * They store every vertex relative to the bounding-box centre and rounded to a power-of-ten grid
 * before it becomes a float. createTexture renders label text into a power-of-two bitmap, wrapping
 * lines through breakText, which uses the private Token and Line classes. getGeograpicDistance
 * measures the gap between a geometry and a point in meters.
 */
package com.naver.map.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.naver.map.nml.NMLMap;
import com.naver.maroon.referencing.CRSHelper;
import com.naver.maroon.referencing.datum.Ellipsoid;
import com.naver.maroon.referencing.datum.GeodeticDatum;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.util.AABBox;
import com.naver.maroon.util.BufferHelper;
import com.naver.maroon.util.Vec;
import com.naver.sally.rg.RGFloor;
import com.naver.sally.rg.RGLineInfo;
import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUtessellator;
import javax.media.opengl.glu.GLUtessellatorCallback;

/**
 * Holds only static members and keeps no state of its own, so its methods can be called from any
 * thread that owns the objects passed in.
 */
public class GLHelper {
	/**
	 * Appended to the truncated text of the last allowed line when breakText has more lines than
	 * maxLine.
	 */
	private static final String DOT_TEXT = "..";
	/**
	 * Tolerance for the ±180 longitude test in geodeticToCartesian, so a value like 180.00000001
	 * is not wrapped to -180.
	 */
	public static final double EPS = 1E-7;
	/**
	 * Sphere radius used both ways by the Mercator formulas; the minor axis is not used by the
	 * shown methods.
	 */
	public static final double SEMI_MAJOR = Ellipsoid.WGS84.getSemiMajorAxis();
	public static final double SEMI_MINOR = Ellipsoid.WGS84.getSemiMinorAxis();

	/**
	 * Loading order: a higher fLevel sorts first, so level 15 comes before level 14. Within one
	 * level, the sector nearer the eye comes first. Returns 0 only when level and distance are
	 * both equal.
	 */
	public static final Comparator<GLSector> SECTOR_LOADING_ORDER_COMPARATOR = new Comparator<GLSector>() {
		@Override
		public int compare(GLSector lhs, GLSector rhs) {
			GLSectorKey ak = lhs.getKey();
			GLSectorKey bk = rhs.getKey();

			int a = ak.fLevel;
			int b = bk.fLevel;

			int comp = 0;

			if (a == b) {
				comp = 0;
			} else if (a > b) {
				comp = -1;
			} else {
				comp = 1;
			}

			if (comp == 0) {
				double c = lhs.getDistanceFromEye();
				double d = rhs.getDistanceFromEye();

				if (c == d) {
					comp = 0;
				} else if (c < d) {
					comp = -1;
				} else {
					comp = 1;
				}
			}

			return comp;
		}
	};

	/**
	 * Drawing order is the reverse of the loading order on levels: a lower fLevel sorts first.
	 * Ties are still broken by ascending distance from the eye.
	 */
	public static final Comparator<GLSector> SECTOR_DRAWING_ORDER_COMPARATOR = new Comparator<GLSector>() {
		@Override
		public int compare(GLSector lhs, GLSector rhs) {
			GLSectorKey ak = lhs.getKey();
			GLSectorKey bk = rhs.getKey();

			int a = ak.fLevel;
			int b = bk.fLevel;

			int comp = 0;

			if (a == b) {
				comp = 0;
			} else if (a < b) {
				comp = -1;
			} else {
				comp = 1;
			}

			if (comp == 0) {
				double c = lhs.getDistanceFromEye();
				double d = rhs.getDistanceFromEye();

				if (c == d) {
					comp = 0;
				} else if (c < d) {
					comp = -1;
				} else {
					comp = 1;
				}
			}

			return comp;
		}
	};

	/**
	 * Subtracting one and masking clears the lowest set bit, so only a single-bit value gives 0.
	 * For 8, 7&8=0 gives true; for 6, 5&6=4 gives false. 0 also returns true, since -1&0 is 0.
	 */
	public static boolean isPowerOfTwo(int val) {
		return ((val - 1) & val) == 0;
	}

	/**
	 * Doubles from 1 until it reaches val. For example, 100 gives 128 and 64 gives 64. Any val of
	 * 1 or less returns 1. The doubling stays in int range only for val up to 2^30.
	 */
	public static int nextPowerOfTwo(int val) {
		int ret = 1;

		while (ret < val) {
			ret <<= 1;
		}

		return ret;
	}

	/**
	 * Keeps the z value when the input has one.
	 */
	public static double[] cartesianToGeodetic(double[] in, double[] out) {
		return cartesianToGeodetic(in, out, false);
	}

	/**
	 * Inverse spherical Mercator. x/R is the longitude in radians, and atan(sinh(y/R)) is the
	 * latitude, so y=0 maps to latitude 0. A new three-element array is made when out is null.
	 */
	public static double[] cartesianToGeodetic(double[] in, double[] out, boolean ignoreZ) {
		if (out == null) {
			out = new double[3];
		}

		out[0] = Math.toDegrees(in[0] / SEMI_MAJOR);
		out[1] = Math.toDegrees(Math.atan(Math.sinh(in[1] / SEMI_MAJOR)));
		// z is copied only when it is wanted, present and not NaN. Otherwise a third output slot,
		// if any, is set to 0.
		if (ignoreZ == false && in.length > 2 && !Double.isNaN(in[2])) {
			out[2] = in[2];
		} else if (out.length > 2) {
			out[2] = 0;
		}

		return out;
	}

	/**
	 * Forward spherical Mercator for [lon, lat, z] degrees; both arrays need at least three
	 * elements, because in[2] is read. Latitude is first folded over the poles, then longitude is
	 * wrapped. Example: lon 10, lat 100 gives 190 after adding 90, which is folded to 170 with lon
	 * 190. After subtracting 90 that is lat 80, and 190 wraps to -170, so the point is projected
	 * as (-170, 80).
	 */
	public static double[] geodeticToCartesian(double[] in, double[] out) {
		if (out == null) {
			out = new double[3];
		}

		// Full turn in degrees; half of it, 180, is both the pole fold point on the shifted scale
		// and the longitude bound.
		final double wrapSize = 360f;

		final double lat0 = in[1];
		final double lon0 = in[0]; // in degrees (already).

		// normalize lat to 0-360, where 0 is the South Pole, 90 is the
		// equator, 180 is the North Pole, etc.

		double lat = (lat0 + 90f) % wrapSize; // add 90 to translate to a Y
												// that is positive up.

		double lon = lon0;

		// A shifted latitude above 180 has passed the north pole, and a negative one has passed
		// the south pole. Both are reflected, and both move the longitude half a turn.
		if (lat > wrapSize / 2f) {
			// across the pole.
			lat = wrapSize - lat; // bring it back to an equivalent value
									// and...

			lon += wrapSize / 2f; // it's across the pole, so longitude wraps
									// around by 180 (wrapSize / 2);
		} else if (lat < 0) {
			// also across the pole.
			lat = -lat; // bring it around to its normal value.
			lon += wrapSize / 2f;
		}

		lat -= 90f; // put it back to a -90 to +90 measure of latitude.

		// Java's % keeps the sign of the dividend, so -200 stays -200 here and is fixed by the
		// wrap below.
		lon = lon % wrapSize; // limits the range of longitude to
								// (-wrapSize, wrapSize)

		if (lon > wrapSize / 2f || lon < -wrapSize / 2f) {
			System.currentTimeMillis(); // set a breakpoint here to detect
										// out-of-range longitudes.
		}

		// wrap longitude into the range of -180 to +180
		if ((lon - wrapSize / 2f) > EPS) { // e.g., > 180
			lon -= wrapSize;
		} else if ((lon + wrapSize / 2f) < -EPS) { // e.g., < -180
			lon += wrapSize;
		}

		out[1] = lat;
		out[0] = lon;

		// clamp to the latitude limit of the Mercator projection
		if (out[1] > 85.05112877764515) {
			out[1] = 85.05112877764515;
		}

		if (out[1] < -85.05112877764515) {
			out[1] = -85.05112877764515;
		}

		// x is the longitude arc length on the sphere, and y is R·ln(tan(π/4 + φ/2)). At latitude
		// 0, y is 0.
		out[0] = Math.toRadians(out[0]) * SEMI_MAJOR;
		out[1] = Math.log(Math.tan(Math.PI / 4d + Math.toRadians(out[1]) / 2d)) * SEMI_MAJOR;
		// NaN heights become 0, so later buffers never hold NaN.
		out[2] = Double.isNaN(in[2]) ? 0 : in[2];

		return out;
	}

	/**
	 * Appends g to dest, or to a new Path when dest is null, and optionally maps each coordinate
	 * through transform first. Points add a moveTo only, so they draw nothing on their own. Lines
	 * add a moveTo followed by lineTos. Polygons add the exterior ring and then each hole, each as
	 * its own closed contour.
	 */
	public static Path toPath(Geometry g, MathTransform transform, final Path dest) {
		Path path = dest;
		if (path == null) {
			path = new Path();
		}

		// Types are matched by exact class, so subclasses of Point, LineString or Polygon (JTS's
		// LinearRing, for instance) add nothing to the path.
		Class<?> clazz = g.getClass();

		// Members of a collection are appended to the same Path, so all parts of a multi-geometry
		// end up in one drawable.
		if (g instanceof GeometryCollection) {
			GeometryCollection gc = (GeometryCollection) g;

			for (int j = 0, numGeos = gc.getNumGeometries(); j < numGeos; j++) {
				Geometry p = gc.getGeometryN(j);
				toPath(p, transform, path);
			}
		} else if (clazz.equals(Point.class)) {
			Coordinate c = g.getCoordinate();

			if (transform == null) {
				path.moveTo((float) c.x, (float) c.y);
			} else {
				// One two-element array is reused for every transformed coordinate of this
				// geometry.
				double[] coord = new double[2];
				transform.transform(c, coord);
				path.moveTo((float) coord[0], (float) coord[1]);
			}

		} else if (clazz.equals(LineString.class)) {
			LineString ls = (LineString) g;
			Coordinate[] coords = ls.getCoordinates();

			if (transform == null) {
				for (int i = 0; i < coords.length; i++) {
					if (i == 0) {
						path.moveTo((float) coords[i].x, (float) coords[i].y);
					} else {
						path.lineTo((float) coords[i].x, (float) coords[i].y);
					}
				}
			} else {
				double[] coord = new double[2];

				for (int i = 0; i < coords.length; i++) {
					transform.transform(coords[i], coord);

					if (i == 0) {
						path.moveTo((float) coord[0], (float) coord[1]);
					} else {
						path.lineTo((float) coord[0], (float) coord[1]);
					}
				}
			}

		} else if (clazz.equals(Polygon.class)) {
			Polygon polygon = (Polygon) g;

			Coordinate[] coords = polygon.getExteriorRing().getCoordinates();

			// The loop index is shared with the hole loop below.
			int i;

			if (transform == null) {
				for (int k = 0; k < coords.length; k++) {
					if (k == 0) {
						path.moveTo((float) coords[k].x, (float) coords[k].y);
					} else {
						path.lineTo((float) coords[k].x, (float) coords[k].y);
					}
				}
			} else {
				double[] coord = new double[2];

				for (i = 0; i < coords.length; i++) {
					transform.transform(coords[i], coord);

					if (i == 0) {
						path.moveTo((float) coord[0], (float) coord[1]);
					} else {
						path.lineTo((float) coord[0], (float) coord[1]);
					}
				}
			}

			// The exterior is closed before the holes are appended, so each ring stays a separate
			// contour.
			path.close();

			int numHoles = polygon.getNumInteriorRing();

			for (int j = 0; j < numHoles; j++) {
				LineString iring = polygon.getInteriorRingN(j);
				coords = iring.getCoordinates();

				if (transform == null) {
					for (i = 0; i < coords.length; i++) {
						if (i == 0) {
							path.moveTo((float) coords[i].x, (float) coords[i].y);
						} else {
							path.lineTo((float) coords[i].x, (float) coords[i].y);
						}
					}
				} else {
					double[] coord = new double[2];

					for (i = 0; i < coords.length; i++) {
						transform.transform(coords[i], coord);

						if (i == 0) {
							path.moveTo((float) coord[0], (float) coord[1]);
						} else {
							path.lineTo((float) coord[0], (float) coord[1]);
						}
					}
				}

				path.close();
			}
		}

		return path;
	}

	/**
	 * Grows an envelope over the route's points, padding each point by the given pixels in meters
	 * at minLevel. It stops at the first point that would make the envelope wider or taller than
	 * the viewport at that level. Returns null when the floor has no points. With a single point,
	 * it returns that point's padded box.
	 */
	public static Envelope measureRouteViewEnvelope(GLMapView mapView, RGFloor fg, double minLevel,
			double paddingPixelX, double paddingPixelY) {
		double mpp = mapView.getMeterPerPixel(minLevel);
		double maxWidth = mpp * mapView.getViewportWidth();
		double maxHeight = mpp * mapView.getViewportHeight();
		double ew = mpp * paddingPixelX;
		double eh = mpp * paddingPixelY;
		Envelope prev = null;
		Envelope next = null;
		boolean exceed = false;

		List<RGLineInfo> lines = fg.getLineInfos();

		for (RGLineInfo line : lines) {
			for (double[] c : line.getPoints()) {
				if (prev == null) {
					prev = new Envelope(c[0] - ew, c[0] + ew, c[1] - eh, c[1] + eh);
				} else {
					next = new Envelope(prev);

					next.expandToInclude(c[0] - ew, c[1] - eh);
					next.expandToInclude(c[0] + ew, c[1] + eh);

					if (next.getWidth() > maxWidth || next.getHeight() > maxHeight) {
						exceed = true;
						break;
					} else {
						prev = next;
					}
				}
			}

			if (exceed) {
				break;
			}

		}

		// With one point, next was never built, so the single padded box is returned.
		if (next == null) {
			next = prev;
		}

		// prev is the last envelope that fit, and next is the one that overflowed. Each side of
		// prev may grow toward next by at most the remaining budget. Example: maxWidth 1000 and
		// prev width 900 leave w=100. If next's minX is 150 below prev's, minx moves out by only
		// 100.
		if (exceed) {
			double w = Math.abs(maxWidth - prev.getWidth());
			double h = Math.abs(maxHeight - prev.getHeight());
			double minx, miny, maxx, maxy;

			if (prev.getMinX() > next.getMinX()) {
				minx = prev.getMinX() - Math.min(Math.abs(prev.getMinX() - next.getMinX()), w);
			} else {
				minx = next.getMinX();
			}

			if (prev.getMinY() > next.getMinY()) {
				miny = prev.getMinY() - Math.min(Math.abs(prev.getMinY() - next.getMinY()), h);
			} else {
				miny = next.getMinY();
			}

			if (prev.getMaxX() < next.getMaxX()) {
				maxx = prev.getMaxX() + Math.min(Math.abs(prev.getMaxX() - next.getMaxX()), w);
			} else {
				maxx = next.getMaxX();
			}

			if (prev.getMaxY() < next.getMaxY()) {
				maxy = prev.getMaxY() + Math.min(Math.abs(prev.getMaxY() - next.getMaxY()), h);
			} else {
				maxy = next.getMaxY();
			}

			next = new Envelope(minx, maxx, miny, maxy);
		}

		return next;
	}

	/**
	 * Pads a copy of bbox by pixel counts turned into meters. The level used is the one mapView
	 * picks to fit bbox, or the current level when bbox has no area, because a zero-size box gives
	 * no fitting level. Only the first two dpp entries are used.
	 */
	public static Envelope buffer(GLMapView mapView, Envelope bbox, double paddingPixelX, double paddingPixelY) {
		Envelope bbox1 = new Envelope(bbox);
		double targetLevel = mapView.getViewState().getLevel();

		if (bbox1.getWidth() > 0 && bbox1.getHeight() > 0) {
			targetLevel = mapView.getTargetLevel(bbox1);
		}

		final double mpp = mapView.getMeterPerPixel(targetLevel);
		double[] dpp = new double[] { mpp, mpp, 0 };
		bbox1.expandBy(dpp[0] * paddingPixelX, dpp[1] * paddingPixelY);

		return bbox1;
	}

	/**
	 * Box centred on point, padded at the current level. For example, 10 px at 2 m/px spans ±20 m.
	 */
	public static Envelope buffer(GLMapView mapView, double[] point, double paddingPixelX, double paddingPixelY) {
		final double level = mapView.getViewState().getLevel();
		final double mpp = mapView.getMeterPerPixel(level);

		double minx = point[0] - paddingPixelX * mpp;
		double miny = point[1] - paddingPixelY * mpp;
		double maxx = point[0] + paddingPixelX * mpp;
		double maxy = point[1] + paddingPixelY * mpp;

		return new Envelope(minx, maxx, miny, maxy);
	}

	/**
	 * Axis-aligned box from the view centre, the current meters-per-pixel, and the third and
	 * fourth viewport entries taken as width and height. Heading and tilt are not taken into
	 * account.
	 */
	public static Envelope getVisibleEnvelopeIn2D(GLMapView mapView) {
		double level = mapView.getViewState().getLevel();
		double mpp = mapView.getMeterPerPixel(level);
		int[] vp = mapView.getViewport();
		double[] center = mapView.getViewState().getCenter();

		double hw = vp[2] / 2.0 * mpp;
		double hh = vp[3] / 2.0 * mpp;

		double minx = center[0] - hw;
		double miny = center[1] - hh;
		double maxx = center[0] + hw;
		double maxy = center[1] + hh;

		return new Envelope(minx, maxx, miny, maxy);

	}

	/**
	 * Frames bbox with padding. Running animations are stopped first, then the level is set to fit
	 * the padded box. Heading and tilt are then reset to 0 and the map is centred on the box.
	 */
	public static void setToVisible(GLMapView mapView, Envelope bbox, double paddingPixelX, double paddingPixelY) {
		Envelope envelope = buffer(mapView, bbox, paddingPixelX, paddingPixelY);
		Coordinate c = envelope.centre();
		double[] location = new double[] { c.x, c.y, 0 };

		mapView.stopAnimations();

		NMLMap model = mapView.getModel();

		mapView.changeLevel(mapView.getTargetLevel(envelope));

		model.setHeading(0, false);
		model.setTilt(0, false);
		model.setCenter(location, false);
	}

	/**
	 * Builds an outline mesh with one stroke part for each exterior ring, each hole and each
	 * non-polygon child. The vertices are relative to the bounding-box centre. The box's z range
	 * is 0 to 0.
	 */
	public static GLMesh lineStrip(Geometry geometry) {
		AABBox box = getAABBox(geometry, 0, 0);
		double precisionFactor = getPrecisionFactor(box.getSize());
		GLMesh mesh = new GLMesh();

		mesh.setBox(box);

		double[] center = box.getCenter();
		int numIR, j;
		Geometry child;
		Polygon p;

		for (int i = 0, len = geometry.getNumGeometries(); i < len; i++) {
			child = geometry.getGeometryN(i);

			if (child instanceof Polygon) {
				p = (Polygon) child;

				lineStrip(mesh, p.getExteriorRing().getCoordinates(), center, precisionFactor);

				numIR = p.getNumInteriorRing();

				for (j = 0; j < numIR; j++) {
					lineStrip(mesh, p.getInteriorRingN(j).getCoordinates(), center, precisionFactor);
				}
			} else {
				lineStrip(mesh, child.getCoordinates(), center, precisionFactor);
			}
		}

		return mesh;
	}

	/**
	 * Packs coords as x,y float pairs after recentring and rounding. clear() resets the buffer
	 * position to 0 before it is handed to the mesh part, so the part reads from the first vertex.
	 */
	public static void lineStrip(GLMesh mesh, Coordinate[] coords, double[] center, double precisionFactor) {
		FloatBuffer vb = BufferHelper.newFloatBuffer(coords.length * 2);

		for (int i = 0; i < coords.length; i++) {
			double[] temp = new double[3];

			// Rounds to 1/precisionFactor. For a box size of 1234 the factor is 1e4, so offsets of
			// up to about 617 become at most about 6.2e6 steps, which fits the int cast.
			temp[0] = (int) Math.round((coords[i].x - center[0]) * precisionFactor) / precisionFactor;
			temp[1] = (int) Math.round((coords[i].y - center[1]) * precisionFactor) / precisionFactor;

			float vx = (float) temp[0];
			float vy = (float) temp[1];

			vb.put(vx);
			vb.put(vy);
		}

		vb.clear();

		mesh.addStrokePart(mesh.new GLSimpleMeshPart(vb, 2, 3, coords.length));
	}

	/**
	 * Builds the fill without the texture rectangle.
	 */
	public static GLMesh tessellate(Geometry geo, float z, boolean normal) {
		return tessellate(geo, z, normal, false);
	}

	/**
	 * Fills the polygons of geometry at height z with the GLU tessellator, which sends triangles
	 * to a GLMeshBuilder. Every part must be a Polygon, because of the cast below. All rings go
	 * into one tessellator polygon, and each ring is also kept as a three-component stroke part.
	 * When texture is true, the mesh receives the box's rounded local origin and size.
	 */
	public static GLMesh tessellate(Geometry geometry, float z, boolean normal, boolean texture) {
		AABBox box = getAABBox(geometry, z, z);
		double precisionFactor = getPrecisionFactor(box.getSize());
		GLMesh mesh = new GLMesh();

		mesh.setBox(box);

		GLUtessellatorCallback cb = new GLMeshBuilder(mesh, normal);
		GLUtessellator tess = GLU.gluNewTess();

		GLU.gluTessCallback(tess, GLU.GLU_TESS_VERTEX, cb);
		GLU.gluTessCallback(tess, GLU.GLU_TESS_BEGIN, cb);
		GLU.gluTessCallback(tess, GLU.GLU_TESS_END, cb);
		GLU.gluTessCallback(tess, GLU.GLU_TESS_ERROR, cb);
		GLU.gluTessCallback(tess, GLU.GLU_TESS_COMBINE, cb);
		GLU.gluBeginPolygon(tess);

		double[] center = box.getCenter();

		for (int i = 0, len = geometry.getNumGeometries(); i < len; i++) {
			Polygon polygon = (Polygon) geometry.getGeometryN(i);

			LineString ring = polygon.getExteriorRing();
			boolean reverse;

			// Exterior rings are always fed counter-clockwise, reversing them when they are stored
			// clockwise.
			if (CGAlgorithms.isCCW(ring.getCoordinates()) == false) {
				reverse = true;
			} else {
				reverse = false;
			}

			tess(tess, mesh, ring, center, z, precisionFactor, reverse);

			int num = polygon.getNumInteriorRing();

			for (int j = 0; j < num; j++) {
				LineString ir = polygon.getInteriorRingN(j);

				// Holes are reversed when they are counter-clockwise, so they always reach the
				// tessellator clockwise, opposite to their exterior.
				reverse = CGAlgorithms.isCCW(ir.getCoordinates());

				tess(tess, mesh, ir, center, z, precisionFactor, reverse);
			}
		}

		// GLU does the tessellation and fires the callbacks inside gluEndPolygon, so the mesh is
		// complete only after this call. The tessellator object is then freed.
		GLU.gluEndPolygon(tess);
		GLU.gluDeleteTess(tess);

		if (texture) {
			// The same centring and rounding as the vertices, so the texture rectangle lines up
			// exactly with the vertex grid.
			double minX = (int) Math.round((box.getMinX() - center[0]) * precisionFactor) / precisionFactor;
			double minY = (int) Math.round((box.getMinY() - center[1]) * precisionFactor) / precisionFactor;
			double maxX = (int) Math.round((box.getMaxX() - center[0]) * precisionFactor) / precisionFactor;
			double maxY = (int) Math.round((box.getMaxY() - center[1]) * precisionFactor) / precisionFactor;

			mesh.setTexture(new double[] { minX, minY, maxX - minX, maxY - minY });
		}

		return mesh;
	}

	/**
	 * Sends one ring to the tessellator, in reverse when asked. It also copies the ring's x,y,z
	 * into a stroke buffer.
	 */
	private static void tess(GLUtessellator tess, GLMesh mesh, LineString ring, double[] center, double z,
			double precisionFactor, boolean reverse) {
		GLU.gluTessBeginContour(tess);

		double[] temp;
		Coordinate[] coords = ring.getCoordinates();
		FloatBuffer vb = BufferHelper.newFloatBuffer(coords.length * 3);

		for (int g = reverse ? coords.length - 1 : 0; reverse ? g >= 0 : g < coords.length; g += reverse ? -1 : 1) {
			// A fresh array for each vertex, because GLU keeps a reference to the vertex data
			// until tessellation ends in gluEndPolygon. Reusing one array would leave every vertex
			// holding the last coordinates.
			temp = new double[3];

			temp[0] = (int) Math.round((coords[g].x - center[0]) * precisionFactor) / precisionFactor;
			temp[1] = (int) Math.round((coords[g].y - center[1]) * precisionFactor) / precisionFactor;
			temp[2] = (int) Math.round((z) * precisionFactor) / precisionFactor;

			float vx = (float) temp[0];
			float vy = (float) temp[1];
			float vz = (float) temp[2];

			vb.put(vx);
			vb.put(vy);
			vb.put(vz);

			GLU.gluTessVertex(tess, temp, 0, temp);
		}

		GLU.gluTessEndContour(tess);

		vb.clear();

		mesh.addStrokePart(mesh.new GLSimpleMeshPart(vb, 3, 3, coords.length));
	}

	/**
	 * Builds wall faces from height 0 up to z for every ring, using the same orientation rules as
	 * tessellate, so the walls match the cap. normal requests normals, and vertexNormal chooses
	 * per-vertex normals over face normals.
	 */
	public static GLMesh extrudeSides(Geometry geo, float z, boolean normal, boolean vertexNormal) {
		AABBox box = getAABBox(geo, 0, z);
		double precisionFactor = getPrecisionFactor(box.getSize());
		GLMesh mesh = new GLMesh();

		mesh.setBox(box);

		double[] center = box.getCenter();

		for (int i = 0, len = geo.getNumGeometries(); i < len; i++) {
			Polygon polygon = (Polygon) geo.getGeometryN(i);
			LineString ring = polygon.getExteriorRing();
			boolean reverse;

			if (CGAlgorithms.isCCW(ring.getCoordinates()) == false) {
				reverse = true;
			} else {
				reverse = false;
			}

			extrude(mesh, ring, center, precisionFactor, z, normal, vertexNormal, reverse);

			int num = polygon.getNumInteriorRing();

			for (int j = 0; j < num; j++) {
				LineString ir = polygon.getInteriorRingN(j);

				reverse = CGAlgorithms.isCCW(ir.getCoordinates());

				extrude(mesh, ir, center, precisionFactor, z, normal, vertexNormal, reverse);
			}
		}

		return mesh;
	}

	/**
	 * Picks a rounding factor that leaves about eight significant digits for values on the scale
	 * of size. size 1234 gives (int)(3.09+1)=4, so 1e4. size 0.5 gives (int)(0.70)=0, so 1e8.
	 */
	public static double getPrecisionFactor(double size) {
		int bufLog10 = (int) (Math.log(size) / Math.log(10) + 1);

		return Math.pow(10, 8 - bufLog10);
	}

	/**
	 * For each ring coordinate it writes two vertices, the top one at z followed by the one at 0.
	 * A ring of n points therefore gives 2n interleaved wall vertices.
	 */
	private static void extrude(GLMesh mesh, LineString ring, double[] center, double precisionFactor, float z,
			boolean normal, boolean vertexNormal, boolean reverse) {
		Coordinate[] coords = ring.getCoordinates();
		FloatBuffer side = BufferHelper.newFloatBuffer(coords.length * 6);
		FloatBuffer nb = null;

		// Per-vertex normals are collected in this loop; face normals are computed afterwards from
		// the finished side buffer.
		if (normal && vertexNormal) {
			nb = BufferHelper.newFloatBuffer(coords.length * 6);
		}

		double[] temp = new double[3];
		double[] normalTemp = new double[3];

		for (int g = reverse ? coords.length - 1 : 0; reverse ? g >= 0 : g < coords.length; g += reverse ? -1 : 1) {
			temp[0] = (int) Math.round((coords[g].x - center[0]) * precisionFactor) / precisionFactor;
			temp[1] = (int) Math.round((coords[g].y - center[1]) * precisionFactor) / precisionFactor;
			temp[2] = (int) Math.round((z) * precisionFactor) / precisionFactor;

			side.put((float) temp[0]);
			side.put((float) temp[1]);
			side.put((float) temp[2]);

			side.put((float) temp[0]);
			side.put((float) temp[1]);
			side.put(0);

			if (normal) {
				if (vertexNormal) {
					// Normalizes the vertex position relative to the mesh centre, so the normal
					// points outward from the centre and tilts upward with height.
					Vec.normalize(normalTemp, temp);

					nb.put((float) normalTemp[0]);
					nb.put((float) normalTemp[1]);
					nb.put((float) normalTemp[2]);

					// The bottom vertex's normal uses z=0. temp[2] is set again at the top of the
					// next iteration.
					temp[2] = 0;

					Vec.normalize(normalTemp, temp);

					nb.put((float) normalTemp[0]);
					nb.put((float) normalTemp[1]);
					nb.put((float) normalTemp[2]);
				}
			}
		}

		side.clear();

		GLMesh.GLNormalMeshMultiPart part;

		if (normal && vertexNormal) {
			nb.clear();

			part = mesh.new GLNormalMeshMultiPart(side, nb, 3, 5, 1, coords.length * 2);

			mesh.addFillPart(part);
			mesh.addStrokePart(part);
		} else if (normal && !vertexNormal) {
			// Face normals are derived from the finished side buffer, which holds 2n vertices in
			// the same order.
			nb = createFaceNormal(side, coords.length * 2, reverse);
			part = mesh.new GLNormalMeshMultiPart(side, nb, 3, 5, 1, coords.length * 2);

			mesh.addFillPart(part);
			mesh.addStrokePart(part);
		} else {
			GLMesh.GLSimpleMeshMultiPart SimpleMeshMultiPart = mesh.new GLSimpleMeshMultiPart(side, 3, 5, 1,
					coords.length * 2);

			mesh.addFillPart(SimpleMeshMultiPart);
			mesh.addStrokePart(SimpleMeshMultiPart);
		}
	}

	/**
	 * The x/y extent comes from the geometry's envelope. The z range is supplied, for example 0..z
	 * for extrusions.
	 */
	private static AABBox getAABBox(Geometry geo, float minZ, float maxZ) {
		Envelope env = geo.getEnvelopeInternal();

		return new AABBox(env.getMinX(), env.getMinY(), minZ, env.getMaxX(), env.getMaxY(), maxZ);
	}

	/**
	 * Half the diagonal of the box; a 6 by 8 box gives 5.
	 */
	public static double getRadius(Envelope boundingBox) {
		double dx = boundingBox.getWidth();
		double dy = boundingBox.getHeight();

		double r = Math.sqrt(dx * dx + dy * dy) / 2;

		return r;
	}

	/**
	 * For each vertex i it takes vertices i, i+1 and i+2, wrapping at the end, as a triangle. The
	 * face normal from Vec.calcFaceNormal lands in the first three slots of n. The flag passed in
	 * flips on every step, and the starting vertex depends on reverse. Absolute get/put calls
	 * leave the buffer positions untouched, and clear() at the end rewinds nb.
	 */
	private static FloatBuffer createFaceNormal(FloatBuffer vb, int numVertices, boolean reverse) {
		FloatBuffer nb = BufferHelper.newFloatBuffer(numVertices * 3);
		double[] n = new double[9];
		boolean r = true;
		int offset = 0;

		for (int i = reverse ? numVertices - 1 : 0; reverse ? i >= 0 : i < numVertices; i += reverse ? -1 : 1) {
			offset = i * 3;

			n[0] = vb.get(offset++);
			n[1] = vb.get(offset++);
			n[2] = vb.get(offset++);

			offset = ((i + 1) % numVertices) * 3;
			n[3] = vb.get(offset++);
			n[4] = vb.get(offset++);
			n[5] = vb.get(offset++);

			offset = ((i + 2) % numVertices) * 3;
			n[6] = vb.get(offset++);
			n[7] = vb.get(offset++);
			n[8] = vb.get(offset++);

			Vec.calcFaceNormal(n, r, n);

			if (r == false) {
				r = true;
			} else {
				r = false;
			}

			offset = i * 3;
			nb.put(offset, (float) n[0]);
			nb.put(offset + 1, (float) n[1]);
			nb.put(offset + 2, (float) n[2]);

			offset = ((i + 1) % numVertices) * 3;
			nb.put(offset, (float) n[0]);
			nb.put(offset + 1, (float) n[1]);
			nb.put(offset + 2, (float) n[2]);
		}

		for (int i = reverse ? numVertices - 1 : 0; reverse ? i >= 0 : i < numVertices; i += reverse ? -1 : 1) {
			offset = i * 3;
			nb.put(offset, nb.get(offset) / 2f);
			nb.put(offset + 1, nb.get(offset + 1) / 2f);
			nb.put(offset + 2, nb.get(offset + 2) / 2f);
		}

		nb.clear();

		return nb;
	}

	/**
	 * Renders text into a new ARGB_4444 bitmap, drawing a halo stroke under the fill when
	 * haloRadius is positive. When preMeasuredLines is given, its first slot caches the split
	 * lines, so later calls skip splitting and wrapping. ellipsized[0] is set when wrapping cut
	 * lines off.
	 */
	public static GLTexture createTexture(GLSectorLoadingContext sc, GLFontInfo fi, final String referText,
			boolean[] ellipsized, String[][] preMeasuredLines) {
		GLSectorLoadingThread t = sc.getSectorLoadingThread();
		int style = Typeface.NORMAL;
		String text = referText;

		if (fi.bold) {
			style |= Typeface.BOLD;
		}

		if (fi.italic) {
			style |= Typeface.ITALIC;
		}

		TextPaint paint = t.getTextPaint();

		// The paint comes from the loading thread rather than being created here, so it is reset
		// to clear any settings left by earlier use.
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(fi.fontName, style));
		paint.setTextSize(fi.size);

		List<String> texts;

		// With a splitChar, the text is split on it as a regular expression. Segments that are
		// blank after trimming are dropped, and the rest are wrapped when lineSplitWidth is
		// positive. Without a splitChar, the whole text is one line.
		if (preMeasuredLines == null || preMeasuredLines[0] == null) {
			if (fi.splitChar != null) {
				String[] array = text.split(fi.splitChar);
				texts = new ArrayList<String>(array.length);

				for (String s : array) {
					if (s.trim().length() > 0) {
						if (fi.lineSplitWidth > 0) {
							texts.addAll(breakText(s, fi.lineSplitWidth, paint, fi.maxLine, ellipsized));
						} else {
							texts.add(s);
						}
					}
				}
			} else {
				texts = Collections.singletonList(text);
			}

			if (preMeasuredLines != null) {
				preMeasuredLines[0] = texts.toArray(new String[texts.size()]);
			}
		} else {
			texts = Arrays.asList(preMeasuredLines[0]);
		}

		Rect rect = t.getRect();

		rect.setEmpty();

		RectF bounds = t.getRectF();

		bounds.setEmpty();

		// by is the running top of each line: the glyph bounds height plus lineSpacing per line.
		// bounds therefore covers every line stacked and left-aligned at x=0.
		float by = 0;
		int lines = texts.size();
		float ows[] = new float[lines];
		float ohs[] = new float[lines];
		float oys[] = new float[lines];

		for (int i = 0; i < lines; i++) {
			String line = texts.get(i);
			paint.getTextBounds(line, 0, line.length(), rect);

			ows[i] = rect.width();
			ohs[i] = rect.height();
			oys[i] = rect.top;

			bounds.union(rect.left, rect.top + by);
			bounds.union(rect.right, rect.bottom + by);

			by += ohs[i] + fi.lineSpacing;
		}

		// Adds the halo on both sides plus 1 pixel. Example: bounds of 100x30 with halo 2 give
		// 105x35, which is rounded up to 128x64 below.
		int w = Math.round(bounds.width() + fi.haloRadius * 2) + 1;
		int h = Math.round(bounds.height() + fi.haloRadius * 2) + 1;

		float ow = w;
		float oh = h;

		boolean resize = false;

		if (!isPowerOfTwo(w)) {
			w = nextPowerOfTwo(w);
			resize = true;
		}

		if (!isPowerOfTwo(h)) {
			h = nextPowerOfTwo(h);
			resize = true;
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		float x;

		if (fi.haloRadius > 0) {
			paint.setColor(fi.haloColor);
			paint.setStrokeWidth(fi.haloRadius * 2);
			paint.setStyle(Paint.Style.STROKE);

			canvas.save();
			// Shifts down past the top halo, so outlines are not clipped at the top edge.
			canvas.translate(0, fi.haloRadius + 0.5f /* anti-aliasing space */);

			// The outlines made for the halo are kept, so the fill pass draws exactly the same
			// shapes.
			List<Path> paths = new ArrayList<Path>();

			for (int i = 0; i < lines; i++) {
				String line = texts.get(i);
				Path path = new Path();

				paint.getTextPath(line, 0, line.length(), 0, 0, path);

				paths.add(path);

				// lineAlign is the share of the free width placed to the left of the line.
				// Example: ow 105, line width 80, halo 2 and align 0.5 give (105-84)*0.5+0.5 = 11.
				x = ((ow - (ows[i] + fi.haloRadius * 2)) * fi.lineAlign + 0.5f);

				// Subtracting rect.top lines up the glyph top with the current y. The second
				// translate undoes x and moves down by one line height plus spacing.
				canvas.translate(x, -oys[i]);
				canvas.drawPath(path, paint);
				canvas.translate(-x, ohs[i] + oys[i] + fi.lineSpacing);
			}

			canvas.restore();

			// The fill pass comes after the halo pass, so the fill is drawn over the stroke.
			canvas.save();
			paint.setStyle(Paint.Style.FILL);

			canvas.translate(0, fi.haloRadius + 0.5f /* anti-aliasing space */);

			paint.setColor(fi.fillColor);
			for (int i = 0; i < lines; i++) {
				Path path = paths.get(i);

				x = ((ow - (ows[i] + fi.haloRadius * 2)) * fi.lineAlign + 0.5f);

				canvas.translate(x, -oys[i]);
				canvas.drawPath(path, paint);
				canvas.translate(-x, ohs[i] + oys[i] + fi.lineSpacing);
			}

			canvas.restore();
		} else {

			canvas.save();
			paint.setStyle(Paint.Style.FILL);

			canvas.translate(0, fi.haloRadius + 0.5f /* anti-aliasing space */);

			paint.setColor(fi.fillColor);
			for (int i = 0; i < lines; i++) {
				// With no halo, the free width is measured from the text width alone.
				x = ((ow - ows[i]) * fi.lineAlign + 0.5f);

				canvas.translate(x, -oys[i]);
				canvas.drawText(texts.get(i), 0, 0, paint);
				canvas.translate(-x, ohs[i] + oys[i] + fi.lineSpacing);
			}

			canvas.restore();

		}

		float textureScaleX = 1f;
		float textureScaleY = 1f;

		// Tells the texture which fraction of the padded bitmap holds content. For example,
		// 105/128 across and 35/64 down.
		if (resize) {
			textureScaleX = ow / (float) w;
			textureScaleY = oh / (float) h;
		}

		return new StaticGLTexture(bitmap, textureScaleX, textureScaleY);
	}

	/**
	 * Wraps text to maxWidth and returns at most maxLine trimmed lines. It fills lines greedily
	 * and splits breakable tokens that are too wide. It then moves trailing tokens down to even
	 * out the lines. Text past maxLine is truncated with dots, and otherwise a short last line is
	 * balanced against a broken line before it.
	 */
	private static List<String> breakText(String text, float maxWidth, final TextPaint paint, final int maxLine,
			boolean[] ellipsized) {
		List<Token> tokens = getTokens(text, paint);
		List<Line> lines = new ArrayList<Line>();
		Line currentLine = new Line(null);

		for (int i = 0, size = tokens.size(); i < size; i++) {
			Token t = tokens.get(i);
			float expandingWidth;
			float remainWidth;

			while (true) {
				/** step 1: check to make expanded width is less than bound */
				expandingWidth = currentLine.fWidth + t.fWidth;
				remainWidth = currentLine.getRemainWidth(maxWidth);

				// An unbreakable token on an empty line is added even when it is too wide, so the
				// line's remaining width can go negative.
				if (expandingWidth > maxWidth && (false == currentLine.isEmpty() || t.isAllowBreak())) {
					/** step 2: break a breakable token wider than the bound */
					if (t.fWidth > maxWidth && t.isAllowBreak()) {
						Token[] breakToken = t.breakToken(paint, remainWidth);

						if (breakToken != null && breakToken.length > 0) {
							currentLine.addToken(breakToken[0]);
						}

						lines.add(currentLine);

						currentLine = new Line(currentLine);

						if (breakToken != null && breakToken.length > 1) {
							t = breakToken[1];
						}
					} else {
						/** step 3: add to next line */
						lines.add(currentLine);
						currentLine = new Line(currentLine);
						currentLine.addToken(t);
						break;
					}
				} else {
					currentLine.addToken(t);
					break;
				}
			}
		}

		if (false == currentLine.isEmpty()) {
			lines.add(currentLine);
		}

		/** step 4: smooth */
		for (Line line : lines) {
			// Moves the last token down while the next line has room for it and more room than
			// this line. Example with maxWidth 100: line widths 95 and 30 with a last token of 20
			// become 75 and 50. A line always keeps at least one token.
			if (line.hasNextLine()) {
				while (line.getNumTokens() > 1) {
					/**
					 * check to add the previous last token to the next line<br>
					 * check point: next line's remain width must be more than
					 * target token
					 */
					Token lastToken = line.getLastToken();
					Line nextLine = line.getNextLine();
					float nextRemain = nextLine.getRemainWidth(maxWidth);

					if (nextRemain > lastToken.getWidth() && line.getRemainWidth(maxWidth) < nextRemain) {
						nextLine.addToken(0, lastToken);
						line.removeToken(lastToken);
					} else {
						break;
					}
				}
			}
		}

		float dotWidth = paint.measureText(DOT_TEXT);
		boolean hasMore = lines.size() > maxLine;

		if (hasMore) {
			if (ellipsized != null) {
				ellipsized[0] = true;
			}

			// remove redundant chars and add dots
			Line lastLine = lines.get(maxLine - 1);
			float lastRemain = lastLine.getRemainWidth(maxWidth);

			// Removes trailing tokens until the width freed covers the dots. It then puts back as
			// many characters of the removed text as fit in the freed width minus the dots.
			// Example: freed 30 with dots 12 leaves 18 pixels of characters.
			if (lastRemain < dotWidth) {
				// we must remove some word
				float width = 0;
				StringBuffer sb = new StringBuffer();

				// remove last tokens until width is great and equal to dot's
				// width
				for (;;) {
					Token lastToken = lastLine.getLastToken();

					if (lastToken != null) {
						lastLine.removeToken(lastToken);
						// tokens are removed from the end, so keep them in text order
						sb.insert(0, lastToken.fToken);
						width += lastToken.fWidth;

						if (width >= dotWidth) {
							break;
						}
					} else {
						break;
					}
				}

				String lastString = sb.toString();
				int count = paint.breakText(lastString, true, width - dotWidth, null);
				lastLine.addToken(new Token(lastString.substring(0, count) + DOT_TEXT, 0));
			} else {
				// When there is room, it borrows the head of the next line's first token that fits
				// the remaining width minus the dots.
				Token token = lastLine.getNextLine().getFirstToken();
				int count = paint.breakText(token.fToken, true, lastRemain - dotWidth, null);

				lastLine.addToken(new Token(token.fToken.substring(0, count) + DOT_TEXT, 0));
			}
		} else if (lines.size() > 1) {
			/** step 5: center align */

			Line lastLine = lines.get(lines.size() - 1);
			/** check align : only last line is short, we align in center */
			Line prevLine = lastLine.getPrevLine();

			// Balancing applies only when the previous line ended in a token that was split
			// mid-word.
			if (prevLine.getLastToken().isBroken()) {

				Token prevToken = prevLine.getLastToken();
				String prevString = prevToken.fToken;

				// Example: widths of 100 and 40 give 30. A final token of width 50 keeps a prefix
				// that fits in 20, and the rest moves to the front of the last line. Token widths
				// are not updated here, because only the text is used after this point.
				float divWidth = (lastLine.getPrevLine().fWidth - lastLine.fWidth) / 2f;

				if (divWidth >= 0) {
					int count = paint.breakText(prevString, true, prevToken.fWidth - divWidth, null);

					if (count > 0) {
						prevToken.fToken = prevString.substring(0, count);

						Token currentToken = lastLine.getFirstToken();
						currentToken.fToken = prevString.substring(count) + currentToken.fToken;
					}
				}
			}
		}

		List<String> result = new ArrayList<String>(lines.size());

		for (Line line : lines) {
			result.add(line.toString().trim());

			if (result.size() >= maxLine) {
				break;
			}
		}

		return result;
	}

	/**
	 * Only ASCII letters count, so accented and non-Latin letters return false.
	 */
	private static boolean isAlphabet(char c) {
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
	}

	/**
	 * Space, newline, tab and the katakana middle dot.
	 */
	private final static String DELIM = " \n\t\u30fb";

	/**
	 * Starts a new token at every delimiter or non-letter character, and that character leads the
	 * next token. Example: "ab 12" gives "ab", " ", "1", "2". A run of letters, such as a whole
	 * Hangul word, stays one token. Each token's pixel width is measured once here.
	 */
	private static List<Token> getTokens(String text, TextPaint paint) {
		List<Token> list = new ArrayList<Token>();
		char[] chars = text.toCharArray();
		int offset = 0;

		for (int i = 0; i < chars.length; i++) {
			if (DELIM.indexOf((int) chars[i]) >= 0 || !Character.isLetter(chars[i])) {
				String token = text.substring(offset, i);

				offset = i;

				if (!token.isEmpty()) {
					list.add(new Token(token, paint.measureText(token)));
				}
			}
		}

		if (offset < chars.length) {
			String token = text.substring(offset);

			if (!token.isEmpty()) {
				list.add(new Token(token, paint.measureText(token)));
			}
		}

		return list;
	}

	/**
	 * Wrapped line in a doubly linked chain. fWidth is always the sum of its tokens' widths, kept
	 * up to date by addToken and removeToken.
	 */
	private static class Line {
		private float fWidth;
		private List<Token> fTokens = new ArrayList<Token>();
		private Line fNextLine;
		private Line fPrevLine;

		/**
		 * Linking happens in the constructor, so making a line from prev also sets prev's next
		 * line.
		 */
		public Line(Line prev) {
			fPrevLine = prev;

			if (prev != null) {
				prev.setNextLine(this);
			}
		}

		public Token getFirstToken() {
			return fTokens.get(0);
		}

		public int getNumTokens() {
			return fTokens.size();
		}

		/**
		 * Token does not override equals, so the exact instance is removed.
		 */
		public void removeToken(Token token) {
			fWidth -= token.getWidth();
			fTokens.remove(token);
		}

		public boolean hasNextLine() {
			return fNextLine != null;
		}

		/**
		 * Negative when an unbreakable token made the line overflow.
		 */
		public float getRemainWidth(float maxWidth) {
			return maxWidth - fWidth;
		}

		public void setNextLine(Line nextLine) {
			fNextLine = nextLine;
		}

		public Line getPrevLine() {
			return fPrevLine;
		}

		public Line getNextLine() {
			return fNextLine;
		}

		public void addToken(int index, Token t) {
			fWidth += t.fWidth;
			fTokens.add(index, t);
		}

		public void addToken(Token t) {
			fWidth += t.fWidth;
			fTokens.add(t);
		}

		public Token getLastToken() {

			return fTokens.isEmpty() ? null : fTokens.get(fTokens.size() - 1);

		}

		public boolean isEmpty() {
			return fTokens.size() == 0;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();

			for (Token t : fTokens) {
				sb.append(t.fToken);
			}

			return sb.toString();
		}
	}

	/**
	 * A token may be split mid-word when any of its characters is not an ASCII letter. Since
	 * getTokens puts the delimiter at the front, " hello" is breakable; a token made only of Latin
	 * letters is not.
	 */
	private static class Token {
		private boolean fAllowBreak = false;
		private String fToken;
		private float fWidth;
		private boolean fBroken;

		public Token(String token, float width, boolean broken) {
			fToken = token;
			fWidth = width;
			fBroken = broken;

			for (char c : token.toCharArray()) {
				if (!isAlphabet(c)) {
					fAllowBreak = true;
					break;
				}
			}
		}

		public Token(String token, float width) {
			this(token, width, false);
		}

		public boolean isAllowBreak() {
			return fAllowBreak;
		}

		public float getWidth() {
			return fWidth;
		}

		public boolean isBroken() {
			return fBroken;
		}

		/**
		 * Splits at the number of characters that fit in width. Returns null when none fit and the
		 * token itself when all fit. Otherwise it returns a head measured by breakText and a tail
		 * measured on its own, both marked broken.
		 */
		public Token[] breakToken(TextPaint paint, float width) {
			float[] w = new float[1];
			int size = paint.breakText(fToken, true, width, w);
			Token[] tokens;

			if (size > 0) {
				if (size == fToken.length()) {
					tokens = new Token[] { this };
				} else {
					String s1 = fToken.substring(0, size);
					String s2 = fToken.substring(size);
					tokens = new Token[] { new Token(s1, w[0], true), new Token(s2, paint.measureText(s2), true) };
				}
			} else {
				tokens = null;
			}

			return tokens;
		}
	}

	/**
	 * Returns 0 when checkContains is set and geo contains point. Otherwise it takes the nearest
	 * pair of points and measures between them on the WGS84 datum, passing y before x for each
	 * point. It returns positive infinity when no pair is found.
	 */
	public static double getGeograpicDistance(Geometry geo, Point point, boolean checkContains) {
		double d;

		if (checkContains && geo.contains(point)) {
			d = 0;
		} else {

			Coordinate[] coords = DistanceOp.nearestPoints(geo, point);

			if (coords != null && coords.length == 2) {
				d = CRSHelper.getDistanceInMeter(GeodeticDatum.WGS84, coords[0].y, coords[0].x, coords[1].y,
						coords[1].x);
			} else {
				d = Double.POSITIVE_INFINITY;
			}
		}

		return d;
	}

}
