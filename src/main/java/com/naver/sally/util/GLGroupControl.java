/*
 * Keeps a fixed list of facing images in step. Location and group z-order are pushed to every
 * child and remembered, while rotation reaches only the perspective-facing children and is not
 * stored.
 */
package com.naver.sally.util;

import com.naver.map.gl.floating.GLFacingImage;
import com.naver.map.gl.floating.GLPerspectiveFacingImage;

import java.util.List;

/**
 * This class is control groupImage. Manage location, rotation change.
 */
public class GLGroupControl {

    private double[] fLocation;
    private List<GLFacingImage> fChildren;
    private int fZOrder;

    /**
     * The given list reference is kept, so later changes to that list change which images are
     * controlled.
     */
    public GLGroupControl(List<GLFacingImage> children) {
        fChildren = children;
    }

    /**
     * Every child receives the same array reference. Null is passed through as well, and
     * getLocation then returns null.
     */
    public void setLocation(double[] location) {
        fLocation = location;
        for (GLFacingImage image : fChildren) {
            image.setLocation(location);
        }
    }

    public void setRotation(float rotation){
        for(GLFacingImage image : fChildren){
            if(image instanceof GLPerspectiveFacingImage){
                GLPerspectiveFacingImage child = (GLPerspectiveFacingImage)image;
                child.setRotation(rotation);
            }
        }
    }

    public void setZOrder(int zOrder) {
        fZOrder = zOrder;
        for (GLFacingImage image : fChildren) {
            image.setGroupZOrder(zOrder);
        }
    }

    public int getZOrder() {
        return fZOrder;
    }

    public double[] getLocation() {
        return fLocation;
    }

}
