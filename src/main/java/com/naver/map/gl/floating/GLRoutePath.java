/*
 * Draws a route polyline on an OpenGL ES 1.1 map by placing unit meshes with matrix transforms:
 * one quad-like fan per segment, round caps at bends and ends, and animated arrows along the path.
 * setPoints stores the coordinates, and build() turns them into Segment objects and a bounding
 * box. updateMatrix then keeps the segments whose boxes meet the view in fVisibleSegments, which
 * render draws. Vertex buffers are made on the first render by getVBO and cached with the GL that
 * created them. destroy frees them at once, and finalize queues them with GLMesh so the next
 * getVBO call deletes them.
 */
package com.naver.map.gl.floating;

import android.graphics.Matrix;
import android.graphics.Region;

import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLMapView;
import com.naver.map.gl.GLMesh;
import com.naver.map.gl.GLSectorLoadingContext;
import com.naver.map.gl.GLViewState;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.util.ColorHelper;
import com.naver.maroon.util.AABBox;
import com.naver.maroon.util.BufferHelper;
import com.naver.maroon.util.MathUtil;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL11;

public class GLRoutePath extends GLFloatingRenderable {

	public static int JOIN_INTERPOLATION_ANGLE = 5;
	/**
	 * With the default angle of 5 this is 360/5 + 2 = 74 vertices: a centre, the start point
	 * (1,0), 71 rotated points and a repeated closing point.
	 */
	public static int JOIN_SIZE = (360 / JOIN_INTERPOLATION_ANGLE) + 2;

	protected List<double[]> fPoints;
	protected List<Segment> fSegments;
	private GL11 fGL;
	private int[] fVBO;
	protected float[] fColor;
	protected Envelope fBoundingBox;

	protected double fArrowTranslate;

	protected List<Segment> fVisibleSegments = new ArrayList<Segment>();

	protected boolean fDrawArrow = true;

	/**
	 * Measures the directions from p1 back to p0 and from p1 on to p2, then tests their
	 * difference. A difference of exactly 0 or 180 gives 0 % 180 = 0, so a straight run gets no
	 * cap. For example, 90 gives 90 > 0, which is true. By Java's remainder rules, a difference
	 * above 180 yields a negative result and returns false.
	 */
	public boolean hasJoin(double[] p0, double[] p1, double[] p2) {

		double fromAngle = MathUtil.toPositiveDegreeFromTheta(Math.atan2(p0[1] - p1[1], p0[0] - p1[0]));

		double arrivalAngle = MathUtil.toPositiveDegreeFromTheta(Math.atan2(p2[1] - p1[1], p2[0] - p1[0]));

		double interiorAngleDelta = MathUtil.getDeltaDegree(fromAngle, arrivalAngle);

		return (180 - interiorAngleDelta) % 180 > 0;
	}

	public void build() {
		// The spacing threshold 0.1 is in the same units as the point coordinates.
		buildSegments(0.1);
	}

	/**
	 * Fewer than two points leave fSegments empty. The first point is never skipped, because the
	 * skip test requires i > 0. The last point is never skipped either, so the route always ends
	 * on its real final point.
	 */
	private void buildSegments(double mpp) {

		double[] prev = null;
		double[] p1 = null;
		double[] p2 = null;
		double[] p0 = null;
		int index = 0;
		double offset = 0;
		double dist = 0.0;
		double lastX = 0;
		double lastY = 0;
		Segment lastSegment = null;
		List<Segment> segments = new ArrayList<Segment>();
		int numPoints = fPoints.size();
		Envelope bbox = new Envelope();
		for (int i = 0; i < numPoints; i++) {
			double[] latlon = fPoints.get(i);
			bbox.expandToInclude(latlon[0], latlon[1]);
			// The distance is accumulated over every point, including skipped ones, so offsets
			// follow the full original path.
			if (prev != null) {
				dist += MathUtil.getLength(prev, latlon);
			}
			prev = latlon;

			double dx = latlon[0] - lastX;
			double dy = latlon[1] - lastY;

			// Skip intermediate points closer than mpp to the last kept point
			if (i < (numPoints - 1) && i > 0 && Math.sqrt(dx * dx + dy * dy) < mpp) {
				continue;
			}

			if (i <= 0) {
				p1 = latlon;
				lastX = p1[0];
				lastY = p1[1];
				continue;
			}
			Segment segment;
			p2 = latlon;

			// A segment's fJoin can only be known once the next kept point exists, so it is set
			// one iteration late. The last segment's fJoin therefore stays false.
			if (lastSegment != null && p0 != null) {
				lastSegment.fJoin = this.hasJoin(p0, p1, p2);
			}
			segment = new Segment(p1, p2, index++, offset);
			segments.add(segment);
			lastSegment = segment;
			// The next segment's offset is its distance from the route start, which the arrow
			// phase in render relies on.
			offset = dist;
			p0 = p1;
			p1 = p2;
			lastX = p1[0];
			lastY = p1[1];
		}
		fSegments = segments;
		fBoundingBox = bbox;
	}

	@Override
	public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLSymbolizer symbolizer) {
		return false;
	}

	public void setPoints(List<double[]> points) {
		this.fPoints = points;
	}

	@Override
	public void render(GLMapContext mc) {

		// Nothing is drawn until build() has run.
		if (fSegments == null) {
			return;
		}

		GLMapView view = mc.getMapView();

		GLViewState state = mc.getViewState();
		double[] center = state.getCenter();
		double scale = state.getScale();
		double scaleForLevel = view.getScaleForLevel((int) state.getLevel());
		GL11 gl = mc.getGL();

		gl.glEnable(GL11.GL_BLEND);

		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		// These are scale factors applied to the unit meshes. linejoin scales the z coordinate of
		// the mesh vertices.
		float linewidth = 0.015f;
		float linejoin = 0.020f;
		int[] vbo = getVBO(gl);
		gl.glColor4f(fColor[0], fColor[1], fColor[2], fColor[3]);
		// Draw line
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[0]);
		// The buffer holds 18 floats, which are read as six 3-component vertices, matching the
		// count drawn per segment.
		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);
		for (Segment segment : fVisibleSegments) {

			gl.glPushMatrix();
			// The start point is placed relative to the view centre in scaled units. fAngle turns
			// the mesh's +y axis onto the segment, and the y scale of fLength/scale stretches it
			// to the segment's length.
			gl.glTranslatef((float) ((segment.fP1[0] - center[0]) / scale), (float) ((segment.fP1[1] - center[1]) / scale), 0);
			gl.glRotatef(segment.fAngle, 0, 0, 1);
			gl.glScalef(linewidth, (float) (segment.fLength / scale), linejoin);
			gl.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 6);
			gl.glPopMatrix();

		}

		// Draw Joint
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[1]);
		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);
		// The last segment never gets fJoin set, so its index is used to force an end cap.
		int lastIndex = fSegments.size() - 1;
		for (Segment segment : fVisibleSegments) {

			if (segment.fIndex == 0) {
				gl.glPushMatrix();
				gl.glTranslatef((float) ((segment.fP1[0] - center[0]) / scale), (float) ((segment.fP1[1] - center[1]) / scale), 0);
				gl.glScalef(linewidth, linewidth, linejoin);
				gl.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, JOIN_SIZE);
				gl.glPopMatrix();
			}

			// A cap is drawn at the segment end only where the direction changes or the route
			// ends.
			if (!segment.fJoin && segment.fIndex != lastIndex) {
				continue;
			}

			gl.glPushMatrix();
			gl.glTranslatef((float) ((segment.fP2[0] - center[0]) / scale), (float) ((segment.fP2[1] - center[1]) / scale), 0);
			gl.glScalef(linewidth, linewidth, linejoin);
			gl.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, JOIN_SIZE);
			gl.glPopMatrix();
		}

		if (fDrawArrow) {

			float height = linewidth * 1.1f;
			float width = linewidth * 0.8f;
			float depth = 0.004f;
			float ARROW_INTERVAL = 10;
			float ARROW_MOVEMENT = 0.005859375f;
			// Spacing follows the integer zoom level rather than the continuous scale, so arrows
			// keep their map positions while zooming within a level.
			float step = (float) (height * scaleForLevel * ARROW_INTERVAL);

			if (mc.getSceneUpdateFlag()) {
				// The phase advances only on scene-update frames and wraps back into [0, step).
				// For example, with step 1.0 a value of 1.003 becomes 0.003.
				fArrowTranslate += ARROW_MOVEMENT * scaleForLevel;
				if (fArrowTranslate >= step) {
					fArrowTranslate %= step;
				}
			}

			// A coordinate that was already drawn is not drawn again, for example a shared vertex
			// reached by two segments.
			Set<Coordinate> renderedPosition = new HashSet<Coordinate>();

			// Arrows ignore depth and write none, so they draw over the line and caps. The depth
			// function is then set back to GL_LESS.
			gl.glDepthFunc(GL11.GL_ALWAYS);
			gl.glDepthMask(false);

			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[2]);
			gl.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);
			gl.glColor4f(1.f, 1.f, 1.f, 0.8f);
			// Draw Arrow
			for (Segment segment : fVisibleSegments) {

				// This aligns the arrows to one global grid along the route. For example, with
				// step 10, fOffset 23 and phase 2: 20 - 23 + 2 = -1, which becomes 9. That puts
				// the first arrow at route distance 32 = 3*10 + 2.
				float start = (float) (Math.floor(segment.fOffset / step) * step - segment.fOffset + fArrowTranslate);

				if (start < 0) {
					start += step;
				}

				for (float i = start; i < segment.fLength; i += step) {

					double[] p = MathUtil.pointAlong(segment.fP1, segment.fP2, i / segment.fLength);

					Coordinate coord = new Coordinate(p[0], p[1]);

					if (renderedPosition.add(coord)) {
						gl.glPushMatrix();
						gl.glTranslatef((float) ((p[0] - center[0]) / scale), (float) ((p[1] - center[1]) / scale), 0);
						gl.glRotatef(segment.fAngle, 0, 0, 1);
						gl.glScalef(width, height, depth);

						gl.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 7);

						// Fill inside
						gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 7, 16);
						gl.glPopMatrix();
					}

				}
			}

			gl.glDepthMask(true);
			gl.glDepthFunc(GL11.GL_LESS);
		}

		gl.glDisable(GL11.GL_BLEND);

		gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
	}

	protected int[] getVBO(GL11 gl) {
		// Buffers queued by finalize are deleted here, on a thread that holds the GL context.
		GLMesh.deletePending(gl);
		int[] result = null;
		if (fVBO != null) {
			result = fVBO;
		} else {
			float[] lineCoord = {//
			0, 0, //
					1, 1, //
					0, 0, //
					1, 1, //
					0, 0, //
					1, 1, //
					-1, 1, //
					0, -1, //
					0, 0, //
					};

			Matrix matrix = new Matrix();
			matrix.postRotate(JOIN_INTERPOLATION_ANGLE);
			FloatBuffer joinCoord = BufferHelper.newFloatBuffer(JOIN_SIZE * 3);

			// The fan centre sits at z 1 and the ring at z 0, which gives the cap a cone shape
			// under the linejoin z scale.
			joinCoord.put(0).put(0).put(1);
			joinCoord.put(1).put(0).put(0);
			float[] xy = new float[] { 1, 0 };
			for (int i = 0, len = JOIN_SIZE - 3; i < len; i++) {
				matrix.mapPoints(xy, xy);
				joinCoord.put(xy[0]).put(xy[1]).put(0);
			}
			joinCoord.put(1).put(0).put(0);
			// The position is reset to 0 so glBufferData uploads from the first float.
			joinCoord.clear();

			float[] arrowCoord = { //
			/* Triangle fan */
			0, 1, 0, //
					0.75f, 0, 0, //
					0.2f, 0.15f, 0, //
					0.2f, -1.5f, 0, //
					-0.2f, -1.5f, 0, //
					-0.2f, 0.15f, 0, //
					-0.75f, 0, 0, //

					/* Triangle Strip */

					0, 1, 0, //
					0, 1, 1, //
					0.75f, 0, 0, //
					0.75f, 0, 1, //
					0.2f, 0.15f, 0, //
					0.2f, 0.15f, 1, //
					0.2f, -1.5f, 0, //
					0.2f, -1.5f, 1, //
					-0.2f, -1.5f, 0, //
					-0.2f, -1.5f, 1, //
					-0.2f, 0.15f, 0, //
					-0.2f, 0.15f, 1, //
					-0.75f, 0, 0, //
					-0.75f, 0, 1, //
					0, 1, 0, //
					0, 1, 1, //

					};

			float[] color1 = ColorHelper.toFloatRGBA(-14604236);
			float[] color2 = ColorHelper.toFloatRGBA(-14604236);

			// 24 floats hold six RGBA colours.
			FloatBuffer colorBuffer = BufferHelper.newFloatBuffer(24);

			// First is Center
			colorBuffer.put(color1);
			colorBuffer.put(color2);
			colorBuffer.put(color2);

			colorBuffer.put(color1);
			colorBuffer.put(color2);
			colorBuffer.put(color2);

			colorBuffer.clear();

			result = new int[4];
			gl.glGenBuffers(result.length, result, 0);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, result[0]);
			gl.glBufferData(GL11.GL_ARRAY_BUFFER, lineCoord.length * 4, BufferHelper.newFloatBuffer(lineCoord), GL11.GL_STATIC_DRAW);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, result[1]);
			gl.glBufferData(GL11.GL_ARRAY_BUFFER, joinCoord.capacity() * 4, joinCoord, GL11.GL_STATIC_DRAW);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, result[2]);
			gl.glBufferData(GL11.GL_ARRAY_BUFFER, arrowCoord.length * 4, BufferHelper.newFloatBuffer(arrowCoord), GL11.GL_STATIC_DRAW);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, result[3]);
			gl.glBufferData(GL11.GL_ARRAY_BUFFER, colorBuffer.capacity() * 4, colorBuffer, GL11.GL_STATIC_DRAW);

			// The GL is kept so that destroy and finalize delete the buffers with the same
			// interface that made them.
			fGL = gl;
			fVBO = result;
		}
		return result;
	}

	@Override
	public void pick(GLMapContext mc) {

	}

	@Override
	protected void finalize() {
		// The finalizer thread has no GL context, so the buffers are handed to the next draw.
		if (fGL != null && fVBO != null) {
			GLMesh.deleteLater(fGL, fVBO);
		}
	}

	@Override
	protected void destroy() {
		// This calls GL directly, so it must run where the context is current. Clearing fVBO makes
		// the next getVBO rebuild the buffers.
		if (this.fGL != null && this.fVBO != null) {
			fGL.glDeleteBuffers(fVBO.length, fVBO, 0);
			fVBO = null;
		}
	}

	@Override
	public boolean updateMatrix(GLMapContext mc) {

		// Returns true only when at least one segment is in view.
		boolean result = false;

		if (fSegments != null) {
			fVisibleSegments.clear();

			GLMapView view = mc.getMapView();

			for (Segment segment : fSegments) {
				if (view.intersects(segment.fBBox)) {
					this.fVisibleSegments.add(segment);
				}
			}

			if (!this.fVisibleSegments.isEmpty()) {
				result = true;

				// Keeps requesting frames for 5 seconds after the view's last animation, so the
				// arrows keep moving.
				if ((System.currentTimeMillis() - view.getLastAnimationTime()) < 5000) {
					view.requestRender();
				}
			}
		}
		return result;
	}

	@Override
	public boolean hasRegion() {
		return false;
	}

	@Override
	public boolean computeRegion(GLMapContext mc, Region region) {
		return true;
	}

	public Envelope getBoundingBox() {
		return fBoundingBox;
	}

	@Override
	public boolean uploadTexture(GL11 gl) {
		return false;
	}

	public void reset() {
		// Only the GPU buffers are released. The points and segments remain, so the next render
		// rebuilds the buffers.
		destroy();
	}

	public List<double[]> getPoints() {
		return fPoints;
	}

	public List<Segment> getSegments() {
		return fSegments;
	}

	public void setColor(float[] color) {
		this.fColor = color;
	}

	public float[] getColor() {
		return this.fColor;
	}

	public void setDrawArrow(boolean drawArrow) {
		this.fDrawArrow = drawArrow;
	}

	@Override
	public int getLayerOrder() {
		return Integer.MAX_VALUE - 700;
	}

	/**
	 * Holds one kept edge of the route. Every field except fJoin is fixed at construction, and
	 * buildSegments sets fJoin after the next point is known.
	 */
	public static class Segment {
		public final double[] fP1;
		public final double[] fP2;
		public final double fOffset;
		public final int fIndex;
		public final double fLength;
		public final float fAngle;
		public final AABBox fBBox;
		public boolean fJoin;

		public Segment(double[] p1, double[] p2, int index, double offset) {
			super();
			this.fP1 = p1;
			this.fP2 = p2;
			this.fOffset = offset;
			this.fIndex = index;

			double dx = fP2[0] - fP1[0];
			double dy = fP2[1] - fP1[1];

			fLength = (float) Math.sqrt(dx * dx + dy * dy);
			double theta = Math.atan2(dy, dx);
			// The 90-degree offset maps the mesh's +y axis to the segment direction. For example,
			// an eastward segment has theta 0 and a rotation of -90, which turns +y into +x.
			fAngle = (float) (Math.toDegrees(theta) - 90);
			fBBox = new AABBox();
			// The box covers both endpoints, and updateMatrix uses it for view culling.
			fBBox.resize(p1[0], p1[1], 0, false);
			fBBox.resize(p2[0], p2[1], 0, true);
		}

		public Envelope getEnvelope() {
			// JTS Envelope orders each pair into min and max, so the order of the endpoints does
			// not matter.
			return new Envelope(fP1[0], fP2[0], fP1[1], fP2[1]);
		}
	}
}
