/*
 * Single-method callback that takes a GLFacingImage to update.
 */
package com.naver.map.gl;

import com.naver.map.gl.floating.GLFacingImage;

public interface GLRelativeImageManager {

  public void updateRelativeImage(GLFacingImage relativeComponent);
}
