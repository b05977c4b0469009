/*
 * Places a screen-facing bitmap or rendered text at a world point, then draws it, picks it and
 * reports its screen outline. acceptFeature or acceptText fills the textures and placement fields
 * from a style, or markers set them through the setters. updateMatrix then runs per frame: it
 * chooses fSelectedTexture and writes fLocalMatrix, which render, pick and computeRegion all read,
 * so those three use whatever the last updateMatrix left. begin and end bracket every draw,
 * pushing and restoring the projection and modelview matrices and the depth state. uploadTexture
 * sends both textures to GL.
 */
package com.naver.map.gl.floating;

import android.graphics.Path;
import android.graphics.Region;
import android.opengl.Matrix;

import com.naver.map.gl.GLContext;
import com.naver.map.gl.GLFactory;
import com.naver.map.gl.GLFontInfo;
import com.naver.map.gl.GLHelper;
import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLMapView;
import com.naver.map.gl.GLPickRegion;
import com.naver.map.gl.GLSectorLoadingContext;
import com.naver.map.gl.GLTexture;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.nml.style.NMLFillInfo;
import com.naver.maroon.nml.style.NMLFontInfo;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.NMLTextSymbolizer;
import com.naver.maroon.nml.style.NMLTexture;
import com.naver.maroon.nml.style.facing.NMLFacingImageSymbolizer;
import com.naver.maroon.nml.util.ColorHelper;
import com.naver.maroon.nml.util.SymbolizerHelper;
import com.naver.maroon.nml.util.UnitOfMeasureSupport;
import com.naver.maroon.util.Vec;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

/**
 * An image that faces the screen at a world location and keeps its pixel size. The image is the
 * unit square (0,0)-(1,1), y up, placed by fLocalMatrix: the projection in [0..15] (here a window
 * projection in pixels) and the modelview in [16..31]. The anchor is a fraction of the image from
 * its top left; the displacement is in pixels, +y down the screen. Markers set their fields through
 * the setters; sector features set them from an NMLFacingImageSymbolizer.
 */
public class GLFacingImage extends GLFloatingRenderable implements GLOrderedRenderable {

	/**
	 * Drawn when not picked; acceptPlacement accepts a feature only when this is set.
	 */
	protected GLTexture fNormalTexture;
	/**
	 * Optional; swapped in by selectTexture while the image is picked.
	 */
	protected GLTexture fHighlightedTexture;
	/** The texture chosen by the last updateMatrix and drawn by render. */
	protected GLTexture fSelectedTexture;
	/**
	 * Extra scale on the texture's own size, multiplied into the drawn width by updateMatrix.
	 */
	protected float fDestScaleX = 1;
	protected float fDestScaleY = 1;
	/**
	 * The anchor defaults to the image centre; the style or the setters override it.
	 */
	protected float fAnchorX = 0.5f;
	protected float fAnchorY = 0.5f;
	protected float fDisplacementX;
	protected float fDisplacementY;
	/**
	 * A world point; when it is null, updateMatrix draws nothing.
	 */
	protected double[] fLocation;
	protected final float[] fLocalMatrix = new float[32];
	/**
	 * Scratch output for projectWorld, reused every frame.
	 */
	private final float[] fWindowPoint = new float[3];
	/**
	 * When empty, the whole image picks as one object.
	 */
	private final List<GLPickRegion> fPickRegions = new ArrayList<GLPickRegion>();

	/**
	 * sym is cast, so it must be an NMLFacingImageSymbolizer. Both textures come from the view's
	 * acceptTexture for this feature, and the destination scales default to 1.
	 */
	@Override
	public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLSymbolizer sym) {
		NMLFacingImageSymbolizer symbolizer = (NMLFacingImageSymbolizer) sym;
		GLMapView mapView = mc.getMapView();
		fNormalTexture = mapView.acceptTexture(symbolizer.getSourceImage(), feature, null);
		fHighlightedTexture = mapView.acceptTexture(symbolizer.getHighligntImage(), feature, null);
		fDestScaleX = SymbolizerHelper.acceptFloat(symbolizer.getDestScaleX(), feature, 1);
		fDestScaleY = SymbolizerHelper.acceptFloat(symbolizer.getDestScaleY(), feature, 1);
		// Images, unlike markers, overlap nothing unless the style allows it.
		setAllowOverlaps(SymbolizerHelper.acceptBoolean(symbolizer.getAllowOverlaps(), feature, false));
		return acceptPlacement(sc, feature, rule, symbolizer.getAnchorX(), symbolizer.getAnchorY(),
				symbolizer.getDisplacementX(), symbolizer.getDisplacementY(), symbolizer.getOpacity(),
				symbolizer.getOrder(), symbolizer.getZ());
	}

	/**
	 * Reads a text symbolizer: the text is drawn into the normal texture with the style's font and
	 * fill, then placed as an image. ellipsized[0] tells whether the text was cut short.
	 */
	protected boolean acceptText(GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLTextSymbolizer symbolizer,
			String text, Expression z, boolean[] ellipsized) {
		UnitOfMeasureSupport uom = sc.getUnitOfMeasureSupport();

		NMLFontInfo fi = symbolizer.getFontInfo();

		// Starts from the GLFontInfo defaults; each style value below falls back to the current
		// field when the style does not set it.
		GLFontInfo f = new GLFontInfo();
		f.splitChar = SymbolizerHelper.acceptString(symbolizer.getSplitChar(), feature, f.splitChar);

		// Without font info, the GLFontInfo defaults stay in place. That includes line
		// spacing, alignment and split width, which are read only inside this block.
		if (fi != null) {
			f.haloRadius = SymbolizerHelper.acceptPixel(uom, fi.getHaloRadius(), feature, f.haloRadius);
			f.haloColor = SymbolizerHelper.acceptColor(fi.getHaloColor(), feature, f.haloColor);
			// maxLine stays unbounded unless the style sets it.
			f.maxLine = SymbolizerHelper.acceptInt(fi.getMaxLine(), feature, Integer.MAX_VALUE);
			f.lineSpacing = SymbolizerHelper.acceptPixel(uom, symbolizer.getLineSpacing(), feature, f.lineSpacing);
			f.lineAlign = SymbolizerHelper.acceptPixel(uom, symbolizer.getLineAlign(), feature, f.lineAlign);
			f.lineSplitWidth = SymbolizerHelper.acceptPixel(uom, symbolizer.getLineSplitWidth(), feature, f.lineSplitWidth);

			f.size = SymbolizerHelper.acceptPixel(uom, fi.getSize(), feature, f.size);
			f.fontName = SymbolizerHelper.acceptString(fi.getFontName(), feature, f.fontName);
			f.italic = SymbolizerHelper.acceptBoolean(fi.getItalic(), feature, f.italic);
			f.bold = SymbolizerHelper.acceptBoolean(fi.getBold(), feature, f.bold);
			f.antiAliasing = SymbolizerHelper.acceptBoolean(fi.getAntiAliasing(), feature, f.antiAliasing);
		}

		// Fill colour and fill texture are read whether or not font info is present.
		NMLFillInfo fill = symbolizer.getFillInfo();
		if (fill != null) {
			f.fillColor = SymbolizerHelper.acceptColor(fill.getFillColor(), feature, f.fillColor);
			NMLTexture texture = fill.getFillTexture();
			if (texture != null) {
				f.textureBitmap = GLContext.getInstance().acceptRasterData(texture.getRasterDataURI(), texture.getInlineContents(),
						feature, f.textureBitmap);

				f.textureAnchor = SymbolizerHelper.acceptFloats(uom, texture.getAnchorArray(), feature, f.textureAnchor);
			}
		}

		// Text does not allow overlaps unless the style says so, unlike markers.
		setAllowOverlaps(SymbolizerHelper.acceptBoolean(symbolizer.getAllowOverlaps(), feature, false));
		// The single-element arrays act as out parameters for createTexture.
		String[][] preMeasuredLines = new String[1][];
		// The drawn text becomes the normal texture; acceptPlacement rejects the feature if no
		// texture was made.
		fNormalTexture = GLHelper.createTexture(sc, f, text, ellipsized, preMeasuredLines);

		return acceptPlacement(sc, feature, rule, symbolizer.getAnchorX(), symbolizer.getAnchorY(),
				symbolizer.getDisplacementX(), symbolizer.getDisplacementY(), symbolizer.getOpacity(),
				symbolizer.getOrder(), z);
	}

	/**
	 * Reads what images and texts share; the feature is accepted only with positive opacity and a
	 * normal texture.
	 */
	private boolean acceptPlacement(GLSectorLoadingContext sc, Feature feature, NMLRule rule, Expression anchorX,
			Expression anchorY, Expression displacementX, Expression displacementY, Expression opacity,
			Expression order, Expression z) {
		UnitOfMeasureSupport uom = sc.getUnitOfMeasureSupport();
		// Each value falls back to the field's current value, so the 0.5 anchor defaults, or
		// values set through the setters, survive when the style omits them.
		fAnchorX = SymbolizerHelper.acceptFloat(anchorX, feature, fAnchorX);
		fAnchorY = SymbolizerHelper.acceptFloat(anchorY, feature, fAnchorY);
		fDisplacementX = SymbolizerHelper.acceptPixel(uom, displacementX, feature, fDisplacementX);
		fDisplacementY = SymbolizerHelper.acceptPixel(uom, displacementY, feature, fDisplacementY);
		fOpacity = SymbolizerHelper.acceptFloat(opacity, feature, fOpacity);
		fOrder = SymbolizerHelper.acceptFloat(order, feature, fOrder);
		// Pickability comes from the rule, not the symbolizer.
		fPickable = rule.isPickable();
		// Z comes from the style, defaulting to 0, and replaces the third coordinate of the
		// loading context's point.
		fLocation = sc.getCartesianPoint();
		fLocation[2] = SymbolizerHelper.acceptFloat(z, feature, 0);
		// A style opacity of 0 or less rejects the feature, as does a missing normal texture.
		return fOpacity > 0 && fNormalTexture != null;
	}

	/**
	 * The highlighted texture while picked, when there is one; else the normal texture.
	 */
	protected GLTexture selectTexture(GLMapContext mc) {
		return (fHighlightedTexture != null && mc.isPicked(this)) ? fHighlightedTexture : fNormalTexture;
	}

	@Override
	public boolean updateMatrix(GLMapContext mc) {
		// Uses the full location, z included; null means there is nothing to place.
		double[] location = getLocation(false);
		if (location == null) {
			return false;
		}
		evaluatePickingFilter(mc);
		// The texture is chosen every frame, so a change of pick state swaps the normal and
		// highlighted textures.
		fSelectedTexture = selectTexture(mc);
		if (fSelectedTexture == null) {
			return false;
		}
		GLMapView mapView = mc.getMapView();
		// w and h are the drawn pixel size. For example, a texture 64 wide with scale 0.75 and
		// fDestScaleX 2 gives w = 96.
		float w = fSelectedTexture.getWidth() * fSelectedTexture.getScaleX() * fDestScaleX;
		float h = fSelectedTexture.getHeight() * fSelectedTexture.getScaleY() * fDestScaleY;
		// The image may reach into the viewport from a location outside it, by its size and
		// displacement.
		float buffer = Math.max(w, h) + Math.abs(fDisplacementX) + Math.abs(fDisplacementY);
		// A null result leaves the image undrawn this frame. For example, a 40x20 image displaced
		// by (5,-3) gets a buffer of 40+5+3 = 48 pixels.
		float[] p = mapView.projectWorld(location, buffer, fWindowPoint);
		if (p == null) {
			return false;
		}

		// Window pixels, origin at the bottom left of the viewport, drawn on whole pixels.
		int[] vp = mapView.getViewport();
		Matrix.orthoM(fLocalMatrix, 0, vp[0], vp[0] + vp[2], vp[1], vp[1] + vp[3], -1, 1);
		Matrix.setIdentityM(fLocalMatrix, 16);
		// Rounding puts the anchor on a whole pixel, so an unscaled bitmap maps texel to pixel.
		Matrix.translateM(fLocalMatrix, 16, Math.round(p[0]), Math.round(p[1]), 0);
		Matrix.scaleM(fLocalMatrix, 16, w, h, 1);
		// A unit-square point (u,v) lands at p + (w(u - ax) + dx, h(v + ay - 1) - dy). So the
		// anchor, at (ax, 1 - ay) in y-up terms, lands at (p0 + dx, p1 - dy). For example, anchor
		// (0.5, 1) with no displacement puts the middle of the bottom edge on the point, and the
		// image rises above it.
		Matrix.translateM(fLocalMatrix, 16, -fAnchorX + fDisplacementX / w, fAnchorY - fDisplacementY / h - 1, 0);

		setDistanceFromEye(Vec.computeLength(mapView.getEyePoint(), location));
		mc.updateRelativeImage(this);
		return true;
	}

	/**
	 * Loads fLocalMatrix and the square's vertices; finish with end.
	 */
	private void begin(GL11 gl) {
		// The projection is pushed as well, because fLocalMatrix replaces it with the window
		// projection; end pops both.
		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadMatrixf(fLocalMatrix, 0);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadMatrixf(fLocalMatrix, 16);

		// Images are drawn over everything and leave the depth buffer as it is.
		gl.glDepthFunc(GL11.GL_ALWAYS);
		gl.glDepthMask(false);
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		// Unbinding any array buffer makes the pointer below read the client-side RECT_XY buffer.
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glVertexPointer(2, GL11.GL_FLOAT, 0, GLFactory.RECT_XY);
	}

	/**
	 * Draws the part x..x+w, y..y+h of the unit square; RECT_XY spans -1..1.
	 */
	private static void drawQuad(GL11 gl, float x, float y, float w, float h) {
		gl.glPushMatrix();
		// For example, x=0, y=0, w=1, h=1 translates by 0.5 and scales by 0.5, mapping -1..1 onto
		// 0..1. The push and pop keep the caller's modelview unchanged.
		gl.glTranslatef(x + w / 2, y + h / 2, 0);
		gl.glScalef(w / 2, h / 2, 1);
		gl.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
		gl.glPopMatrix();
	}

	/**
	 * Undoes begin in reverse order and leaves the matrix mode at modelview, with the depth test
	 * back at GL_LESS and depth writes on.
	 */
	private void end(GL11 gl) {
		gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glDepthMask(true);
		gl.glDepthFunc(GL11.GL_LESS);
		gl.glPopMatrix();
		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL11.GL_MODELVIEW);
	}

	@Override
	public void render(GLMapContext mc) {
		// Null until an updateMatrix has found a texture.
		GLTexture texture = fSelectedTexture;
		if (texture == null) {
			return;
		}
		GL11 gl = mc.getGL();
		begin(gl);

		// The texture matrix picks the part of the padded texture the image fills, turned half
		// round when the image shows reversed.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// Reversed, u maps to sx(1 - u) and v to sy(1 - v), where sx and sy are the texture
		// scales. So u 0 samples sx and u 1 samples 0, and the padding stays out either way.
		if (isReverse()) {
			gl.glTranslatef(texture.getScaleX(), texture.getScaleY(), 0);
			gl.glScalef(-texture.getScaleX(), -texture.getScaleY(), 1);
		} else {
			// For example, a scale of 0.75 makes u 1 sample at 0.75, the edge of the bitmap's
			// content.
			gl.glScalef(texture.getScaleX(), texture.getScaleY(), 1);
		}

		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glEnable(GL11.GL_BLEND);
		// Bitmaps are premultiplied, so the fade scales all four channels.
		gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
		texture.bind(gl);
		gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
		float filter = useLinearMode(mc.getMapView()) ? GL11.GL_LINEAR : GL11.GL_NEAREST;
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
		// Clamping keeps edge texels from blending with the opposite edge under linear filtering.
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, GLFactory.RECT_UV);

		// For example, a fading alpha of 0.5 and an opacity of 0.8 give 0.4 on all four channels,
		// which under GL_MODULATE scales the premultiplied texel evenly.
		float alpha = mc.getFadingAlpha(this) * fOpacity;
		gl.glColor4f(alpha, alpha, alpha, alpha);
		// drawQuad transforms the current matrix, so the mode must be modelview again before
		// drawing.
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		drawQuad(gl, 0, 0, 1, 1);

		gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		texture.unbind(gl);
		gl.glDisable(GL11.GL_BLEND);
		gl.glDisable(GL11.GL_TEXTURE_2D);
		// Pops the texture matrix pushed above before end restores the other two.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glPopMatrix();
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		end(gl);
	}

	/**
	 * Draws the image in its pick colour or, when it has pick regions, each region in its own.
	 */
	@Override
	public void pick(GLMapContext mc) {
		if (fSelectedTexture == null) {
			return;
		}
		GL11 gl = mc.getGL();
		begin(gl);
		// Without regions, the whole square gets this image's colour. With regions, only they are
		// drawn, so the rest of the image picks nothing.
		if (fPickRegions.isEmpty()) {
			setPickColor(gl, mc, this);
			drawQuad(gl, 0, 0, 1, 1);
		}
		for (GLPickRegion region : fPickRegions) {
			// Bounds are x, y, width and height as fractions of the image, y from its top.
			float[] b = region.getBounds();
			setPickColor(gl, mc, region);
			// Converts top-down y to the y-up square: a region at y 0 with height 0.25 is drawn
			// from 0.75 to 1.
			drawQuad(gl, b[0], 1 - b[1] - b[3], b[2], b[3]);
		}
		end(gl);
	}

	private static void setPickColor(GL11 gl, GLMapContext mc, Object picked) {
		// The context's pick colour set supplies the colour for picked, and that colour becomes
		// the current GL colour.
		float[] c = ColorHelper.toFloatRGBA(mc.getPickColor().checkOutPickColor(picked));
		gl.glColor4f(c[0], c[1], c[2], c[3]);
	}

	/**
	 * The region is the image's outline on the screen, in view coordinates with the origin at the
	 * top left. The angle at which the image's up direction shows is passed to notifyAngleHint.
	 */
	@Override
	public boolean computeRegion(GLMapContext mc, Region region) {
		GLMapView mapView = mc.getMapView();
		float[] fpmv = mc.getFloatMatrixBuffer1();
		// Multiplies the projection by the modelview into one matrix, then copies it to doubles
		// for project.
		Matrix.multiplyMM(fpmv, 0, fLocalMatrix, 0, fLocalMatrix, 16);
		double[] pmv = mc.getDoubleMatrixBuffer1();
		for (int i = 0; i < 16; i++) {
			pmv[i] = fpmv[i];
		}

		// The unit-square corners, counter-clockwise from the bottom left; each is overwritten
		// with its window position for the angle below.
		float[][] corners = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
		Path path = mc.getPath();
		path.reset();
		float[] dest = mc.getFloatMatrixBuffer2();
		for (int i = 0; i < 4; i++) {
			// If any corner cannot be projected, no region is set and the method returns false.
			if (mapView.project(pmv, corners[i][0], corners[i][1], 0, Float.MAX_VALUE, dest) == null) {
				return false;
			}
			corners[i][0] = dest[0];
			corners[i][1] = dest[1];
			// Window y counts from the bottom; subtracting from the view height gives top-origin
			// view coordinates, e.g. window y 100 in an 800-high view becomes 700.
			float y = mapView.getHeight() - dest[1];
			if (i == 0) {
				path.moveTo(dest[0], y);
			} else {
				path.lineTo(dest[0], y);
			}
		}
		path.close();
		region.setPath(path, mapView.getClippingRegion());

		// From the bottom left corner to the top left one: 90 when the image stands upright.
		double angle = Math.toDegrees(Math.atan2(corners[3][1] - corners[0][1], corners[3][0] - corners[0][0]));
		// atan2 gives -180..180, and negatives wrap, so -90, an image shown upside down, becomes
		// 270.
		notifyAngleHint((float) (angle < 0 ? angle + 360 : angle));
		return true;
	}

	@Override
	public boolean uploadTexture(GL11 gl) {
		// Succeeds without work for a texture that is not set.
		boolean normal = fNormalTexture == null || fNormalTexture.upload(gl);
		// Both uploads are attempted even if the first fails; the result is true only when neither
		// failed.
		boolean highlighted = fHighlightedTexture == null || fHighlightedTexture.upload(gl);
		return normal && highlighted;
	}

	@Override
	protected void destroy() {
		// The textures are shared through the view's caches, which release them.
	}

	/**
	 * True when the image shows upside down and is drawn turned half round.
	 */
	protected boolean isReverse() {
		return false;
	}

	/**
	 * Told by computeRegion the angle, 0 to 360 degrees, at which the image's up direction shows on
	 * the screen.
	 */
	protected void notifyAngleHint(float angleHint) {
	}

	/**
	 * Linear filtering while the view moves; still images are drawn pixel for pixel.
	 */
	protected boolean useLinearMode(GLMapView mapView) {
		return mapView.isAnimating();
	}

	/**
	 * The location, or a copy of it at z 0 when ignoreZ; null hides the image.
	 */
	public double[] getLocation(boolean ignoreZ) {
		// Without ignoreZ, the stored array itself is returned, not a copy.
		return (ignoreZ && fLocation != null) ? new double[] { fLocation[0], fLocation[1], 0 } : fLocation;
	}

	/**
	 * Setting null hides the image from the next updateMatrix.
	 */
	public void setLocation(double[] location) {
		fLocation = location;
	}

	public void addPickRegion(GLPickRegion region) {
		// Regions accumulate; adding the first one switches pick from the whole image to regions
		// only.
		fPickRegions.add(region);
	}

	public GLTexture getNormalTexture() {
		return fNormalTexture;
	}

	public void setNormalTexture(GLTexture texture) {
		fNormalTexture = texture;
	}

	public GLTexture getHighlightedTexture() {
		return fHighlightedTexture;
	}

	public void setHighlightedTexture(GLTexture texture) {
		fHighlightedTexture = texture;
	}

	public float getAnchorX() {
		return fAnchorX;
	}

	public void setAnchorX(float anchorX) {
		fAnchorX = anchorX;
	}

	public float getAnchorY() {
		return fAnchorY;
	}

	public void setAnchorY(float anchorY) {
		fAnchorY = anchorY;
	}

	public float getDisplacementY() {
		return fDisplacementY;
	}

	public void setDisplacementY(float displacementY) {
		fDisplacementY = displacementY;
	}
}
