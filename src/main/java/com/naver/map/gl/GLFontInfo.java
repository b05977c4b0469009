/*
 * Text style settings with public defaults. Two of them scale by the display density, so
 * constructing one needs GLContext initialized first. At density 2.0, line spacing starts at 4.0
 * and line split width at 220.0.
 */
package com.naver.map.gl;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GLFontInfo
{
    public float haloRadius = 0;
    public int haloColor;
    public float lineSpacing = 2.0f * GLContext.getInstance().getDensity();
    public float lineAlign = 0.5f;
    public float size = 12.f;
    public String fontName = "droid sans fallback";
    public boolean italic = false;
    public boolean bold = false;
    public boolean antiAliasing = false;
    public int fillColor = Color.BLACK;
    public String splitChar = null;
    public float[] textureAnchor;
    public int maxLine = 2;
    public float lineSplitWidth = 110.0f * GLContext.getInstance().getDensity();
    public Bitmap textureBitmap;
}
