/*
 * Draws a route as evenly spaced dots and, when fDrawArrow is set, as white arrows that slide
 * along it. Each visible segment gets marks placed from its cumulative offset, so the spacing runs
 * on across segment joins. Mark positions are world coordinates and are shifted to the view centre
 * and divided by the view scale. A set of drawn positions keeps a point that falls on two segments
 * from being drawn twice. Arrow movement is kept in fArrowTranslate and advances only on frames
 * that flag a scene update.
 */
package com.naver.map.gl.floating;

import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLMapView;
import com.naver.map.gl.GLViewState;
import com.naver.maroon.util.MathUtil;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.microedition.khronos.opengles.GL11;

public class GLDashRoutePath extends GLRoutePath {
	@Override
	public void render(GLMapContext mc) {
		if (fSegments == null) {
			return;
		}

		GLMapView mapView = mc.getMapView();
		GLViewState vs = mc.getViewState();
		double[] c = vs.getCenter();
		double s = vs.getScale();
		double sl = mapView.getScaleForLevel((int) vs.getLevel());
		GL11 gl = mc.getGL();
		
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		
		int[] vbo = getVBO(gl);

		// Draw dashes
		final float DASH_INTERVAL = 5f;
		final float sx = 0.015f, sz = 0.02f;
		// Dot spacing grows with the scale for the current integer level. With sl = 100 it is
		// 0.015 * 100 * 5 = 7.5 units.
		float dashInterval = (float) (sx * sl * DASH_INTERVAL);

		gl.glColor4f(fColor[0], fColor[1], fColor[2], fColor[3]);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[1]);
		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);
		
		Set<Coordinate> renderedPosition = new HashSet<Coordinate>();
		Iterator<Segment> segmentIterator = fVisibleSegments.iterator();
		
		while (segmentIterator.hasNext()) {
			Segment seg = segmentIterator.next();
			
			// Finds the first multiple of the interval at or past the segment's start. With
			// interval 5 and offset 12: floor(12/5)*5 - 12 = -2, which becomes 3 below. The dot
			// then sits at 15 along the whole route.
			float startPos = (float) (Math.floor(seg.fOffset / dashInterval) * dashInterval - seg.fOffset);
			
			if (startPos < 0)
				startPos += dashInterval;
				
			for (float pos = startPos; pos < seg.fLength; pos += dashInterval) {
				double[] p = MathUtil.pointAlong(seg.fP1, seg.fP2, pos / seg.fLength);
				if (renderedPosition.add(new Coordinate(p[0], p[1]))) {
					gl.glPushMatrix();
					// Moves the world point into view-relative units before scaling down the shape
					// from vbo[1].
					gl.glTranslatef((float) ((p[0] - c[0]) / s), (float) ((p[1] - c[1]) / s), 0);
					gl.glScalef(sx, sx, sz);
	
					gl.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, JOIN_SIZE);
	
					gl.glPopMatrix();
				}
			}
		}
		
		if (fDrawArrow) {
			final float asy = 1.1f * sx, asx = 0.8f * sx, asz = 0.004f;
			final float ARROW_INTERVAL = 10f;
			final float ARROW_MOVEMENT = 0.005859375f;
			// Arrow spacing is 0.0165 * sl * 10, which is 0.165 * sl.
			float arrowInterval = (float) (asy * sl * ARROW_INTERVAL);

			if (mc.getSceneUpdateFlag()) {
				// Each scene update pushes the arrows forward by a fixed share of sl. Taking the
				// remainder keeps the shift inside one interval, so startPos below stays above
				// minus one interval.
				fArrowTranslate += ARROW_MOVEMENT * sl;
				if (fArrowTranslate >= arrowInterval) {
					fArrowTranslate %= arrowInterval;
				}
			}
			
			renderedPosition.clear();
			// Arrows pass every depth test and leave the depth buffer unchanged, so they draw over
			// the dots and the scene. Both settings are set back after the loop.
			gl.glDepthFunc(GL11.GL_ALWAYS);
			gl.glDepthMask(false);

			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[2]);
			gl.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);
			gl.glColor4f(1f, 1f, 1f, 0.8f);
			
			segmentIterator = fVisibleSegments.iterator();

			while (segmentIterator.hasNext()) {
				Segment seg = segmentIterator.next();
				
				float startPos = (float) (Math.floor(seg.fOffset / arrowInterval) * arrowInterval - seg.fOffset + fArrowTranslate);
				
				if (startPos < 0)
					startPos += arrowInterval;
					
				for (float pos = startPos; pos < seg.fLength; pos += arrowInterval) {
					double[] p = MathUtil.pointAlong(seg.fP1, seg.fP2, pos / seg.fLength);
					if (renderedPosition.add(new Coordinate(p[0], p[1]))) {
						gl.glPushMatrix();

						gl.glTranslatef((float) ((p[0] - c[0]) / s), (float) ((p[1] - c[1]) / s), 0);
						// Turns the arrow to face along the segment before its non-uniform scale
						// is applied.
						gl.glRotatef(seg.fAngle, 0, 0, 1);
						gl.glScalef(asx, asy, asz);

						// The arrow buffer holds a 7-vertex fan followed by a 16-vertex strip.
						gl.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 7);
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
}
