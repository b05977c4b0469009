/*
 * Turns accelerometer and magnetic-field readings into a smoothed compass heading in degrees,
 * adjusted for how the screen is held. startDetection registers this object for both sensors, and
 * each event stores the latest vector for its sensor. Once both kinds have arrived,
 * onSensorChanged builds a rotation matrix, takes the azimuth, offsets it by the effective screen
 * rotation and passes it through a moving-average SensorFilter to the listener. stopDetection
 * unregisters and resets the cached readings, so after a restart both sensors must report again
 * before any heading is sent.
 */
package com.naver.sally.location;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Arrays;

public class HeadingDetector implements SensorEventListener {

    public static final String TAG = HeadingDetector.class.getSimpleName();

    // Sensor Data Filter Class
    // current filter count : 40
    public static class SensorFilter {
        /**
         * Ring buffer of recent samples; the constructor allocates four times the requested count
         * so setMaxNum can later widen the window without reallocating.
         */
        private final float fValues[];
        private int fIndex;
        private int fTotalNum;
        private int fMaxNum;

        public SensorFilter(int maxNum) {
            fMaxNum = maxNum;
            fValues = new float[4 * maxNum];
            initValue();
        }

        /**
         * Requests larger than the buffer are clamped to its length; with the constructor's 10 the
         * limit is 40, exactly what startDetection asks for.
         */
        public void setMaxNum(int maxNum) {
            fMaxNum = (maxNum <= fValues.length) ? maxNum : fValues.length;
        }

        /**
         * Forgets past samples without clearing the array; getSum only reads the first fTotalNum
         * slots, so stale values are not averaged.
         */
        void initValue() {
            fIndex = 0;
            fTotalNum = 0;
        }

        /**
         * Returns the mean of the samples held so far: pushing 10, 20 and 30 into an empty filter
         * gives 60 / 3 = 20, and once the window is full each push overwrites the oldest slot.
         */
        float pushAndGetFilteredValue(float value) {
            push(value);
            return getSum() / (float) fTotalNum;
        }

        /**
         * fIndex wraps to 0 at fMaxNum and fTotalNum stops at fMaxNum, so the occupied slots are
         * indices 0 to fTotalNum - 1.
         */
        private void push(float value) {
            fValues[fIndex] = value;
            ++fIndex;
            if (fIndex >= fMaxNum) {
                fIndex = 0;
            }
            ++fTotalNum;

            if (fTotalNum > fMaxNum) {
                fTotalNum = fMaxNum;
            }
        }

        private float getSum() {
            float ret = 0;

            for (int i = 0; i < fTotalNum; ++i) {
                ret += fValues[i];
            }
            return ret;
        }
    }

    // Listener for Heading update
    public interface OnHeadingChangeListener {
        void onChangeHeading(HeadingDetector detector, float heading);
    }

    /**
     * No-op listener used when none is set, so onSensorChanged can call fChangeListener without a
     * null check.
     */
    private static final OnHeadingChangeListener nullListener = new OnHeadingChangeListener() {

        @Override
        public void onChangeHeading(HeadingDetector detector, float heading) {
        }
    };

    private Context fContext;

    private OnHeadingChangeListener fChangeListener = nullListener;

    private volatile float fHeading;

    private float[] fRotationMatrix;
    private float[] fInclineMatrix;

    /**
     * Latest raw vectors from each sensor; the fHas flags record whether each has arrived since
     * the last reset.
     */
    private float[] fMagneticFields;
    private float[] fAcceleroMeters;
    private float[] fOrientationValues;
    private boolean fHasMagneticFields;
    private boolean fHasAcceleroMeters;
    private Configuration fConfiguration;
    /**
     * Effective orientation and rotation of the previous sample, and its adjusted pan, used to
     * detect orientation changes and wrap-around jumps.
     */
    private int fLastOrientation;
    private int fLastRotation;
    private float fLastPan;

    private Display fDisplay;
    private SensorFilter fSensorFilter;

    public HeadingDetector(Context context) {
        fRotationMatrix = new float[9];
        fInclineMatrix = new float[9];
        fMagneticFields = new float[3];
        fAcceleroMeters = new float[3];
        fOrientationValues = new float[3];
        fContext = context;

        // Starts with a 10-sample window; startDetection widens it to 40.
        fSensorFilter = new SensorFilter(10);

        // The configuration object is captured once here and its orientation field is read on
        // every sensor event.
        fConfiguration = fContext.getResources().getConfiguration();
        fDisplay = ((WindowManager) fContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        initValue();
    }

    public void setOnHeadingChangeListener(OnHeadingChangeListener listener) {
        fChangeListener = (listener != null) ? listener : nullListener;
    }

    /**
     * Only checks that the sensor service exists, not that an accelerometer or magnetometer is
     * present.
     */
    public boolean isEnabled() {
        SensorManager sensorMgr = getSensorManager();
        return (sensorMgr != null);
    }

    private SensorManager getSensorManager() {
        SensorManager sensorMgr = (SensorManager) fContext
                .getSystemService(Context.SENSOR_SERVICE);

        return sensorMgr;
    }

    /**
     * Registers this object for both sensors at game rate; a missing service or any exception
     * during registration makes it return false.
     */
    public boolean startDetection() {
        boolean sensorMgrEnabled = true;

        SensorManager sensorMgr = getSensorManager();

        if (sensorMgr != null) {
            try {
                sensorMgr.registerListener(this,
                        sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_GAME);

                sensorMgr
                        .registerListener(this, sensorMgr
                                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                                SensorManager.SENSOR_DELAY_GAME);

                fSensorFilter.setMaxNum(40);
            } catch (Exception ex) {
                sensorMgrEnabled = false;
            }
        } else {
            sensorMgrEnabled = false;
        }
        return sensorMgrEnabled;
    }

    /**
     * Unregisters this object from every sensor it listens to, ignores failures, and clears the
     * cached readings; the filter itself is not restarted here.
     */
    public void stopDetection() {
        SensorManager sensorMgr = getSensorManager();

        if (sensorMgr != null) {
            try {
                sensorMgr.unregisterListener(this);
            } catch (Exception e) {
                // drop exception!
            }
        }

        initValue();
    }

    public float getHeading() {
        return fHeading;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Zeroes the heading, the remembered orientation, rotation and pan, and every matrix and
     * vector, and clears both have-data flags.
     */
    private void initValue() {
        fHeading = 0.0f;

        fHasMagneticFields = false;
        fHasAcceleroMeters = false;

        fLastOrientation = 0;
        fLastRotation = 0;
        fLastPan = 0;

        Arrays.fill(fRotationMatrix, 0);
        Arrays.fill(fInclineMatrix, 0);
        Arrays.fill(fMagneticFields, 0);
        Arrays.fill(fAcceleroMeters, 0);
        Arrays.fill(fOrientationValues, 0);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float azimuth = event.values[0];
        float roll = event.values[2];

        // Only accelerometer and magnetometer events change the cached vectors; any other type
        // falls through to the computation with the existing values.
        switch (event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
            fHasAcceleroMeters = true;
            fAcceleroMeters[0] = event.values[0];
            fAcceleroMeters[1] = event.values[1];
            fAcceleroMeters[2] = event.values[2];
            break;
        case Sensor.TYPE_MAGNETIC_FIELD:
            fHasMagneticFields = true;
            fMagneticFields[0] = event.values[0];
            fMagneticFields[1] = event.values[1];
            fMagneticFields[2] = event.values[2];
            break;
        }

        // No heading is computed until both sensors have reported at least once since the last
        // reset.
        if (fHasMagneticFields && fHasAcceleroMeters) {
            boolean success = SensorManager.getRotationMatrix(fRotationMatrix,
                    fInclineMatrix, fAcceleroMeters, fMagneticFields);
            if (success) {
                SensorManager.getOrientation(fRotationMatrix,
                        fOrientationValues);
                // getOrientation yields radians, with azimuth at index 0 and roll at index 2; both
                // are converted to degrees here.
                azimuth = (float) Math.toDegrees(fOrientationValues[0]); // pan
                roll = (float) Math.toDegrees(fOrientationValues[2]); // roll

                float pan = azimuth;

                int orientation = fConfiguration.orientation; // screen
                int rotation = fDisplay.getRotation(); // device

                // While the display reports rotation 0, a roll beyond 30 degrees either way is
                // treated as the device turned sideways: below -30 is handled as rotation 270 of
                // the other orientation, above 30 as rotation 90.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (rotation == Surface.ROTATION_0) {
                        if (roll < -30) {
                            orientation = Configuration.ORIENTATION_LANDSCAPE;
                            rotation = Surface.ROTATION_270;
                        } else if (roll > 30) {
                            orientation = Configuration.ORIENTATION_LANDSCAPE;
                            rotation = Surface.ROTATION_90;
                        }
                    }
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (rotation == Surface.ROTATION_0) {
                        if (roll < -30) {
                            orientation = Configuration.ORIENTATION_PORTRAIT;
                            rotation = Surface.ROTATION_270;
                        } else if (roll > 30) {
                            orientation = Configuration.ORIENTATION_PORTRAIT;
                            rotation = Surface.ROTATION_90;
                        }
                    }
                }

                // A sample whose effective orientation or rotation differs from the previous one
                // records the new pair and sends nothing, so the first sample after any change is
                // dropped, including the first after a reset in portrait or landscape, since the
                // remembered pair starts at 0.
                if (orientation == fLastOrientation && rotation == fLastRotation) {
                    fLastOrientation = orientation;
                    fLastRotation = rotation;
                } else {
                    fLastOrientation = orientation;
                    fLastRotation = rotation;

                    return;
                }

                // Both orientations apply the same offset per rotation: 270 subtracts 90, 180 adds
                // 180, 90 adds 90, and rotation 0 leaves the azimuth unchanged.
                switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    if (rotation == Surface.ROTATION_270) {
                        pan -= 90;
                    } else if (rotation == Surface.ROTATION_180) {
                        pan += 180;
                    } else if (rotation == Surface.ROTATION_90) {
                        pan += 90;
                    }
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    if (rotation == Surface.ROTATION_270) {
                        pan -= 90;
                    } else if (rotation == Surface.ROTATION_180) {
                        pan += 180;
                    } else if (rotation == Surface.ROTATION_90) {
                        pan += 90;
                    }
                    break;
                }

                // Folds values above 180 back down: an azimuth of 120 at rotation 90 becomes 210
                // and then -150.
                if (pan > 180) {
                    pan -= 360;
                }

                // For example, a previous pan of 170 and a new pan of -175 give a gap of -345, so
                // the filter restarts and reports -175 instead of averaging to -2.5.
                float gap = pan - fLastPan;

                // a wrap-around jump would corrupt the average, so restart the filter
                if (gap > 180 || gap < -180) {
                    fSensorFilter.initValue();
                }

                // Stored before the listener call so the next event measures its gap from this
                // unfiltered value.
                fLastPan = pan;

                fChangeListener.onChangeHeading(
                        HeadingDetector.this,
                        fSensorFilter.pushAndGetFilteredValue(pan));
            }
        }
    }
}
