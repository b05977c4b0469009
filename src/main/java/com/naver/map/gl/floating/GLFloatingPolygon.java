/*
 * Draws a polygon feature as a flat tessellated mesh floating in the 3D view, with an optional
 * tiled fill texture and an optional outline. acceptFeature reads the fill, stroke and opacity
 * from either an elevated polygon symbolizer or the cap settings of an extruded polygon
 * symbolizer, then tessellates the geometry. updateMatrix estimates eye distance and view
 * intersection. render translates and scales the mesh relative to the view center and sizes the
 * texture matrix to the box. It then fills and outlines the mesh with a pick color or the user and
 * picked styles. uploadTexture supplies the fill texture to GL, and checkKeepAlive keeps the
 * polygon while it is in the current group z-order and nearby.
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
import com.naver.map.gl.GLTexture;
import com.naver.map.gl.GLUserStyle;
import com.naver.map.gl.GLViewState;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.style.NMLFillInfo;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLStrokeInfo;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.elevated.NMLElevatedPolygonSymbolizer;
import com.naver.maroon.nml.style.extruded.NMLExtrudedPolygonSymbolizer;
import com.naver.maroon.nml.util.ColorHelper;
import com.naver.maroon.nml.util.SymbolizerHelper;
import com.naver.maroon.nml.util.UnitOfMeasureSupport;
import com.naver.maroon.util.AABBox;
import com.naver.maroon.util.Vec;
import com.vividsolutions.jts.geom.Geometry;

import javax.microedition.khronos.opengles.GL11;

public class GLFloatingPolygon extends GLFloatingRenderable {

	private GLMesh fMesh;
	private GLTexture fFillTexture;

	/**
	 * Distance limit used by checkKeepAlive against the distance stored in updateMatrix.
	 */
	private double fVisibleDistance = 100;

	private float fStrokeWidth = 0;
	private float[] fStrokeColor = new float[] {0.5f, 0.5f, 0.5f, 1};
	private float[] fFillColor = new float[] {1, 0, 0, 1};

	@Override
	public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLSymbolizer symbolizer) {
		UnitOfMeasureSupport uom = sc.getUnitOfMeasureSupport();
		GLMapView mapView = mc.getMapView();
		// For any other symbolizer type the default colors, width and opacity stay, and the
		// geometry is still tessellated.
		if (symbolizer instanceof NMLElevatedPolygonSymbolizer) {
			NMLElevatedPolygonSymbolizer ps = (NMLElevatedPolygonSymbolizer) symbolizer;
			NMLFillInfo fillInfo = ps.getFillInfo();
			if (fillInfo != null) {
				fFillColor = SymbolizerHelper.acceptColor4f(fillInfo.getFillColor(), feature, fFillColor);
				fFillTexture = mapView.acceptTexture(fillInfo.getFillTexture(), feature, null);
			}
			NMLStrokeInfo strokeInfo = ps.getStrokeInfo();
			if (strokeInfo != null) {
				fStrokeColor = SymbolizerHelper.acceptColor4f(strokeInfo.getStrokeColor(), feature, fStrokeColor);
				fStrokeWidth = SymbolizerHelper.acceptPixel(uom, strokeInfo.getStrokeWidth(), feature, fStrokeWidth);
			}
			fOpacity = SymbolizerHelper.acceptFloat(ps.getOpacity(), feature, fOpacity);
		} else if (symbolizer instanceof NMLExtrudedPolygonSymbolizer) {
			NMLExtrudedPolygonSymbolizer ps = (NMLExtrudedPolygonSymbolizer) symbolizer;
			// The extruded symbolizer's cap info plays the role of the fill.
			NMLFillInfo fillInfo = ps.getCapInfo();
			if (fillInfo != null) {
				fFillColor = SymbolizerHelper.acceptColor4f(fillInfo.getFillColor(), feature, fFillColor);
				fFillTexture = mapView.acceptTexture(fillInfo.getFillTexture(), feature, null);
			}
			NMLStrokeInfo strokeInfo = ps.getStrokeInfo();
			if (strokeInfo != null) {
				fStrokeColor = SymbolizerHelper.acceptColor4f(strokeInfo.getStrokeColor(), feature, fStrokeColor);
				fStrokeWidth = SymbolizerHelper.acceptPixel(uom, strokeInfo.getStrokeWidth(), feature, fStrokeWidth);
			}
			fOpacity = SymbolizerHelper.acceptFloat(ps.getOpacity(), feature, fOpacity);
		}
		fPickable = rule.isPickable();

		Geometry geometry = sc.getCartesianGeometry();
		// The last flag is true exactly when a fill texture was set, matching render, which
		// enables the texture coordinate array only in that case.
		fMesh = GLHelper.tessellate(geometry, 0, false, (fFillTexture != null));

		// A polygon that does not tessellate, or has opacity of zero or less, is rejected.
		return (fMesh != null && fOpacity > 0);
	}

	@Override
	public void render(GLMapContext mc) {
		if (fMesh == null) {
			return;
		}
		GLViewState vs = mc.getViewState();
		GLMapView mapView = mc.getMapView();
		GL11 gl = mc.getGL();

		AABBox box = fMesh.getBox();
		final double[] center = box.getCenter();
		final double[] worldCenterPoint = vs.getCenter();
		final double ws = vs.getScale();
		float s = (float) (1 / ws);
		// Same world-to-view mapping as the line: a center x of 1000, a view center x of 800 and a
		// scale of 2 give x = 100 and s = 0.5.
		float x = (float) ((center[0] - worldCenterPoint[0]) / ws);
		float y = (float) ((center[1] - worldCenterPoint[1]) / ws);

		GLUserStyle userStyle = GLContext.getInstance().getUserStyle();

		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		gl.glScalef(s, s, s * userStyle.getVerticalExaggeration(1));

		// Back faces are culled, so only the side facing the viewer is filled.
		gl.glEnable(GL11.GL_CULL_FACE);
		gl.glCullFace(GL11.GL_BACK);

		// Depth writes stay off for both the fill and the outline until the end of render, so the
		// mesh does not hide what is drawn after it.
		gl.glDepthMask(false);
		if (fFillTexture != null) {
			gl.glEnable(GL11.GL_TEXTURE_2D);
			gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			fFillTexture.bind(gl);

			// Modulate multiplies the texture by the current color, so the fill color and alpha
			// set below tint the texture.
			gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);

			gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
			gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
			// Repeat wrapping lets texture coordinates beyond 0..1 tile the texture across the
			// polygon.
			gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
			gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);

			// The scale is taken at the rounded zoom level, so the tiling changes in whole-level
			// steps. sx is half the box width at that scale: a box 400 wide at scale 2 gives sx =
			// 100, which is then divided by the texture's share of the screen width.
			double ls = mapView.getScaleForLevel(Math.round(vs.getLevel()));
			float tw = fFillTexture.getActualWidth() / mapView.getScreenWidth();
			float th = fFillTexture.getActualHeight() / mapView.getScreenHeight();
			float sx = (float) (box.getWidth() / 2 / ls);
			float sy = (float) (box.getHeight() / 2 / ls);
			// The texture matrix is pushed here and popped in the cleanup block after drawing.
			gl.glMatrixMode(GL11.GL_TEXTURE);
			gl.glPushMatrix();
			gl.glScalef(sx / tw, sy / th, 1);
		}

		final float fadingAlpha = mc.getFadingAlpha(this);
		if (mc.isPickMode()) {
			float[] c = ColorHelper.toFloatRGBA(mc.getPickColor().checkOutPickColor(this));
			gl.glColor4f(c[0], c[1], c[2], c[3]);
			// Texturing is turned off in pick mode so the texture cannot alter the pick color.
			gl.glDisable(GL11.GL_TEXTURE_2D);
			fMesh.fill(gl);
		} else {
			gl.glEnable(GL11.GL_BLEND);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

			float[] c;
			float alpha = fadingAlpha;
			boolean picked = mc.isPicked(this);
			if (picked) {
				GLPickedObjectStyle pickedStyle = userStyle.getPickedObjectStyle();
				c = pickedStyle.getFrontColor();
				// The picked fill alpha combines fade, flicker and the front color's alpha; a fade
				// of 0.5 and a flicker of 0.6 give 0.3 before the front color's alpha is applied.
				alpha = fadingAlpha * pickedStyle.getFlickeringAlpha();
				gl.glColor4f(c[0], c[1], c[2], c[3] * alpha);
				fMesh.fill(gl);
			} else {
				// Unpicked polygons take their fill color from the user style, which is given the
				// symbolizer color.
				c = userStyle.getFloatingCapColor(fFillColor);
				gl.glColor4f(c[0], c[1], c[2], c[3] * alpha);
				fMesh.fill(gl);
			}
			// The outline is drawn only outside pick mode, after the fill, so it lies on top.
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
					// As with the line, the stroke alpha is the style alpha times the fade.
					alpha = c[3] * fadingAlpha;
					gl.glColor4f(c[0], c[1], c[2], alpha);
					gl.glLineWidth(userStyle.getFloatingStrokeWidth(fStrokeWidth));
				}
				fMesh.drawOutline(gl);
			}
		}

		// The texture matrix pushed earlier is popped, and the mode is set back to modelview so
		// the final pop undoes the translate and scale.
		if (fFillTexture != null) {
			gl.glPopMatrix();
			gl.glMatrixMode(GL11.GL_MODELVIEW);
			gl.glDisable(GL11.GL_TEXTURE_2D);
			gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			fFillTexture.unbind(gl);
		}

		// Restores depth writes and culling that were set for the whole draw.
		gl.glDepthMask(true);
		gl.glDisable(GL11.GL_CULL_FACE);
		gl.glPopMatrix();
		gl.glDisable(GL11.GL_BLEND);
	}

	@Override
	public void pick(GLMapContext mc) {
		render(mc);
	}

	@Override
	protected void destroy() {
		fMesh = null;
	}

	@Override
	public boolean updateMatrix(GLMapContext mc) {
		if (fMesh == null) {
			return false;
		}

		evaluatePickingFilter(mc);

		GLMapView mapView = mc.getMapView();

		AABBox box = fMesh.getBox();
		// Eye distance is measured to the box center minus the box size, floored at 0, the same as
		// for the line.
		double distance = Math.max(0, Vec.computeLength(mapView.getEyePoint(), box.getCenter()) - box.getSize());
		setDistanceFromEye(distance);

		return mapView.intersects(box);
	}

	@Override
	public boolean computeRegion(GLMapContext mc, Region region) {
		// Succeeds with an empty region so a containing group never drops the polygon from its
		// visible list.
		return true;
	}

	@Override
	public boolean hasRegion() {
		return false;
	}

	@Override
	public boolean checkKeepAlive(GLMapContext mc) {
		// The polygon is kept only in the current group z-order and while nearer than
		// fVisibleDistance.
		if (mc.getViewState().getGroupZOrder() == fGroupZOrder) {
			double dist = getDistanceFromEye();
			return (dist < fVisibleDistance);
		}
		return false;
	}

	@Override
	public boolean uploadTexture(GL11 gl) {
		// A polygon without a fill texture has nothing to upload and always succeeds.
		return (fFillTexture == null || fFillTexture.upload(gl));
	}

}
