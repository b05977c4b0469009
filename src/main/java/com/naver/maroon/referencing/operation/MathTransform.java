/*
 * Defines the packed-array transform that subclasses implement and builds every other entry point
 * on it. The float variant widens into temporary double arrays, and the Coordinate variants fill a
 * small buffer and transform it in place. The Inverse inner class ties an inverse to its enclosing
 * transform, swaps the dimensions, and returns the enclosing instance as its own inverse. inverse
 * itself throws unless a subclass overrides it.
 */
package com.naver.maroon.referencing.operation;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.Serializable;

/**
 * Transforms packed coordinates from a source to a target coordinate system. Points are stored
 * one after another, each with as many ordinates as the dimension, and counts are in points.
 */
public abstract class MathTransform implements Serializable {

    /** ID for serialization */
    private static final long serialVersionUID = -2402773637478455914L;

    /**
     * Transforms numPts points. src and dst may be the same array at the same offset.
     */
    public abstract void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts);

    public abstract int getSourceDimensions();

    public abstract int getTargetDimensions();

    /**
     * Float variant, computed in double through a temporary buffer.
     */
    public void transform(float[] src, int srcOff, float[] dst, int dstOff, int numPts) {
        // Example: 5 points from 2 to 3 dimensions use 10 values in `in` and 15 in `out`. Floats
        // widen exactly, and the results are rounded back to float.
        int srcDim = getSourceDimensions();
        int dstDim = getTargetDimensions();
        double[] in = new double[numPts * srcDim];
        double[] out = new double[numPts * dstDim];
        for (int i = 0; i < in.length; i++) {
            in[i] = src[srcOff + i];
        }
        transform(in, 0, out, 0, numPts);
        for (int i = 0; i < out.length; i++) {
            dst[dstOff + i] = (float) out[i];
        }
    }

    /**
     * Transforms one coordinate into dst, which may be src itself. z is read and written only
     * when the dimension is 3.
     */
    public void transform(Coordinate src, Coordinate dst) {
        // x and y are always written, z only for a 3D target, so a 2D target leaves dst.z as it
        // was.
        double[] buf = transform(src);
        dst.x = buf[0];
        dst.y = buf[1];
        if (getTargetDimensions() > 2) {
            dst.z = buf[2];
        }
    }

    /**
     * Writes the target ordinates of src into dst, as many as dst holds.
     */
    public void transform(Coordinate src, double[] dst) {
        // Example: a 3D result with a 2-element dst copies x and y only, and a longer dst keeps
        // its extra values.
        System.arraycopy(transform(src), 0, dst, 0, Math.min(dst.length, getTargetDimensions()));
    }

    /**
     * Transforms each coordinate of src into the same index of dst; the arrays may be the same.
     */
    public void transform(Coordinate[] src, Coordinate[] dst) {
        // dst must be at least as long as src and hold non-null coordinates; each pair goes
        // through transform(Coordinate, Coordinate).
        for (int i = 0; i < src.length; i++) {
            transform(src[i], dst[i]);
        }
    }

    private double[] transform(Coordinate src) {
        // Sized to the larger dimension so the in-place call has room for both input and output.
        // Example: 2D to 3D needs 3 slots, and buf[2] stays 0 on input.
        double[] buf = new double[Math.max(getSourceDimensions(), getTargetDimensions())];
        buf[0] = src.x;
        buf[1] = src.y;
        if (getSourceDimensions() > 2) {
            // a JTS coordinate without z holds NaN, which counts as height 0
            buf[2] = Double.isNaN(src.z) ? 0 : src.z;
        }
        // Runs in place, relying on the rule that src and dst may be the same array at the same
        // offset.
        transform(buf, 0, buf, 0, 1);
        return buf;
    }

    /**
     * Returns the transform that undoes this one.
     * 
     * @throws NoninvertibleTransformException when there is none
     */
    public MathTransform inverse() {
        // The class name in the message identifies which transform has no inverse.
        throw new NoninvertibleTransformException(getClass().getName());
    }

    /**
     * Base of an inverse transform: its dimensions are the swapped ones of the enclosing transform,
     * and its inverse is the enclosing transform.
     */
    public abstract class Inverse extends MathTransform {

        /** ID for serialization */
        private static final long serialVersionUID = 4413519371302151658L;

        /**
         * The dimensions are swapped: the inverse reads what the enclosing transform writes.
         */
        @Override
        public int getSourceDimensions() {
            return MathTransform.this.getTargetDimensions();
        }

        @Override
        public int getTargetDimensions() {
            return MathTransform.this.getSourceDimensions();
        }

        @Override
        public MathTransform inverse() {
            // Inverting twice returns the very same enclosing object.
            return MathTransform.this;
        }
    }
}
