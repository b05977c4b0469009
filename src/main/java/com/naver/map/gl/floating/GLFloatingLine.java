/*
 * Draws a feature's geometry as a line strip floating in the 3D map view. acceptFeature reads
 * stroke color, stroke width, opacity and the pickable flag from an elevated line symbolizer, then
 * builds the mesh. updateMatrix estimates the eye distance and tests the mesh box against the
 * view. render then draws the mesh relative to the view center, using either a pick color or the
 * user and picked styles. The line has no screen region and no texture. checkKeepAlive keeps it
 * only while the group z-order matches and its distance is below fVisibleDistance.
 */
package com.naver.map.gl.floating;

import android.graphics.Region;

import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLHelper;
import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLMapView;
import com.naver.map.gl.GLMesh;
import com.naver.map.gl.GLPickedObjectStyle;
import com.naver.map.gl.GLSectorLoadingContext;
import com.naver.map.gl.GLUserStyle;
import com.naver.map.gl.GLViewState;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLStrokeInfo;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.elevated.NMLElevatedLineSymbolizer;
import com.naver.maroon.nml.util.ColorHelper;
import com.naver.maroon.nml.util.SymbolizerHelper;
import com.naver.maroon.nml.util.UnitOfMeasureSupport;
import com.naver.maroon.util.AABBox;
import com.naver.maroon.util.Vec;
import com.vividsolutions.jts.geom.Geometry;

import javax.microedition.khronos.opengles.GL11;

public class GLFloatingLine extends GLFloatingRenderable {

	private GLMesh fLine;

	/**
	 * Distance limit used by checkKeepAlive; compared against the value updateMatrix stores with
	 * setDistanceFromEye.
	 */
	private double fVisibleDistance = 100;

	private float fStrokeWidth = 2;
	private float[] fStrokeColor = new float[] {0.5f, 0.5f, 0.5f, 1};

	@Override
	public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLSymbolizer symbolizer) {
		// A symbolizer of any other type throws ClassCastException here.
		NMLElevatedLineSymbolizer ps = (NMLElevatedLineSymbolizer) symbolizer;
		UnitOfMeasureSupport uom = sc.getUnitOfMeasureSupport();
		NMLStrokeInfo strokeInfo = ps.getStrokeInfo();
		if (strokeInfo != null) {
			// Each current field value is passed as the fallback argument to the helper.
			fStrokeColor = SymbolizerHelper.acceptColor4f(strokeInfo.getStrokeColor(), feature, fStrokeColor);
			fStrokeWidth = SymbolizerHelper.acceptPixel(uom, strokeInfo.getStrokeWidth(), feature, fStrokeWidth);
		}
		fOpacity = SymbolizerHelper.acceptFloat(ps.getOpacity(), feature, fOpacity);
		fPickable = rule.isPickable();

		Geometry geometry = sc.getCartesianGeometry();
		fLine = GLHelper.lineStrip(geometry);

		// A feature with no buildable line strip, or with opacity of zero or less, is rejected.
		return (fLine != null && fOpacity > 0);
	}

	@Override
	public void render(GLMapContext mc) {
		if (fLine == null) {
			return;
		}

		GL11 gl = mc.getGL();
		GLViewState vs = mc.getViewState();

		AABBox box = fLine.getBox();
		final double[] center = box.getCenter();
		final double[] worldCenterPoint = vs.getCenter();
		final double ws = vs.getScale();
		// Maps the box center from world units to view units. For example, with a box center x of
		// 1000, a view center x of 800 and a scale of 2, x = 100 and s = 0.5.
		float s = (float) (1 / ws);
		float x = (float) ((center[0] - worldCenterPoint[0]) / ws);
		float y = (float) ((center[1] - worldCenterPoint[1]) / ws);

		GLUserStyle userStyle = GLContext.getInstance().getUserStyle();

		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		// Height is scaled further by the user style's vertical exaggeration.
		gl.glScalef(s, s, s * userStyle.getVerticalExaggeration(1));

		final float fadingAlpha = mc.getFadingAlpha(this);

		// In pick mode the line is drawn in a color checked out for this object, without blending,
		// so a picked pixel's color leads back to it.
		if (mc.isPickMode()) {
			float[] c = ColorHelper.toFloatRGBA(mc.getPickColor().checkOutPickColor(this));
			gl.glColor4f(c[0], c[1], c[2], c[3]);
			if (fStrokeWidth > 0) {
				gl.glLineWidth(userStyle.getFloatingStrokeWidth(fStrokeWidth));
				// Depth writes are turned off while the outline is drawn so it does not hide what
				// is drawn after it, then turned back on.
				gl.glDepthMask(false);
				fLine.drawOutline(gl);
				gl.glDepthMask(true);
			}
		} else {
			gl.glEnable(GL11.GL_BLEND);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	
			float[] c;
			float alpha;
			boolean picked = mc.isPicked(this);
	
			if (fStrokeWidth > 0) {
				if (picked) {
					GLPickedObjectStyle pickedStyle = userStyle.getPickedObjectStyle();
					if (pickedStyle.getStrokeWidth() > 0) {
						c = pickedStyle.getStrokeColor();
						alpha = pickedStyle.getFlickeringAlpha();
						gl.glColor4f(c[0], c[1], c[2], alpha);
						gl.glLineWidth(pickedStyle.getStrokeWidth());
					}
				} else {
					c = userStyle.getFloatingStrokeColor(fStrokeColor);
					// The style's alpha is multiplied by the fade, so a style alpha of 0.8 at fade
					// 0.5 draws at 0.4.
					alpha = c[3] * fadingAlpha;
					gl.glColor4f(c[0], c[1], c[2], alpha);
					gl.glLineWidth(userStyle.getFloatingStrokeWidth(fStrokeWidth));
				}
				gl.glDepthMask(false);
				fLine.drawOutline(gl);
				gl.glDepthMask(true);
			}
		}

		// Matches the push above; blending is switched off after both branches.
		gl.glPopMatrix();
		gl.glDisable(GL11.GL_BLEND);
	}

	@Override
	public void pick(GLMapContext mc) {
		// render already branches on pick mode, so picking reuses it.
		render(mc);
	}

	@Override
	protected void destroy() {
		fLine = null;
	}

	@Override
	public boolean updateMatrix(GLMapContext mc) {
		if (fLine == null) {
			return false;
		}

		evaluatePickingFilter(mc);

		GLMapView mapView = mc.getMapView();

		AABBox box = fLine.getBox();
		// Approximates the distance to the nearest part of the box as eye-to-center minus the box
		// size, floored at 0. An eye 150 from the center of a size-40 box gives 110, and an eye
		// inside the box gives 0.
		double distance = Math.max(0, Vec.computeLength(mapView.getEyePoint(), box.getCenter()) - box.getSize());
		setDistanceFromEye(distance);

		// Visible only when the box intersects the view.
		return mapView.intersects(box);
	}

	@Override
	public boolean computeRegion(GLMapContext mc, Region region) {
		// Reports success with an empty region so that GLFloatingGroup.computeRegion, which calls
		// this only when hasRegion is true, never drops the line.
		return true;
	}

	@Override
	public boolean hasRegion() {
		return false;
	}

	@Override
	public boolean checkKeepAlive(GLMapContext mc) {
		// Only objects in the current group z-order can be kept, and only while they are nearer
		// than fVisibleDistance.
		if (mc.getViewState().getGroupZOrder() == fGroupZOrder) {
			double dist = getDistanceFromEye();
			return (dist < fVisibleDistance);
		}
		return false;
	}

	@Override
	public boolean uploadTexture(GL11 gl) {
		return true;
	}

}
