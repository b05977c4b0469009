/*
 * Holds two float buffers that drawers pair vertex by vertex: the corners of the -1..1 square and
 * their texture coordinates. Pairing them puts v 1 at the bottom corners.
 */
package com.naver.map.gl;

import com.naver.maroon.util.BufferHelper;

import java.nio.FloatBuffer;

/**
 * Shared client-side vertex arrays. Drawers read them whole and never move their positions.
 */
public final class GLFactory
{

	/** The square -1..1 as a 4-vertex triangle fan, counter-clockwise from the bottom left. */
	public static final FloatBuffer RECT_XY = BufferHelper.newFloatBuffer(new float[] { -1, -1, 1, -1, 1, 1, -1, 1 });

	/** Texture coordinates of RECT_XY; v is flipped because a bitmap's row 0 is its top. */
	public static final FloatBuffer RECT_UV = BufferHelper.newFloatBuffer(new float[] { 0, 1, 1, 1, 1, 0, 0, 0 });

	private GLFactory()
	{
	}

}
