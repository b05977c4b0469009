/*
 * Builds direct NIO buffers, mostly in native byte order, fills them from arrays or loose values,
 * and rewinds or clears them so a reader starts at index 0. expand grows a ByteBuffer by copying
 * into a larger one, so callers must keep the returned reference.
 */
package com.naver.maroon.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BufferHelper {
    /**
     * Returns a ShortBuffer: the array is copied in, then rewound so position is 0 and all
     * data.length values are readable.
     */
    public static ShortBuffer newFloatBuffer(short[] data) {
        ShortBuffer ret = BufferHelper.newShortBuffer(data.length);
        ret.put(data);
        ((Buffer) ret).rewind();
        return ret;
    }

    public static FloatBuffer newFloatBuffer(float[] data) {
        FloatBuffer ret = BufferHelper.newFloatBuffer(data.length);
        ret.put(data);
        ((Buffer) ret).rewind();
        return ret;
    }

    /**
     * The argument is an element count, not bytes: 3 shorts allocate 6 bytes.
     */
    public static ShortBuffer newShortBuffer(int bytes) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytes * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer.asShortBuffer();
    }

    /**
     * Four bytes per float, so 3 floats allocate 12 bytes.
     */
    public static FloatBuffer newFloatBuffer(int bytes) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytes * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer.asFloatBuffer();
    }

    /**
     * Unlike the other factories this keeps ByteBuffer's default big-endian order.
     */
    public static ByteBuffer newByteBuffer(int bytes) {
        return ByteBuffer.allocateDirect(bytes);
    }

    public static FloatBuffer newColor(float r, float g, float b, float a) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(16);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer b2 = byteBuffer.asFloatBuffer();
        b2.put(r);
        b2.put(g);
        b2.put(b);
        b2.put(a);
        ((Buffer) b2).clear();
        return b2;
    }

    public static FloatBuffer newVec4(float x, float y, float z, float w) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(16);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer b2 = byteBuffer.asFloatBuffer();
        b2.put(x);
        b2.put(y);
        b2.put(z);
        b2.put(w);
        ((Buffer) b2).clear();
        return b2;
    }

    public static FloatBuffer newVec3(float x, float y, float z) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(12);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer b2 = byteBuffer.asFloatBuffer();
        b2.put(x);
        b2.put(y);
        b2.put(z);
        ((Buffer) b2).clear();
        return b2;
    }

    public static float[] toFloat(double[] in, float[] out) {
        return BufferHelper.toFloat(in, 0, out, 0);
    }

    /**
     * Copies in[inOffset..] to out from outOffset, so out needs outOffset + in.length - inOffset
     * slots; length 5, inOffset 2, outOffset 1 copies in[2..4] into out[1..3].
     */
    public static float[] toFloat(double[] in, int inOffset, float[] out, int outOffset) {
        for (int i = 0; i < in.length - inOffset; ++i) {
            out[i + outOffset] = (float)in[i + inOffset];
        }
        return out;
    }

    public static FloatBuffer toFloat(double[] in, FloatBuffer out) {
        for (int i = 0; i < in.length; ++i) {
            out.put(i, (float)in[i]);
        }
        ((Buffer) out).clear();
        return out;
    }

    /**
     * Makes room for count more bytes past the current position and sets the limit to position +
     * count; a null buffer yields a fresh native-order buffer of count bytes.
     */
    public static ByteBuffer expand(ByteBuffer buf, int count) {
        if (buf == null) {
            buf = ByteBuffer.allocateDirect(count).order(ByteOrder.nativeOrder());
        } else {
            int targetCapacity = buf.position() + count;
            int remaining = buf.capacity();
            if (buf == null || remaining < targetCapacity) {
                // For a positive target this doubles it: position 10, count 5, capacity 12 gives
                // target 15 and a 30-byte buffer with limit 15, position 10 and bytes 0..11
                // copied.
                ByteBuffer newBuf = ByteBuffer.allocateDirect(Math.max(targetCapacity, targetCapacity * 2)).order(ByteOrder.nativeOrder());
                ((Buffer) newBuf).limit(targetCapacity);
                ((Buffer) newBuf).position(buf.position());
                for (int i = 0; i < remaining; i++) {
                    newBuf.put(i, buf.get(i));
                }
                buf = newBuf;
            } else {
                ((Buffer) buf).limit(targetCapacity);
            }
        }
        return buf;
    }
}
