/*
 * Callback that receives a produced Bitmap for whoever consumes it.
 */
package com.naver.map.gl;

import android.graphics.Bitmap;

public interface PostImageHandler {
	
	public void postImage(Bitmap bmp);
	
}
