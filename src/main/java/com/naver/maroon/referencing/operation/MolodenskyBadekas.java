package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.operation.matrix.Matrix4;

import java.io.Serializable;

/**
 * Defines a Math Transform using the Molodensky Badekas geocentric transformation.
 * 
 */
public class MolodenskyBadekas extends MathTransform {

    /** ID for serialization */
    private static final long serialVersionUID = 5859073808036510311L;

    /** X coordinate of the rotation point. */
    private double xp;

    /** Y coordinate of the rotation point. */
    private double yp;

    /** Z coordinate of the rotation point. */
    private double zp;

    /** Afine transformation that implements this transformation. */
    private AffineTransform at;

    /**
     * Constructs a Molodensky Badekas Transformation.
     * 
     * @param dx - Translation in x direction (metres).
     * @param dy - Translation in y direction (metres).
     * @param dz - Translation in z direction (metres).
     * @param ex - X axis rotation (arc seconds).
     * @param ey - Y axis rotation (arc seconds).
     * @param ez - Z axis rotation (arc seconds).
     * @param ppm - Part per million scale difference.
     * @param xp - X coordinate of the point to which the rotation apply.
     * @param yp - Y coordinate of the point to which the rotation apply.
     * @param zp - Z coordinate of the point to which the rotation apply.
     */
    public MolodenskyBadekas(double dx, double dy, double dz, double ex, double ey, double ez,
            double ppm, double xp, double yp, double zp) {

        // The rotation point is kept apart from the affine step: transform() subtracts it before
        // applying at, and Inverse adds it back after undoing at.
        this.xp = xp;
        this.yp = yp;
        this.zp = zp;

        // Scale factor from parts per million, e.g. ppm = 2.5 gives M = 1.0000025; ppm = 0 gives
        // exactly 1.
        double M = 1 + ppm / 1000000d;
        // arc seconds to radians, scaled
        double RM = 4.84813681109536e-06 * M;
        // The rotation terms are small-angle entries scaled by M, e.g. ex = 1 arc second with M =
        // 1 puts about 4.85e-6 into the matrix. The translation column holds dx + xp, so the
        // rotation point removed in transform() is added back here, together with the shift.
        at = new AffineTransform(new Matrix4(M, ez * RM, -ey * RM, dx + xp, -ez * RM, M, ex * RM,
                dy + yp, ey * RM, -ex * RM, M, dz + zp, 0, 0, 0, 1));
    }

    /**
     * Constructs a Molodensky Badekas Transformation.
     * 
     * @param p - An array of parameters in the order : dx, dy, dz, ex, ey, ez, ppm, xp, yp, zp.
     * 
     * @see MolodenskyBadekas#MolodenskyBadekas(double, double, double, double, double, double,
     *      double, double, double, double)
     */
    public MolodenskyBadekas(double[] p) {
        // p needs at least ten elements in the documented order. A shorter array throws
        // ArrayIndexOutOfBoundsException, and any extra elements are ignored.
        this(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSourceDimensions() {
        // Always geocentric X, Y, Z triples.
        return 3;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getTargetDimensions() {
        return 3;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MathTransform inverse() {
        // Each call builds a new Inverse, which inverts the affine matrix again.
        return new Inverse();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int num) {

        // Points are packed as consecutive X, Y, Z triples from the offset, and num counts points,
        // not ordinates. For example, num = 2 reads six values.
        for (int i = 0; i < num; i++) {
            double x = src[i * 3 + srcOff];
            double y = src[i * 3 + srcOff + 1];
            double z = src[i * 3 + srcOff + 2];

            // The shifted values are written to dst and then transformed in place there. Each
            // triple is read before it is written, so src and dst may be the same array at the
            // same offset.
            dst[i * 3 + dstOff] = x - xp;
            dst[i * 3 + dstOff + 1] = y - yp;
            dst[i * 3 + dstOff + 2] = z - zp;

        }

        // This must run after the shift, since the translation column already adds the rotation
        // point back.
        at.transform(dst, dstOff, dst, dstOff, num);

    }

    /**
     * The arithmetic runs in double, but the shifted coordinates are rounded to float before the
     * affine step.
     */
    public void transform(float[] src, int srcOff, float[] dst, int dstOff, int num) {

        for (int i = 0; i < num; i++) {
            double x = src[i * 3 + srcOff];
            double y = src[i * 3 + srcOff + 1];
            double z = src[i * 3 + srcOff + 2];

            // Near geocentric magnitudes of about 6.4e6 metres, float spacing is 0.5 metre, so the
            // stored shifted value can move by up to a quarter metre.
            dst[i * 3 + dstOff] = (float) (x - xp);
            dst[i * 3 + dstOff + 1] = (float) (y - yp);
            dst[i * 3 + dstOff + 2] = (float) (z - zp);
        }

        at.transform(dst, dstOff, dst, dstOff, num);

    }

    /**
     * This is an inner class, so it reads xp, yp and zp from the enclosing transform that created
     * it.
     */
    public class Inverse extends MathTransform.Inverse implements Serializable {

        /** ID for serialization */
        private static final long serialVersionUID = -3345497921637377921L;

        /** Affine {@link MathTransform} representing the inverted Molodensky Badekas. */
        private MathTransform mt;

        /**
         * Constructs an Inverse Transform using the parent constructor.
         */
        public Inverse() {

            super();
            try {
                // The affine inverse is computed once, when the Inverse is built. Any failure is
                // rethrown unchecked, so inverse() itself declares no exception.
                mt = MolodenskyBadekas.this.at.inverse();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void transform(double[] src, int srcOff, double[] dst, int dstOff, int num) {

            // The steps run in reverse of the forward order: first undo the affine step, whose
            // output is still relative to the rotation point, and then add that point back.
            mt.transform(src, srcOff, dst, dstOff, num);

            for (int i = 0; i < num; i++) {
                dst[i * 3 + dstOff] += xp;
                dst[i * 3 + dstOff + 1] += yp;
                dst[i * 3 + dstOff + 2] += zp;
            }

        }

    }
}
