/*
 * Holds the compass error flag, heading, calibrating flag and calibration state in volatile
 * fields, so a value set on one thread is seen by getters on another. Nothing is validated, and
 * the calibrating flag and the calibration state are set separately, with no link kept between
 * them here. Calibration state starts as NOT_CALIBRATING.
 */
package dji.sdk.flightcontroller;

import dji.common.flightcontroller.CompassCalibrationState;

/**
 * The aircraft's compass, as the flight controller last reported it.
 */
public class Compass {

    private volatile boolean hasError;
    private volatile float heading;
    private volatile boolean calibrating;
    private volatile CompassCalibrationState calibrationState = CompassCalibrationState.NOT_CALIBRATING;

    public boolean hasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    /** Degrees, -180 to 180 from north. */
    public float getHeading() {
        return heading;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }

    public boolean isCalibrating() {
        return calibrating;
    }

    public void setCalibration(boolean calibrating) {
        this.calibrating = calibrating;
    }

    public CompassCalibrationState getCalibrationState() {
        return calibrationState;
    }

    public void setCalibrationState(CompassCalibrationState calibrationState) {
        this.calibrationState = calibrationState;
    }
}
