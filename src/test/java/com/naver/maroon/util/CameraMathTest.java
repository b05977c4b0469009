/*
 * Builds one camera matrix and tests it two ways: its inverse must round-trip, and a Frustum built
 * from it must cull boxes. The matrix is the perspective projection times a model-view that looks
 * down −z, moves the scene 5 units away, tilts it 30° and turns it 70°. Both tests pass arrays at
 * non-zero offsets, so the offset arguments of Matrix and Frustum are exercised and not just index
 * 0.
 */
package com.naver.maroon.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The map view's camera: a perspective, look-at, tilted and turned matrix, its inverse (used to
 * unproject touches) and the frustum that culls sectors.
 */
public class CameraMathTest {

    private static double[] camera() {
        double[] p = new double[16];
        double[] mv = new double[16];
        double[] pmv = new double[16];
        // A 45° vertical field of view, aspect 0.75, near plane 0.01 and far plane 100.
        Matrix.perspectiveM(p, 0, 45, 0.75, 0.01, 100.0);
        Matrix.setLookAtM(mv, 0, 0, 0, 0, 0, 0, -5, 0, 1, 0);
        Matrix.translateM(mv, 0, 0, 0, -5);
        Matrix.rotateM(mv, 0, 30, -1, 0, 0);
        Matrix.rotateM(mv, 0, 70, 0, 0, 1);
        Matrix.multiplyMM(pmv, 0, p, 0, mv, 0);
        return pmv;
    }

    @Test
    public void invertedCameraMultipliesBackToIdentity() {
        double[] pmv = camera();
        // Twenty slots, so the inverse can be written at offset 4; the first four slots stay
        // unused.
        double[] inv = new double[20];
        assertTrue(Matrix.invertM(inv, 4, pmv, 0));
        double[] product = new double[16];
        Matrix.multiplyMM(product, 0, pmv, 0, inv, 4);
        double[] identity = new double[16];
        Matrix.setIdentityM(identity, 0);
        assertArrayEquals(identity, product, 1e-9);

        // The centre of the screen at depth 0 unprojects to a point on the view axis in front.
        double[] v = new double[4];
        Matrix.multiplyMV(v, 0, inv, 4, new double[] { 0, 0, 0, 1 }, 0);
        double[] back = new double[4];
        Matrix.multiplyMV(back, 0, pmv, 0, v, 0);
        // Dividing by w turns the homogeneous result back into the screen point it came from.
        assertArrayEquals(new double[] { 0, 0, 0, 1 }, Vec.scale(back, back, 1 / back[3]), 1e-9);
        // An all-zero matrix is singular, so invertM must report false.
        assertFalse(Matrix.invertM(inv, 0, new double[16], 0));
    }

    @Test
    public void frustumCullsBoxesOutsideTheView() {
        Frustum frustum = new Frustum();
        // The camera is copied one slot in, and updateByPMV is given offset 1 to match.
        double[] pmv = new double[17];
        System.arraycopy(camera(), 0, pmv, 1, 16);
        frustum.updateByPMV(pmv, 1);

        AABBox centre = new AABBox();
        centre.resize(-0.1, -0.1, 0, false);
        centre.resize(0.1, 0.1, 0, true);
        assertFalse(frustum.isAABBoxOutside(centre));
        // Far to one side on the ground, and above the eye behind the camera.
        assertTrue(frustum.isAABBoxOutside(new AABBox(50, 50, 0, 60, 60, 0)));
        assertTrue(frustum.isAABBoxOutside(new AABBox(-1, -1, 20, 1, 1, 21)));
        // A big box reaching into the view from outside is kept.
        assertFalse(frustum.isAABBoxOutside(new AABBox(-0.5, -0.5, 0, 60, 60, 0)));
    }
}
