/*
 * Wraps one Bitmap as a GL texture that is uploaded lazily on the first upload or bind, after
 * which the Bitmap reference is dropped. GL calls belong on the thread that owns the context. For
 * that reason finalize only queues the texture name, together with the GL it was made on, in two
 * parallel static lists. The next upload on that same GL then deletes it. Actual width and height
 * are the pixel size times the given scale factors.
 */
package com.naver.map.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

public class StaticGLTexture implements GLTexture {

	private final int fWidth;
	private final int fHeight;
	private final float fScaleX;
	private final float fScaleY;
	private Bitmap fBitmap;
	private int[] fTextureNames;
	private GL11 fGL;
	
	/**
	 * Parallel lists: name i was generated on GL i. Both lists are guarded by locking sPendingGLs.
	 */
	private static final List<GL11> sPendingGLs = new ArrayList<GL11>();
	private static final List<int[]> sPendingNames = new ArrayList<int[]>();
	
	public StaticGLTexture(Bitmap bitmap, float textureScaleX, float textureScaleY) {
		fBitmap = bitmap;
		fWidth = bitmap.getWidth();
		fHeight = bitmap.getHeight();
		fScaleX = textureScaleX;
		fScaleY = textureScaleY;
	}
	
	/**
	 * Returns true when the texture is already uploaded, or when glGenTextures produced a nonzero
	 * name. After the first upload, calls only flush pending deletions.
	 */
	public boolean upload(GL11 gl) {
		deletePending(gl);
		
		if (fTextureNames == null && fBitmap != null) {
			// Kept so that the texture can later be deleted on this GL.
			fGL = gl;
			
			fTextureNames = new int[1];
			gl.glGenTextures(1, fTextureNames, 0);
			
			gl.glBindTexture(GL11.GL_TEXTURE_2D, fTextureNames[0]);
			
			GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, fBitmap, 0);
			// Dropping the Bitmap makes the upload happen once; from here on the pixels live only
			// in GL.
			fBitmap = null;

			gl.glBindTexture(GL11.GL_TEXTURE_2D, 0);
			
			return fTextureNames[0] != 0;
		}
		
		return true;
	}

	/**
	 * Walks backwards so that removing index i does not shift entries not yet visited. Names
	 * queued for other GL objects are left in place.
	 */
	private static void deletePending(GL11 gl) {
		synchronized (sPendingGLs) {
			for (int i = sPendingGLs.size() - 1; i >= 0; i--) {
				if (sPendingGLs.get(i) == gl) {
					gl.glDeleteTextures(1, sPendingNames.get(i), 0);
					sPendingGLs.remove(i);
					sPendingNames.remove(i);
				}
			}
		}
	}

	/**
	 * Uploads first if needed, so binding works on a texture that was never explicitly uploaded.
	 */
	public void bind(GL11 gl) {
		upload(gl);
		gl.glBindTexture(GL11.GL_TEXTURE_2D, fTextureNames[0]);
	}

	public void unbind(GL11 gl) {
		gl.glBindTexture(GL11.GL_TEXTURE_2D, 0);
	}
	
	/**
	 * Deletes the texture right away when a GL is given; does nothing if gl is null or nothing was
	 * uploaded.
	 */
	protected void destroy(GL11 gl) {
		if (gl != null) {
			if (fTextureNames != null) {
				gl.glDeleteTextures(1, fTextureNames, 0);
			}
		}
	}
	
	public int getWidth() {
		return fWidth;
	}

	public int getHeight() {
		return fHeight;
	}
	
	public float getScaleX() {
		return fScaleX;
	}

	public float getScaleY() {
		return fScaleY;
	}
	
	public float getActualWidth() {
		return (float) fWidth * fScaleX;
	}
	
	public float getActualHeight() {
		return (float) fHeight * fScaleY;
	}
	
	/**
	 * Runs on the finalizer thread, so it only records the name for deletion by a later upload on
	 * the same GL.
	 */
	@Override
	protected void finalize() {
		if (fGL != null && fTextureNames != null) {
			synchronized (sPendingGLs) {
				sPendingGLs.add(fGL);
				sPendingNames.add(fTextureNames);
			}
		}
	}
}
