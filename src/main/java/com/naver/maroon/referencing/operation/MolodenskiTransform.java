/*
 * Both ellipsoids, the height flags and the shift are fixed at construction. transform derives the
 * flattening differences once per call and then shifts each point by the chosen formula set. The
 * height flags set the dimension on each side, and inverse builds a new forward transform with
 * everything swapped.
 */
package com.naver.maroon.referencing.operation;

/**
 * Shifts geodetic coordinates between two datums by the Molodensky formulas, standard (EPSG 9604)
 * or abridged (EPSG 9605): longitude and latitude in degrees, heights and shifts in metres.
 */
public class MolodenskiTransform extends MathTransform {

    /** ID for serialization */
    private static final long serialVersionUID = 4432469574040519727L;

    private final boolean fAbridged;

    private final double fSrcA, fSrcB, fTgtA, fTgtB;

    private final boolean fSrcHasHeight, fTgtHasHeight;

    private final double fDx, fDy, fDz;

    public MolodenskiTransform(boolean abridged, double srcA, double srcB, boolean srcHasHeight,
            double tgtA, double tgtB, boolean tgtHasHeight, double dx, double dy, double dz) {
        fAbridged = abridged;
        fSrcA = srcA;
        fSrcB = srcB;
        fSrcHasHeight = srcHasHeight;
        fTgtA = tgtA;
        fTgtB = tgtB;
        fTgtHasHeight = tgtHasHeight;
        fDx = dx;
        fDy = dy;
        fDz = dz;
    }

    @Override
    public int getSourceDimensions() {
        return fSrcHasHeight ? 3 : 2;
    }

    @Override
    public int getTargetDimensions() {
        return fTgtHasHeight ? 3 : 2;
    }

    @Override
    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
        int srcDim = getSourceDimensions();
        int dstDim = getTargetDimensions();
        double a = fSrcA;
        // Source flattening, and e² = f(2 - f), which equals 1 - b²/a². Example: a = 100 and b =
        // 99 give f = 0.01 and e² = 0.0199.
        double f = (fSrcA - fSrcB) / fSrcA;
        double e2 = f * (2 - f);
        // The differences are taken as target minus source.
        double da = fTgtA - fSrcA;
        double df = (fTgtA - fTgtB) / fTgtA - f;
        for (int i = 0; i < numPts; i++) {
            double lambda = Math.toRadians(src[srcOff + i * srcDim]);
            double phi = Math.toRadians(src[srcOff + i * srcDim + 1]);
            // Without a source height, the point is taken at height 0.
            double h = fSrcHasHeight ? src[srcOff + i * srcDim + 2] : 0;
            double sinphi = Math.sin(phi);
            double cosphi = Math.cos(phi);
            double sinlambda = Math.sin(lambda);
            double coslambda = Math.cos(lambda);
            // nu and rho are the prime-vertical and meridian radii of curvature at φ.
            double w = 1 - e2 * sinphi * sinphi;
            double nu = a / Math.sqrt(w);
            double rho = a * (1 - e2) / (w * Math.sqrt(w));
            // The shift is split into its north component (shift) and its up component at this
            // point. Example: at φ = 0, λ = 0, shift is dz and up is dx, so the abridged set gives
            // dφ = dz / rho, dλ = dy / nu and dh = dx - da.
            double shift = -fDx * sinphi * coslambda - fDy * sinphi * sinlambda + fDz * cosphi;
            double up = fDx * cosphi * coslambda + fDy * cosphi * sinlambda + fDz * sinphi;
            double dphi, dlambda, dh;
            if (fAbridged) {
                // The abridged set leaves the height out of its denominators.
                double adf = a * df + f * da;
                dphi = (shift + adf * 2 * sinphi * cosphi) / rho;
                dlambda = (-fDx * sinlambda + fDy * coslambda) / (nu * cosphi);
                dh = up + adf * sinphi * sinphi - da;
            } else {
                // The standard set adds h to both radii in its denominators.
                double b = fSrcB;
                dphi = (shift + da * nu * e2 * sinphi * cosphi / a
                        + df * (rho * a / b + nu * b / a) * sinphi * cosphi) / (rho + h);
                dlambda = (-fDx * sinlambda + fDy * coslambda) / ((nu + h) * cosphi);
                dh = up - da * a / nu + df * b / a * nu * sinphi * sinphi;
            }
            // The shifts are added in radians and then turned back into degrees.
            dst[dstOff + i * dstDim] = Math.toDegrees(lambda + dlambda);
            dst[dstOff + i * dstDim + 1] = Math.toDegrees(phi + dphi);
            // The height change is computed either way but written only when the target has a
            // height.
            if (fTgtHasHeight) {
                dst[dstOff + i * dstDim + 2] = h + dh;
            }
        }
    }

    /**
     * The shift back: the ellipsoids swapped and the shifts negated.
     */
    @Override
    public MathTransform inverse() {
        // A new transform from target to source, with the height flags swapped as well.
        return new MolodenskiTransform(fAbridged, fTgtA, fTgtB, fTgtHasHeight, fSrcA, fSrcB,
                fSrcHasHeight, -fDx, -fDy, -fDz);
    }
}
