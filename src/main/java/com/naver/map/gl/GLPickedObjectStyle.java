/*
 * Describes how a picked object is drawn: halo, side, front and stroke colors as RGBA float
 * arrays, plus a stroke width. It can also animate an alpha value. Each call to update advances
 * that alpha by one step, and getFlickeringAlpha reads the current value.
 */
package com.naver.map.gl;

import com.naver.maroon.nml.util.ColorHelper;

public class GLPickedObjectStyle {
  private float[] fHaloColor;
  private float[] fSideColor;
  private float[] fFrontColor;
  private int     fStrokeWidth;
  private float[] fStrokeColor;
  private boolean fFlickering     = true;
  private transient boolean fFadeIn;
  /**
   * Kept between 0.25 and 1.0 by update. It starts at 1.0, and fFadeIn starts false, so the first
   * steps lower it.
   */
  private transient float   fFlickeringAlpha = 1.0f;

  /**
   * The default has a white halo, front, side and stroke colors at alpha 220 of 255, a stroke
   * width of 0, and flickering off, so update leaves the alpha at 1.0.
   */
  public static GLPickedObjectStyle createDefault() {
    GLPickedObjectStyle pos = new GLPickedObjectStyle();
    pos.setHaloColor(ColorHelper.toFloatRGBA("ARGB(255, 255, 255, 255)"));
    pos.setFrontColor(ColorHelper.toFloatRGBA("ARGB(220, 249, 205, 134)"));
    pos.setSideColor(ColorHelper.toFloatRGBA("ARGB(220, 245, 199, 125)"));
    pos.setStrokeColor(ColorHelper.toFloatRGBA("ARGB(220, 242, 200, 132)"));
    pos.setStrokeWidth(0);
    pos.setFlickering(false);
    return pos;
  }

  public void setSideColor(float[] sideColor) {
    this.fSideColor = sideColor;
  }

  public float[] getSideColor() {
    return fSideColor;
  }

  public void setFrontColor(float[] frontColor) {
    this.fFrontColor = frontColor;
  }

  public float[] getFrontColor() {
    return fFrontColor;
  }

  public void setStrokeWidth(int strokeWidth) {
    this.fStrokeWidth = strokeWidth;
  }

  public void setStrokeColor(float[] strokeColor) {
    this.fStrokeColor = strokeColor;
  }

  public float[] getStrokeColor() {
    return fStrokeColor;
  }

  public int getStrokeWidth() {
    return fStrokeWidth;
  }

  public float[] getHaloColor() {
    return fHaloColor;
  }

  public void setHaloColor(float[] haloColor) {
    this.fHaloColor = haloColor;
  }

  /**
   * While flickering is on, the alpha moves 0.2 per call, down to a floor of 0.25 and then back up
   * to 1.0, reversing at each bound. From 1.0 it goes 0.8, 0.6, 0.4, then 0.25 (clamped), then
   * 0.45, 0.65, 0.85, and 1.0 (clamped). While flickering is off, nothing changes.
   */
  public void update() {
    if (fFlickering) {
      if (fFadeIn) {
        fFlickeringAlpha = Math.min(fFlickeringAlpha + 0.2f, 1.0f);
        if (fFlickeringAlpha >= 1.0f) {
          fFadeIn = false;
        }
      } else {
        fFlickeringAlpha = (float) Math.max(fFlickeringAlpha - 0.2f, 0.25);
        if (fFlickeringAlpha <= 0.25f) {
          fFadeIn = true;
        }
      }
    }
  }

  public float getFlickeringAlpha() {
    return fFlickeringAlpha;
  }

  public boolean getFlickering() {
    return fFlickering;
  }

  /**
   * Turning flickering off does not reset the alpha; it keeps whatever value update last left.
   */
  public void setFlickering(boolean b) {
    fFlickering = b;
  }
}
