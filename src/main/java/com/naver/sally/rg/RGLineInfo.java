/*
 * Describes one drawn route segment (mode, width, z-order, points) and turns it into a GL route
 * path with build, which getRoutePath then resets and hands out.
 */
package com.naver.sally.rg;

import com.naver.map.gl.floating.GLDashRoutePath;
import com.naver.map.gl.floating.GLRoutePath;
import com.naver.maroon.nml.util.ColorHelper;

import java.util.List;

public class RGLineInfo {
    private String fMode;
    private int fLineWidth;
    private List<double[]> fPoints;
    private GLRoutePath fRoutePath;
    private int fZOrder;
    
    public RGLineInfo() {
    }
    
    public String getMode() {
        return fMode;
    }
    
    public void setMode(String mode) {
        fMode = mode;
    }
    
    public int getLineWidth() {
        return fLineWidth;
    }
    
    public void setLineWidth(int lineWidth) {
        fLineWidth = lineWidth;
    }
    
    /**
     * Calls reset on the stored path every time, so build or setRoutePath must have run first or
     * this throws NullPointerException.
     */
    public GLRoutePath getRoutePath() {
        fRoutePath.reset();
        return fRoutePath;
    }

    public void setRoutePath(GLRoutePath routePath) {
        this.fRoutePath = routePath;
    }

    public void setPoints(List<double[]> points) {
        fPoints = points;
    }
    
    public void setZOrder(int zOrder) {
        fZOrder = zOrder;
    }
    
    public int getZOrder() {
        return fZOrder;
    }
    
    public List<double[]> getPoints() {
        return fPoints;
    }

    /**
     * Reads mode, z-order and points at call time. "ground" gives a plain path and "dash" a dashed
     * one, both with arrows turned off; any other mode, null included, gives a plain path with the
     * arrow left at its default. Every branch uses the same color, and line width is not used
     * here.
     */
    public void build() {
        if ("ground".equalsIgnoreCase(fMode)) {
            GLRoutePath rp = new GLRoutePath();
            rp.setGroupZOrder(fZOrder);
            rp.setPoints(fPoints);
            rp.setColor(ColorHelper.toFloatRGBA(-14604236));
            rp.setDrawArrow(false);
            rp.build();
            fRoutePath = rp;
        } else if ("dash".equalsIgnoreCase(fMode)) {
            GLDashRoutePath rp = new GLDashRoutePath();
            rp.setGroupZOrder(fZOrder);
            rp.setPoints(fPoints);
            rp.setColor(ColorHelper.toFloatRGBA(-14604236));
            rp.setDrawArrow(false);
            rp.build();
            fRoutePath = rp;
        } else {
            GLRoutePath rp = new GLRoutePath();
            rp.setGroupZOrder(fZOrder);
            rp.setPoints(fPoints);
            rp.setColor(ColorHelper.toFloatRGBA(-14604236));
            rp.build();
            fRoutePath = rp;
        }
    }

}
