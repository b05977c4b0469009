/*
 * Holds renderable geometry as lists of fill parts and stroke parts, each uploaded lazily to
 * OpenGL ES 1.1 vertex buffer objects on its first draw. A part keeps its vertex, color, normal
 * and texture-coordinate FloatBuffers only until update() copies them into buffers; it then drops
 * them and keeps just the buffer names in fVBO. fill and drawOutline first flush deletions queued
 * for that GL, then record the GL so destroy() can free the parts' buffers. finalize() instead
 * queues the buffers in a static list for a later draw.
 */
package com.naver.map.gl;

import com.naver.maroon.util.AABBox;
import com.naver.maroon.util.BufferHelper;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

public class GLMesh {

	/**
	 * Always true, so every draw path goes through update() and the buffer objects.
	 */
	private static final boolean USE_VBO = true;

	/**
	 * Subclasses define which attribute arrays update() uploads and fill() binds. fVBO stays null
	 * until the first update, so a non-null fVBO marks the data as uploaded.
	 */
	public abstract class GLMeshPart {
		protected FloatBuffer fVertices;
		protected int[] fVBO;
		protected FloatBuffer fTextureCoords;
		protected boolean fTexture;

		protected final int fType;
		protected final int fComponentSize;
		protected final int fNumVertices;

		public GLMeshPart(FloatBuffer vertices, int componentSize, int type, int numVertices) {
			fVertices = vertices;
			fType = type;
			fComponentSize = componentSize;
			fNumVertices = numVertices;
		}

		public int getNumVertices() {
			return fNumVertices;
		}

		/**
		 * Frees the buffers with the given GL and nulls fVBO, so a second call does nothing. The
		 * part cannot be drawn again afterwards, because update() has already dropped its source
		 * data.
		 */
		public void destroy(GL11 gl) {
			if (fVBO != null) {
				gl.glDeleteBuffers(fVBO.length, fVBO, 0);
				fVBO = null;
			}
		}

		abstract public void update(GL11 gl);

		abstract public void fill(GL11 gl);

		protected int getStrokeType() {
			return fType;
		}

		/**
		 * Draws with getStrokeType(), which the multi-part subclasses override. This lets one
		 * uploaded vertex buffer be filled as one primitive and outlined as another. Only the
		 * vertex array is bound.
		 */
		public void drawOutline(GL11 gl) {
			gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);

			int strokeType = getStrokeType();
			if (USE_VBO) {
				update(gl);

				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, fVBO[0]);
				gl.glVertexPointer(fComponentSize, GL11.GL_FLOAT, 0, 0);

				gl.glDrawArrays(strokeType, 0, getNumVertices());
			}

			gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
		}

		/**
		 * Must run before the first draw, because update() nulls fVertices and fTexture also sets
		 * the size of the fVBO array.
		 */
		public void genTextureCoords(double[] bbox) {
			fTexture = true;
			fTextureCoords = getTextureCoords(bbox, fComponentSize, fVertices);
		}
	}

	public class GLSimpleMeshPart extends GLMeshPart {

		public GLSimpleMeshPart(FloatBuffer vb, int componentSize, int type, int numVertices) {
			super(vb, componentSize, type, numVertices);
		}

		@Override
		public void update(GL11 gl) {
			if (fVBO == null) {
				// One buffer for vertices, plus one for texture coordinates when fTexture is set.
				int[] vbo = new int[fTexture ? 2 : 1];
				gl.glGenBuffers(vbo.length, vbo, 0);

				// vertices
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[0]);
				// The size is in bytes, four per float.
				gl.glBufferData(GL11.GL_ARRAY_BUFFER, fVertices.limit() * 4, fVertices, GL11.GL_STATIC_DRAW);

				// textures
				if (fTexture) {
					gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[1]);
					gl.glBufferData(GL11.GL_ARRAY_BUFFER, fTextureCoords.limit() * 4, fTextureCoords, GL11.GL_STATIC_DRAW);
				}

				// Client-side data is released once uploaded. Because fVBO is now set, later calls
				// do nothing.
				fTextureCoords = null;
				fVertices = null;
				fVBO = vbo;
			}
		}

		@Override
		public void fill(GL11 gl) {
			gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);

			if (USE_VBO) {
				update(gl);

				// vertices
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, fVBO[0]);
				gl.glVertexPointer(fComponentSize, GL11.GL_FLOAT, 0, 0); // data offset (offset) in buffer

				// textures
				if (fTexture) {
					gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, fVBO[1]);
					// Two floats per vertex, matching getTextureCoords.
					gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
				}
			}

			gl.glDrawArrays(fType, 0, getNumVertices());

			gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
		}

	}

	/**
	 * Fills with the constructor's type but outlines with strokeType.
	 */
	public class GLSimpleMeshMultiPart extends GLSimpleMeshPart {
		private int fStrokeType;

		public GLSimpleMeshMultiPart(FloatBuffer vb, int componentSize, int type, int strokeType, int numVertices) {
			super(vb, componentSize, type, numVertices);
			fStrokeType = strokeType;
		}

		@Override
		protected int getStrokeType() {
			return fStrokeType;
		}

	}

	public class GLColorMeshPart extends GLMeshPart {
		private FloatBuffer fColors;

		public GLColorMeshPart(FloatBuffer vb, int componentSize, FloatBuffer colors, int type, int numVertices) {
			super(vb, componentSize, type, numVertices);
			fColors = colors;
		}

		@Override
		public void update(GL11 gl) {
			if (fVBO == null) {
				// Index 0 holds vertices, 1 colors, and 2 texture coordinates when present.
				int[] vbo = new int[fTexture ? 3 : 2];
				gl.glGenBuffers(vbo.length, vbo, 0);

				// vertices
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[0]);
				gl.glBufferData(GL11.GL_ARRAY_BUFFER, fVertices.limit() * 4, fVertices, GL11.GL_STATIC_DRAW);

				// colors
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[1]);
				gl.glBufferData(GL11.GL_ARRAY_BUFFER, fColors.limit() * 4, fColors, GL11.GL_STATIC_DRAW);

				// textures
				if (fTexture) {
					gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[2]);
					gl.glBufferData(GL11.GL_ARRAY_BUFFER, fTextureCoords.limit() * 4, fTextureCoords, GL11.GL_STATIC_DRAW);
				}

				fTextureCoords = null;
				fVertices = null;
				fColors = null;
				fVBO = vbo;
			}
		}

		@Override
		public void fill(GL11 gl) {

			gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL11.GL_COLOR_ARRAY);

			if (USE_VBO) {
				update(gl);

				// vertices
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, fVBO[0]);
				gl.glVertexPointer(fComponentSize, GL11.GL_FLOAT, 0, 0); // data offset (offset) in buffer

				// colors
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, fVBO[1]);
				// Four floats per color, RGBA.
				gl.glColorPointer(4, GL11.GL_FLOAT, 0, 0); // data offset (offset) in buffer

				// textures
				if (fTexture) {
					gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, fVBO[2]);
					gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
				}
			}

			gl.glDrawArrays(fType, 0, getNumVertices());

			gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
		}
	}

	public class GLNormalMeshPart extends GLMeshPart {
		private FloatBuffer fNormals;

		public GLNormalMeshPart(FloatBuffer vb, FloatBuffer normals, int componentSize, int type, int numVertices) {
			super(vb, componentSize, type, numVertices);
			fNormals = normals;
		}

		@Override
		public void update(GL11 gl) {
			if (fVBO == null) {
				int[] vbo = new int[fTexture ? 3 : 2];
				gl.glGenBuffers(vbo.length, vbo, 0);

				// vertices
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[0]);
				gl.glBufferData(GL11.GL_ARRAY_BUFFER, fVertices.limit() * 4, fVertices, GL11.GL_STATIC_DRAW);

				// normals
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[1]);
				gl.glBufferData(GL11.GL_ARRAY_BUFFER, fNormals.limit() * 4, fNormals, GL11.GL_STATIC_DRAW);

				// textures
				if (fTexture) {
					gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[2]);
					gl.glBufferData(GL11.GL_ARRAY_BUFFER, fTextureCoords.limit() * 4, fTextureCoords, GL11.GL_STATIC_DRAW);
				}

				fTextureCoords = null;
				fVertices = null;
				fNormals = null;
				fVBO = vbo;
			}
		}

		@Override
		public void fill(GL11 gl) {
			// Lighting is switched on only around this draw and off again afterwards, so the other
			// part types draw unlit.
			gl.glEnable(GL11.GL_LIGHTING);
			gl.glEnable(GL11.GL_LIGHT0);

			gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL11.GL_NORMAL_ARRAY);

			if (USE_VBO) {
				update(gl);

				// vertices
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, fVBO[0]);
				gl.glVertexPointer(fComponentSize, GL11.GL_FLOAT, 0, 0); // data offset (offset) in buffer

				// normals
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, fVBO[1]);
				// Normals always have three components, so there is no size argument.
				gl.glNormalPointer(GL11.GL_FLOAT, 0, 0); // data offset (offset) in buffer

				// textures
				if (fTexture) {
					gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, fVBO[2]);
					gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
				}
			}

			gl.glDrawArrays(fType, 0, getNumVertices());

			gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);

			gl.glDisable(GL11.GL_LIGHT0);
			gl.glDisable(GL11.GL_LIGHTING);
		}
	}

	public class GLNormalMeshMultiPart extends GLNormalMeshPart {
		private int fStrokeType;

		public GLNormalMeshMultiPart(FloatBuffer vb, FloatBuffer normals, int componentSize, int type, int strokeType, int numVertices) {
			super(vb, normals, componentSize, type, numVertices);
			fStrokeType = strokeType;
		}

		@Override
		protected int getStrokeType() {
			return fStrokeType;
		}
	}

	/**
	 * Each list is created on its first add. Null means the mesh has no parts of that kind.
	 */
	private List<GLMeshPart> fStrokeParts;
	private List<GLMeshPart> fFillParts;
	/**
	 * The GL of the most recent draw. It stays null until fill or drawOutline runs with parts, and
	 * destroy and finalize free nothing while it is null.
	 */
	private GL11 fGL;
	private AABBox fBox;
	/**
	 * Buffers of finalized meshes and route paths, each entry {GL11, int[]}, deleted on the next
	 * draw with that GL.
	 */
	private static final List<Object[]> sPendingDeletes = new ArrayList<Object[]>();

	public void setBox(AABBox box) {
		fBox = box;
	}

	/**
	 * bbox is read as {minX, minY, width, height}. Each vertex's x and y are mapped to [0,1] over
	 * it; for example, bbox {10, 20, 100, 50} and vertex (60, 45) give (0.5, 0.5). Only the first
	 * two components of each vertex are used.
	 */
	public FloatBuffer getTextureCoords(double[] bbox, int componentSize, FloatBuffer vb) {
		final int numLoop = vb.limit() / componentSize;

		double w = bbox[2];
		double h = bbox[3];
		double minX = bbox[0];
		double minY = bbox[1];

		FloatBuffer tv = BufferHelper.newFloatBuffer(numLoop * 2);

		for (int i = 0; i < numLoop; i++) {

			float x = vb.get(i * componentSize + 0);
			float y = vb.get(i * componentSize + 1);

			// x : [0.0, ..., 1.0]
			// y : [0.0, ..., 1.0]
			tv.put((float) ((x - minX) / w));
			tv.put((float) ((y - minY) / h));
		}

		((Buffer) tv).clear();

		// The clear() above rewinds the position to 0, so readers start from the first coordinate.
		return tv;
	}

	public void addStrokePart(GLMeshPart strokePart) {
		if (fStrokeParts == null) {
			fStrokeParts = new ArrayList<GLMeshPart>();
		}
		fStrokeParts.add(strokePart);
	}

	public void addFillPart(GLMeshPart fillPart) {
		if (fFillParts == null) {
			fFillParts = new ArrayList<GLMeshPart>();
		}
		fFillParts.add(fillPart);
	}

	public AABBox getBox() {
		return fBox;
	}

	/**
	 * Applies to fill parts only; stroke parts get no texture coordinates.
	 */
	public void setTexture(double[] bbox) {
		if (fFillParts != null) {
			for (GLMeshPart part : fFillParts) {
				part.genTextureCoords(bbox);
			}
		}
	}

	/**
	 * Frees buffers with the GL of the last draw and drops both part lists, after which fill and
	 * drawOutline draw nothing. That GL's context must be current.
	 */
	public void destroy() {

		if (fGL != null) {

			if (fFillParts != null) {
				for (GLMeshPart part : fFillParts) {
					part.destroy(fGL);
				}
				fFillParts = null;
			}

			if (fStrokeParts != null) {
				for (GLMeshPart part : fStrokeParts) {
					part.destroy(fGL);
				}
				fStrokeParts = null;
			}

		}
	}

	@Override
	protected void finalize() {
		// The finalizer thread has no GL context, so buffers are handed to the next draw.
		if (fGL != null) {
			queueDeletes(fFillParts);
			queueDeletes(fStrokeParts);
		}
	}

	/**
	 * Queues only parts that were uploaded. Their buffers are freed later by deletePending.
	 */
	private void queueDeletes(List<GLMeshPart> parts) {
		if (parts != null) {
			for (GLMeshPart part : parts) {
				if (part.fVBO != null) {
					deleteLater(fGL, part.fVBO);
				}
			}
		}
	}

	/**
	 * Hands buffers made on gl to the next deletePending with that GL, for finalizers, whose
	 * thread has no GL context.
	 */
	public static void deleteLater(GL11 gl, int[] vbo) {
		synchronized (sPendingDeletes) {
			sPendingDeletes.add(new Object[] { gl, vbo });
		}
	}

	/**
	 * Deletes only entries made for this same GL instance, compared by identity. Walking backwards
	 * keeps remove(i) from shifting entries not yet visited.
	 */
	public static void deletePending(GL11 gl) {
		synchronized (sPendingDeletes) {
			for (int i = sPendingDeletes.size() - 1; i >= 0; i--) {
				Object[] entry = sPendingDeletes.get(i);
				if (entry[0] == gl) {
					int[] vbo = (int[]) entry[1];
					gl.glDeleteBuffers(vbo.length, vbo, 0);
					sPendingDeletes.remove(i);
				}
			}
		}
	}

	/**
	 * Pending deletes are flushed first, while this GL is in use. fGL is recorded only when there
	 * are fill parts.
	 */
	public void fill(GL11 gl) {
		deletePending(gl);
		if (fFillParts != null) {
			fGL = gl;
			for (GLMeshPart part : fFillParts) {
				part.fill(gl);
			}
		}
	}

	/**
	 * Same as fill, but for the stroke parts.
	 */
	public void drawOutline(GL11 gl) {
		deletePending(gl);
		if (fStrokeParts != null) {
			fGL = gl;
			for (GLMeshPart part : fStrokeParts) {
				part.drawOutline(gl);
			}
		}
	}

}
