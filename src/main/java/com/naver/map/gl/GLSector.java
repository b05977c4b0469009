/*
 * Represents one map sector: its key, bounding box, load flags, an optional surface texture and
 * the floating renderables loaded for it. render draws the texture as a quad placed relative to
 * the view's center and scale. With no texture, it draws a red outline instead, if the model asks
 * for outlines. Loading code sets the loading and loaded flags, which isRenderable and needUpdate
 * read. destroy clears those flags so needUpdate asks for the sector again.
 */
package com.naver.map.gl;

import com.naver.map.gl.floating.GLFloatingRenderable;
import com.naver.maroon.util.Vec;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLSector {
  private GLSectorKey   fKey;
  private Envelope      fBoundingBox;
  /**
   * Holds the eye distance minus half the box height, floored at 0, set by computeDistanceFromEye
   * or setDistanceFromEye.
   */
  private double        fDistanceFromEye;
  private boolean       fLoading;
  private boolean       fLoaded;
  private GLTexture     fSurfaceTexture;
  private List<GLFloatingRenderable> fFloatingRenderables;
  private boolean       fCoveredSector;
  private boolean       fEmptySurfaceImage;
  private boolean       fInternalSector;

  public GLSector(GLSectorKey key, Envelope boundingBox) {
    fKey = key;
    fBoundingBox = boundingBox;
  }

  /**
   * The texture takes priority. When a texture is drawn, drawSurfaceImage draws the outline itself
   * if outlines are enabled.
   */
  public void render(GLMapContext mc) {
    if (fSurfaceTexture != null) {
      drawSurfaceImage(mc, fSurfaceTexture);
    } else if (mc.getMapView().getModel().isDrawOutline()) {
      drawSectorOutline(mc);
    }
  }
  
  private void drawSectorOutline(GLMapContext mc) {
    GL11 gl = mc.getGL();
    GLViewState vs = mc.getViewState();

    gl.glMatrixMode(GL10.GL_MODELVIEW);
    // The matrix is pushed here and popped at the end, so the translate and scale below do not
    // affect later drawing.
    gl.glPushMatrix();

    Coordinate center = fBoundingBox.centre();
    double[] mapCenter = vs.getCenter();
    double scale = vs.getScale();
    // Both axes use half the box height, so the quad is scaled uniformly. Example: with height 200
    // and scale 10, s is 10. With a box center x of 500 and a map center x of 300, x is 20.
    float s = (float) ((fBoundingBox.getHeight() / 2) / scale);
    float x = (float) ((center.x - mapCenter[0]) / scale);
    float y = (float) ((center.y - mapCenter[1]) / scale);
    gl.glTranslatef(x, y, 0);
    gl.glScalef(s, s, s);

    gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
    // Binding buffer 0 makes glVertexPointer read client memory (RECT_XY) instead of a buffer
    // object.
    gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

    gl.glVertexPointer(2, GL11.GL_FLOAT, 0, GLFactory.RECT_XY);

    // Setting the depth test to always makes the outline draw over existing depth; GL_LESS is
    // restored right after.
    gl.glDepthFunc(GL10.GL_ALWAYS);

    gl.glColor4f(1, 0, 0, 1);
    gl.glLineWidth(1);
    gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 4);

    gl.glDepthFunc(GL10.GL_LESS);

    gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);

    gl.glPopMatrix();
  }

  private void drawSurfaceImage(GLMapContext mc, GLTexture surfaceTexture) {
    GL11 gl = mc.getGL();
    GLViewState vs = mc.getViewState();

    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glPushMatrix();

    Coordinate center = fBoundingBox.centre();
    double[] mapCenter = vs.getCenter();
    double scale = vs.getScale();
    float s = (float) ((fBoundingBox.getHeight() / 2) / scale);
    float x = (float) ((center.x - mapCenter[0]) / scale);
    float y = (float) ((center.y - mapCenter[1]) / scale);
    gl.glTranslatef(x, y, 0);
    gl.glScalef(s, s, s);

    gl.glEnable(GL11.GL_TEXTURE_2D);
    gl.glEnable(GL11.GL_BLEND);
    // ONE with ONE_MINUS_SRC_ALPHA blends colors premultiplied by alpha. This fits the color
    // below, which puts the opacity in all four channels.
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

    surfaceTexture.bind(gl);
    // MODULATE multiplies each texel by the current color set before drawing.
    gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE,
        GL11.GL_MODULATE);
    // Filtering and wrap are set on the bound texture at every draw. Clamping to the edge keeps
    // texels from the opposite edge out of the border.
    gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
        GL11.GL_LINEAR);
    gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
        GL11.GL_LINEAR);
    gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
        GL11.GL_CLAMP_TO_EDGE);
    gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
        GL11.GL_CLAMP_TO_EDGE);

    gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
    gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

    gl.glVertexPointer(2, GL11.GL_FLOAT, 0, GLFactory.RECT_XY);
    gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, GLFactory.RECT_UV);

    // Example: an opacity of 0.5 gives the color (0.5, 0.5, 0.5, 0.5), which halves both the texel
    // colors and the alpha.
    float alpha = mc.getMapView().getModel().getSurface().getOpacity();
    gl.glColor4f(alpha, alpha, alpha, alpha);
    // Four vertices drawn as a triangle fan fill the quad.
    gl.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);

    if (mc.getMapView().getModel().isDrawOutline()) {
      gl.glDepthFunc(GL10.GL_ALWAYS);

      gl.glColor4f(1, 0, 0, 1);
      gl.glLineWidth(1);
      gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 4);

      gl.glDepthFunc(GL10.GL_LESS);
    }

    // Unbinding and disabling return GL state for the next draw; the pop below undoes the
    // transform.
    surfaceTexture.unbind(gl);
    gl.glDisable(GL10.GL_BLEND);
    gl.glDisable(GL10.GL_TEXTURE_2D);

    gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
    gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

    gl.glPopMatrix();
  }

  /**
   * True only when loading has finished, no load is running, and the surface image was not flagged
   * empty.
   */
  public boolean isRenderable() {
    return fLoaded && !fLoading && !fEmptySurfaceImage;
  }

  public boolean isRendered() {
    return isRenderable();
  }

  /**
   * Loading is needed only when the sector is neither loaded nor loading, so a sector already
   * marked loading is not requested twice.
   */
  public boolean needUpdate() {
    return !fLoaded && !fLoading;
  }

  public void setLoading(boolean loading) {
    fLoading = loading;
  }

  public void setLoaded(boolean loaded) {
    fLoaded = loaded;
  }

  public GLSectorKey getKey() {
    return fKey;
  }

  /**
   * Drops the texture and renderable references and resets three flags, so needUpdate returns true
   * again. The covered flag, internal flag, key, box and distance are kept.
   */
  protected void destroy(GL11 gl) {
    if (fSurfaceTexture != null) {
      fSurfaceTexture = null;
    }
    fLoading = fLoaded = fEmptySurfaceImage = false;
    fFloatingRenderables = null;
  }

  public double getDistanceFromEye() {
    return fDistanceFromEye;
  }

  public void setDistanceFromEye(double dist) {
    fDistanceFromEye = dist;
  }

  public Envelope getBoundingBox() {
    return fBoundingBox;
  }

  public int getLevel() {
    return fKey.fLevel;
  }

  public void setCoveredSector(boolean b) {
    fCoveredSector = b;
  }

  public boolean isCoveredSector() {
    return fCoveredSector;
  }

  public boolean isEmptySurfaceImage() {
    return fEmptySurfaceImage;
  }

  public void setEmptySurfaceImage(boolean emptySurfaceImage) {
    this.fEmptySurfaceImage = emptySurfaceImage;
  }

  public void computeDistanceFromEye(GLMapView map) {
    double[] eye = map.getEyePoint();
    Coordinate center = fBoundingBox.centre();
    double[] c = { center.x, center.y, 0 };
    // Example: with a computed length of 500 and a box height of 200, the result is 400. Any
    // length under 100 gives 0.
    fDistanceFromEye = Math.max(0, Vec.computeLength(eye, c)
        - fBoundingBox.getHeight() / 2);
  }

  public void setFloatingRederers(List<GLFloatingRenderable> floatingRenderers) {
    fFloatingRenderables = floatingRenderers;
  }

  public void setSurfaceTexture(GLTexture surfaceTexture) {
    fSurfaceTexture = surfaceTexture;
  }

  public long getX() {
    return fKey.fX;
  }

  public long getY() {
    return fKey.fY;
  }

  public int getZOrder() {
    return fKey.fZOrder;
  }

  public List<GLFloatingRenderable> getFloatingRenderables() {
    return fFloatingRenderables;
  }

  public void setInternalSector(boolean internalSector) {
    fInternalSector = internalSector;
  }

  public boolean isInternalSector() {
    return fInternalSector;
  }
}
