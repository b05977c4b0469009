/*
 * Collects the tessellator's output into mesh fill parts, turning each begin/end primitive into
 * one part of the given type. vertex() appends three floats per vertex and, with normals enabled,
 * a normal computed from the vertex coordinates. end() wraps the bytes as float buffers and adds a
 * normal part or a simple part to the mesh.
 */
package com.naver.map.gl;

import com.naver.maroon.util.BufferHelper;
import com.naver.maroon.util.Vec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.media.opengl.glu.GLUtessellatorCallbackAdapter;

public class GLMeshBuilder extends GLUtessellatorCallbackAdapter {

	private ByteBuffer fVertices = null;
	private ByteBuffer fNormals = null;
	private double[] fTemp = new double[3];

	private final GLMesh fMeshInfo;
	private int fType;
	private boolean fNormal;

	public GLMeshBuilder(GLMesh info, boolean normal) {
		fMeshInfo = info;
		fNormal = normal;
	}

	@Override
	public void begin(int type) {
		fVertices = null; // 리셋
		fNormals = null; // 리셋
		fType = type;
	}

	@Override
	public void vertex(Object vertexData) {
		double[] coord = (double[]) vertexData;

		// Grows the buffer by 12 bytes, three floats, before each write.
		fVertices = BufferHelper.expand(fVertices, 3 * 4);
		fVertices.putFloat((float) coord[0]);
		fVertices.putFloat((float) coord[1]);
		fVertices.putFloat((float) coord[2]);

		if (fNormal) {
			// The normal is computed from the vertex position itself.
			Vec.normalize(fTemp, coord);

			fNormals = BufferHelper.expand(fNormals, 3 * 4);
			fNormals.putFloat((float) fTemp[0]);
			fNormals.putFloat((float) fTemp[1]);
			fNormals.putFloat((float) fTemp[2]);
		}
	}

	@Override
	public void combine(double[] coords, Object[] data, float[] weight, Object[] outData) {
		// the new vertex is passed back as a copy of its coordinates
		outData[0] = coords.clone();
	}

	@Override
	public void end() {

		((Buffer) fVertices).position(0);
		// Three floats per vertex, so 12 floats yield 4 vertices.
		FloatBuffer vb = fVertices.asFloatBuffer();

		if (fNormal) {
			((Buffer) fNormals).position(0);
			FloatBuffer nb = fNormals.asFloatBuffer();
			fMeshInfo.addFillPart(fMeshInfo.new GLNormalMeshPart(vb, nb, 3, fType, vb.limit() / 3));
		} else {
			fMeshInfo.addFillPart(fMeshInfo.new GLSimpleMeshPart(vb, 3, fType, vb.limit() / 3));
		}

	}
}
