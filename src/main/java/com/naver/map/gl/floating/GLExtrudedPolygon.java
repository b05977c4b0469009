/*
 * Builds and draws a 3D block from a feature's polygon: a tessellated top cap plus walls extruded
 * to a height read from the symbolizer. acceptFeature sets the colours, stroke, opacity and
 * pickability and builds both meshes. render and updateMatrix do nothing until both meshes exist.
 * Rendering grows the block upward over successive scene updates. Normal drawing blends the
 * user-style colours, while pick mode draws a solid pick colour through the same path.
 * updateMatrix stores the eye distance that checkKeepAlive compares against fVisibleDistance.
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
import com.naver.maroon.nml.style.NMLFillInfo;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLStrokeInfo;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.extruded.NMLExtrudedPolygonSymbolizer;
import com.naver.maroon.nml.util.ColorHelper;
import com.naver.maroon.nml.util.SymbolizerHelper;
import com.naver.maroon.nml.util.UnitOfMeasureSupport;
import com.naver.maroon.util.AABBox;
import com.naver.maroon.util.Vec;
import com.vividsolutions.jts.geom.Geometry;

import javax.microedition.khronos.opengles.GL11;

public class GLExtrudedPolygon extends GLFloatingRenderable {
	/**
	 * Cap and side colours start as opaque blue. They are replaced only when the symbolizer has
	 * the matching fill info.
	 */
	private float[] fCapColor = { 0, 0, 1, 1 };
	private float[] fSideColor = { 0, 0, 1, 1 };
	
	private GLMesh fCap, fSides;
	
	/**
	 * Objects whose stored eye distance reaches this value are not kept alive.
	 */
	private double fVisibleDistance = 100;
	
	private float fStrokeWidth = 2;
	private float[] fStrokeColor = { 0.5f, 0.5f, 0.5f, 1 };
	
	/**
	 * Vertical growth factor. It starts flat at 0 and rises by 0.1 per scene update until it
	 * reaches 1, so the full height takes ten updates.
	 */
	private float fScaleZ = 0;
	
	@Override
	public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, final NMLSymbolizer symbolizer) {
		final NMLExtrudedPolygonSymbolizer ps = (NMLExtrudedPolygonSymbolizer) symbolizer;
		final UnitOfMeasureSupport uom = sc.getUnitOfMeasureSupport();

		final NMLFillInfo capInfo = ps.getCapInfo();
		final NMLFillInfo sideInfo = ps.getSideInfo();
		final NMLStrokeInfo strokeInfo = ps.getStrokeInfo();
		
		if (capInfo != null) {
			fCapColor = SymbolizerHelper.acceptColor4f(capInfo.getFillColor(), feature, fCapColor);
		}

		if (sideInfo != null) {
			fSideColor = SymbolizerHelper.acceptColor4f(sideInfo.getFillColor(), feature, fSideColor);
		}
		
		if (strokeInfo != null) {
			fStrokeColor = SymbolizerHelper.acceptColor4f(strokeInfo.getStrokeColor(), feature, fStrokeColor);
			fStrokeWidth = SymbolizerHelper.acceptPixel(uom, strokeInfo.getStrokeWidth(), feature, fStrokeWidth);
		}
		
		fOpacity = SymbolizerHelper.acceptFloat(ps.getOpacity(), feature, fOpacity);
		
		fPickable = rule.isPickable();

		// Height of the extrusion, with 4.0 passed as the fallback value.
		float z = SymbolizerHelper.acceptFloat(ps.getZ(), feature, 4.0f);
		
		Geometry geometry = sc.getCartesianGeometry();
		
		fCap = GLHelper.tessellate(geometry, z, false);
		fSides = GLHelper.extrudeSides(geometry, z, false, true);
		
		// The feature is rejected if either mesh could not be built or the opacity is not
		// positive.
		return fCap != null && fSides != null && fOpacity > 0;
	}
	
	@Override
	public void render(GLMapContext mc) {
		if (fCap == null || fSides == null) {
			return;
		}

		GLViewState vs = mc.getViewState();
		GL11 gl = mc.getGL();
		AABBox box = fSides.getBox();
		double[] center = box.getCenter();
		double[] worldCenterPoint = vs.getCenter();
		double ws = vs.getScale();
		
		float s = (float) (1 / ws);
		// Offsets the mesh's box centre from the view centre in view units, matching the route
		// path's conversion.
		float x = (float) ((center[0] - worldCenterPoint[0]) / ws);
		float y = (float) ((center[1] - worldCenterPoint[1]) / ws);
		
		GLUserStyle userStyle = GLContext.getInstance().getUserStyle();
		
		if (mc.getSceneUpdateFlag() && fScaleZ < 1) {
			fScaleZ = Math.min(1, fScaleZ + 0.1f);
		}
		
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		// The vertical scale is the user's exaggeration times the growth factor, so the height is
		// 0 on the first frame.
		gl.glScalef(s, s, userStyle.getVerticalExaggeration(1) * s * fScaleZ);
		
		float fadingAlpha = mc.getFadingAlpha(this);
		
		// Pick mode skips blending and strokes so that the flat colour read back maps to this
		// object.
		if (mc.isPickMode()) {
			float[] c = ColorHelper.toFloatRGBA(mc.getPickColor().checkOutPickColor(this));
			gl.glColor4f(c[0], c[1], c[2], c[3]);
			
			fCap.fill(gl);
			fSides.fill(gl);
		} else {
			gl.glEnable(GL11.GL_BLEND);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			
			gl.glEnable(GL11.GL_CULL_FACE);
			gl.glCullFace(GL11.GL_BACK);
			
			final boolean picked = mc.isPicked(this);
			float alpha = fadingAlpha;
			
			if (picked) {
				GLPickedObjectStyle pickedStyle = userStyle.getPickedObjectStyle();
				
				float[] frontColor = pickedStyle.getFrontColor();
				float[] sideColor = pickedStyle.getSideColor();
				
				// A picked object's fill fades by both the fade-in alpha and the picked style's
				// flicker alpha.
				alpha *= pickedStyle.getFlickeringAlpha();
				
				gl.glColor4f(sideColor[0], sideColor[1], sideColor[2], sideColor[3] * alpha);
				fSides.fill(gl);
				
				gl.glColor4f(frontColor[0], frontColor[1], frontColor[2], frontColor[3] * alpha);
				
				fCap.fill(gl);
			} else {
				float[] frontColor = userStyle.getFloatingCapColor(fCapColor);
				float[] sideColor = userStyle.getFloatingSideColor(fSideColor);
				
				// Walls are filled before the cap, and back faces are culled for both.
				gl.glColor4f(sideColor[0], sideColor[1], sideColor[2], sideColor[3] * alpha);
				fSides.fill(gl);
				
				gl.glColor4f(frontColor[0], frontColor[1], frontColor[2], frontColor[3] * alpha);
				fCap.fill(gl);
			}
			
			if (fStrokeWidth > 0) {
				if (picked) {
					GLPickedObjectStyle pickedStyle = userStyle.getPickedObjectStyle();

					if (pickedStyle.getStrokeWidth() > 0) {
						float[] strokeColor = pickedStyle.getStrokeColor();
						float flickeringAlpha = pickedStyle.getFlickeringAlpha();
						
						gl.glColor4f(strokeColor[0], strokeColor[1], strokeColor[2], flickeringAlpha);
						gl.glLineWidth(pickedStyle.getStrokeWidth());
					}
				} else {
					float[] strokeColor = userStyle.getFloatingStrokeColor(fStrokeColor);
					// A stroke that is not picked fades with the object but ignores fOpacity and
					// the flicker.
					float strokeAlpha = strokeColor[3] * fadingAlpha;
					
					gl.glColor4f(strokeColor[0], strokeColor[1], strokeColor[2], strokeAlpha);
					gl.glLineWidth(userStyle.getFloatingStrokeWidth(fStrokeWidth));
				}
				
				// Don't write z-buffer for stroke
				gl.glDepthMask(false);

				fCap.drawOutline(gl);
				fSides.drawOutline(gl);

				gl.glDepthMask(true);
			}

			gl.glDisable(GL11.GL_CULL_FACE);
		}
		gl.glPopMatrix();
		gl.glDisable(GL11.GL_BLEND);
	}

	@Override
	public void pick(GLMapContext mc) {
		// Picking reuses render, which switches on mc.isPickMode().
		render(mc);
	}
	
	@Override
	protected void destroy() {
		// With the meshes cleared, render and updateMatrix return at once.
		fCap = null;
		fSides = null;
	}

	@Override
	public boolean updateMatrix(GLMapContext mc) {
		if (fCap == null || fSides == null) {
			return false;
		}

		evaluatePickingFilter(mc);
		
		GLMapView mapView = mc.getMapView();
		AABBox box = fSides.getBox();

		// Distance is measured to the nearest likely point of the box: eye-to-centre length minus
		// box size, floored at 0. For example, 150 - 60 = 90, which is under the default 100, so
		// the object stays alive.
		setDistanceFromEye(Math.max(0, Vec.computeLength(mapView.getEyePoint(), box.getCenter()) - box.getSize()));
		// Only objects whose box meets the view are reported as needing a draw.
		return mapView.intersects(box);
	}

	@Override
	public boolean computeRegion(GLMapContext mc, Region region) {
		// Leaves the region untouched and reports success; hasRegion returns false.
		return true;
	}

	@Override
	public boolean hasRegion() {
		return false;
	}

	@Override
	public boolean checkKeepAlive(GLMapContext mc) {
		// A change of the view's group z-order drops the object whatever its distance.
		if (mc.getViewState().getGroupZOrder() != fGroupZOrder) {
			return false;
		}

		double dist = getDistanceFromEye();

		return (dist < fVisibleDistance);
	}
	
	@Override
	public int getLayerOrder() {
		return 2147483047;
	}

	@Override
	public boolean uploadTexture(GL11 gl) {
		// No texture is used, so there is nothing to upload and this reports success.
		return true;
	}
}
