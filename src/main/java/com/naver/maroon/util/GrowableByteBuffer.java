/*
 * Keeps one reusable heap ByteBuffer that starts at 32 bytes and is replaced by a larger one on
 * demand, either keeping its bytes (expand) or not (getBuffer).
 */
package com.naver.maroon.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GrowableByteBuffer {

	private ByteBuffer fBB;

	public GrowableByteBuffer() {
		fBB = ByteBuffer.allocate(32);
	}

	public ByteBuffer expand(int dataLength) {
		final int limit = fBB.position() + dataLength;
		final int cap = fBB.capacity();
		if(fBB != null &&  cap >= limit) {
			((Buffer) fBB).limit(limit);
		} else {
			// Grows to at least double: at capacity 32, position 30 and 10 more bytes, limit is 40
			// and the new buffer holds 64, with the old 32 bytes and position 30 kept.
			ByteBuffer bb = ByteBuffer.allocate(Math.max(limit, cap * 2));
			((Buffer) bb).limit(limit);
			((Buffer) bb).position(fBB.position());
			System.arraycopy(fBB.array(), 0, bb.array(), 0, cap);
			fBB = bb;
		}
		return fBB;
	}

	public ByteBuffer getBuffer(int dataLength) {
		final int cap = fBB.capacity();
		if(fBB ==  null || cap < dataLength) {
			// A replacement buffer starts empty; earlier contents are not carried over.
			fBB = ByteBuffer.allocate(Math.max(dataLength, cap * 2));
		}
		((Buffer) fBB).clear();
		((Buffer) fBB).limit(dataLength);
		return fBB;
	}

	public ByteBuffer getBuffer() {
		return fBB;
	}
}
