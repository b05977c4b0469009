package com.naver.map.gl.floating;

/**
 * Marker interface.
 */
public interface GLScaledDensityRenderable {

}
