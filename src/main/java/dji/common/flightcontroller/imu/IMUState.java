/*
 * Holds an immutable snapshot of IMU state: an index, a calibration state and percent progress,
 * and an array of nested per-IMU states inside an aggregate state. Listeners receive each snapshot
 * through Callback.onUpdate, and the nested enum names the four calibration outcomes.
 */
package dji.common.flightcontroller.imu;

/**
 * The state of the aircraft's IMUs: the aggregate holds one sub-state per IMU.
 */
public class IMUState {

    public interface Callback {
        void onUpdate(IMUState state);
    }

    private final int index;
    private final CalibrationState calibrationState;
    private final int calibrationProgress;
    private final IMUState[] subIMUState;

    public IMUState(int index, CalibrationState calibrationState, int calibrationProgress, IMUState[] subIMUState) {
        this.index = index;
        this.calibrationState = calibrationState;
        this.calibrationProgress = calibrationProgress;
        // The array is stored as passed, and getSubIMUState returns that same array, so a caller
        // that edits its elements changes this state too.
        this.subIMUState = subIMUState;
    }

    /** The IMU's index, -1 for the aggregate. */
    public int getIndex() {
        return index;
    }

    public CalibrationState getCalibrationState() {
        return calibrationState;
    }

    /** Percent. */
    public int getCalibrationProgress() {
        return calibrationProgress;
    }

    public IMUState[] getSubIMUState() {
        return subIMUState;
    }

    public enum CalibrationState {
        NONE,
        CALIBRATING,
        SUCCESSFUL,
        FAILED
    }
}
