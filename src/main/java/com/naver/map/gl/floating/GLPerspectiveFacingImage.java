/*
 * Places an image in the 3D scene at its feature location and can rotate it and tilt it toward the
 * viewer. Its world size grows with the distance to the eye, so its projected size stays roughly
 * steady. updateMatrix writes the projection matrix and then a transformed modelview into
 * fLocalMatrix. That step uses the rotation and facing flags read in acceptFeature and the angle
 * stored by notifyAngleHint. It also derives the reverse state that isReverse reports. It returns
 * false, leaving the matrix unchanged, when there is no location or no texture can be selected.
 */
package com.naver.map.gl.floating;

import android.opengl.Matrix;

import com.naver.map.gl.GLMapContext;
import com.naver.map.gl.GLMapView;
import com.naver.map.gl.GLSectorLoadingContext;
import com.naver.map.gl.GLViewState;
import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;
import com.naver.maroon.nml.style.facing.perspective.NMLPerspectiveFacingImageSymbolizer;
import com.naver.maroon.nml.util.SymbolizerHelper;
import com.naver.maroon.util.BufferHelper;
import com.naver.maroon.util.Vec;

public class GLPerspectiveFacingImage extends GLFacingImage {
    protected float fRotation;
    protected boolean fAutoFacingRotation;
    protected boolean fAutoFacingTilt;
    protected boolean fReverse;
    protected float fAngleHint;

    @Override
    public boolean updateMatrix(GLMapContext mc) {
        boolean result;
        double[] location = getLocation(false);
        if (location == null) {
            result = false;
        } else {
            evaluatePickingFilter(mc);
            // A texture is chosen anew on each update; without one, the item cannot be drawn this
            // frame.
            fSelectedTexture = selectTexture(mc);
            if (fSelectedTexture == null) {
                result = false;
            } else {
                GLMapView mapView = mc.getMapView();
                GLViewState vs = mc.getViewState();

                double s = vs.getScale();
                double[] worldCenterPoint = vs.getCenter();
                double dist = Vec.computeLength(mapView.getEyePoint(), location);

                // Scale factor is the eye distance over three times the view scale; for example,
                // dist 300 and s 10 give ss 10.
                float ss = (float) (dist / (3. * s));

                final float vh = mapView.getScreenHeight() / 2f;
                float w = (float) fSelectedTexture.getWidth() * fSelectedTexture.getScaleX() * fDestScaleX;
                float h = (float) fSelectedTexture.getHeight() * fSelectedTexture.getScaleY() * fDestScaleY;

                // Texture pixels are divided by half the screen height and multiplied by ss; for
                // example, w 64, vh 540 and ss 10 give sx of about 1.19.
                float sx = w / vh * ss;
                float sy = h / vh * ss;

                double[] mvMatrix = mapView.getMvMatrix();
                double[] pMatrix = mapView.getPMatrix();

                // fLocalMatrix holds the projection in floats 0 to 15 and the modelview in 16 to
                // 31; all later transforms change only the modelview half.
                BufferHelper.toFloat(pMatrix, fLocalMatrix);
                BufferHelper.toFloat(mvMatrix, 0, fLocalMatrix, 16);

                // The location is made relative to the view center and divided by the scale,
                // matching the modelview's units.
                float x = (float) ((location[0] - worldCenterPoint[0]) / s);
                float y = (float) ((location[1] - worldCenterPoint[1]) / s);
                float z = (float) ((location[2] - worldCenterPoint[2]) / s);

                Matrix.translateM(fLocalMatrix, 16, x, y, z);
                Matrix.rotateM(fLocalMatrix, 16, fRotation, 0, 0, 1);

                // An angle hint above 180 degrees means the item is seen from the reverse side.
                fReverse = fAngleHint > 180;

                // Tilt applies only with auto-tilt on, and only when auto rotation is on or the
                // item is not reversed. A reversed hint is mirrored: 270 becomes 90, which lies
                // between 60 and 120, so the item tilts by the negative view tilt. A hint of 200
                // becomes 160, so no tilt is applied.
                if (fAutoFacingTilt && (fAutoFacingRotation || !fReverse)) {
                    float angleHint;
                    if (fReverse) {
                        angleHint = 360 - fAngleHint;
                    } else {
                        angleHint = fAngleHint;
                    }
                    if (angleHint >= 0 && angleHint > 60 && angleHint < 120) {
                        Matrix.rotateM(fLocalMatrix, 16, (float) vs.getTilt(), fReverse ? -1 : 1, 0, 0);
                    }
                }

                Matrix.scaleM(fLocalMatrix, 16, sx, sy, 1);

                // Shifts the unit quad so the anchor lands on the location, turning pixel
                // displacement into quad fractions by dividing by w and h. For example, anchor
                // (0.5, 0.5) with no displacement gives a shift of (-0.5, -0.5).
                Matrix.translateM(fLocalMatrix, 16, -fAnchorX + fDisplacementX / w, fAnchorY - fDisplacementY / h - 1, 0);

                setDistanceFromEye(dist);
                result = true;
            }
        }
        return result;
    }


    @Override
    protected boolean isReverse() {
        // The reverse side counts only when auto rotation is enabled.
        return fAutoFacingRotation && fReverse;
    }

    @Override
    protected void notifyAngleHint(float angleHint) {
        fAngleHint = angleHint;
    }

    @Override
    public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext sc, Feature feature, NMLRule rule, NMLSymbolizer sym) {
        NMLPerspectiveFacingImageSymbolizer symbolizer = (NMLPerspectiveFacingImageSymbolizer) sym;
        // Values are evaluated per feature, with defaults of rotation 0 and both facing flags
        // true, before the parent accepts the feature.
        fRotation = SymbolizerHelper.acceptFloat(symbolizer.getRotation(), feature, 0);
        fAutoFacingRotation = SymbolizerHelper.acceptBoolean(symbolizer.getAutoFacingRotation(), feature, true);
        fAutoFacingTilt = SymbolizerHelper.acceptBoolean(symbolizer.getAutoFacingTilt(), feature, true);
        return super.acceptFeature(mc, sc, feature, rule, symbolizer);
    }

    public void setRotation(float rotation) {
        fRotation = rotation;
    }

    @Override
    protected boolean useLinearMode(GLMapView mapView) {
        return true;
    }

    // region ( accessor ...
    public boolean isAutoFacingRotation() {
        return fAutoFacingRotation;
    }

    public void setAutoFacingRotation(boolean autoFacingRotation) {
        fAutoFacingRotation = autoFacingRotation;
    }

    public boolean isAutoFacingTilt() {
        return fAutoFacingTilt;
    }

    public void setAutoFacingTilt(boolean autoFacingTilt) {
        fAutoFacingTilt = autoFacingTilt;
    }

    // endregion
}
