/*
 * Chains two math transforms: points flow through the first into a scratch buffer, and from there
 * through the second into the destination. The dimensions and the inverse are derived from the two
 * parts, so the first part's target dimension has to equal the second part's source dimension.
 */
package com.naver.maroon.referencing.operation;

/**
 * Applies one transform and then a second one to its results.
 */
public class ConcatenatedTransform extends MathTransform {

    /** ID for serialization */
    private static final long serialVersionUID = 5840795728413924380L;

    private final MathTransform fFirst;

    private final MathTransform fSecond;

    public ConcatenatedTransform(MathTransform first, MathTransform second) {
        fFirst = first;
        fSecond = second;
    }

    @Override
    public int getSourceDimensions() {
        return fFirst.getSourceDimensions();
    }

    @Override
    public int getTargetDimensions() {
        return fSecond.getTargetDimensions();
    }

    @Override
    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
        // the intermediate points go to their own buffer, since their dimension may differ
        double[] buf = new double[numPts * fFirst.getTargetDimensions()];
        // Example: 10 points through a 2D-to-3D first step need a 30-value buffer, and it is
        // allocated anew on each call.
        fFirst.transform(src, srcOff, buf, 0, numPts);
        fSecond.transform(buf, 0, dst, dstOff, numPts);
    }

    @Override
    public MathTransform inverse() {
        // The inverse runs the inverted parts in reverse order, undoing the second step first.
        return new ConcatenatedTransform(fSecond.inverse(), fFirst.inverse());
    }
}
