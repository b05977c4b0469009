/*
 * Holds shared static line widths and colours for dashed and normal paths; setPathColor replaces
 * all four values together.
 */
package com.selvomex.gistech.android.cake.navigation.guide.model;

public class StaticMapData {
    public static int dashWidth = 3;
    public static String dashRGB = "212834";
    public static int normalWidth = 3;
    public static String normalRGB = "212834";
    public static void setPathColor(int sW, String sRGB, int aW, String aRGB) {
        dashWidth = sW;
        dashRGB = sRGB;
        normalWidth = aW;
        normalRGB = aRGB;
    }
}
