/*
 * Contract for a GL11 texture that can be uploaded, bound and unbound, and that reports its pixel
 * size and scale.
 */
package com.naver.map.gl;

import javax.microedition.khronos.opengles.GL11;

public interface GLTexture {

	boolean upload(GL11 gl);

	void bind(GL11 gl);

	void unbind(GL11 gl);
	
	int getWidth();

	int getHeight();

	float getScaleX();
	
	float getScaleY();
	
	float getActualWidth();
	
	float getActualHeight();
}
