package com.naver.map.gl.floating;

public class GLMarker extends GLFacingImage {


    public GLMarker() {
        setAllowOverlaps(true);
    }

    /**
     * With no region, computeAndUpdateRegion never calls computeRegion for markers.
     */
    @Override
    public boolean hasRegion() {
        return false;
    }

    // Fixed layer order shared by all markers.
    @Override
    public int getLayerOrder() {
        return 2147483347;
    }
}
