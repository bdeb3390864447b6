/*
 * Abstract gimbal component. Subclasses implement the asynchronous commands and queries declared
 * here, each reporting through a callback. This class builds the completion testers that decide
 * when calibration and reset have finished. The reset tester reads the shared attitude field, so
 * it can succeed only after an attitude has arrived. setComponentIndex builds one holder per
 * waiting operation, from a fixed name and the gimbal index.
 */
package dji.sdk.gimbal;

import java.util.Map;

import dji.common.gimbal.Attitude;
import dji.common.gimbal.Axis;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.GimbalMode;
import dji.common.gimbal.GimbalState;
import dji.common.gimbal.MovementSettings;
import dji.common.gimbal.MovementSettingsProfile;
import dji.common.gimbal.Rotation;
import dji.common.util.CommonCallbacks;
import dji.common.util.DJIParamCapability;
import dji.internal.util.CompletionTester;
import dji.sdk.base.BaseComponent;

/**
 * The gimbal component. The operations that the gimbal's pushed state confirms (calibration, reset,
 * mode change) wait under their holders, which carry the gimbal's index.
 */
public abstract class Gimbal extends BaseComponent {

    /**
     * Passed as the time limit of both completion testers that the constructor builds.
     */
    protected static final int TIMEOUT_MILLIS = 3000;

    /** The last attitude read from the pushes or the cache; null before one. */
    protected Attitude attitude;

    /**
     * Null until setComponentIndex runs. Each holder pairs a fixed operation name with the gimbal
     * index, so index 1 gives a reset holder distinct from that of index 0.
     */
    protected CompletionTester.KeyHolder gimbalCalibHolder;
    protected CompletionTester.KeyHolder gimbalResetHolder;
    protected CompletionTester.KeyHolder gimbalChangeModeHolder;

    /**
     * Each tester's Verify reports whether its operation has reached the state that confirms it.
     */
    protected CompletionTester gimbalCalibrationCompletionTester;
    protected CompletionTester gimbalResetCompletionTester;
    protected CompletionTester gimbalChangeModeCompletionTester;

    public Gimbal() {
        super();
        // Calibration is confirmed only by a push that reports it running (the subclass does that).
        gimbalCalibrationCompletionTester = new CompletionTester(null, TIMEOUT_MILLIS, gimbalCalibHolder) {
            @Override
            public boolean Verify() {
                return false;
            }
        };
        // Reset is done once the gimbal faces forward again: pitch and yaw back at about 0.
        gimbalResetCompletionTester = new CompletionTester(null, TIMEOUT_MILLIS, gimbalResetHolder) {
            @Override
            public boolean Verify() {
                // Read once into a local, so the null check and both angle reads use the same
                // Attitude even if a push replaces the field meanwhile.
                Attitude a = attitude;
                // Roll is ignored, and both limits are strict: pitch 0.5 with yaw -0.8 counts as
                // done, while a yaw of exactly 1 does not. With no attitude yet, the reset is
                // never confirmed.
                return a != null && Math.abs(a.getPitch()) < 1 && Math.abs(a.getYaw()) < 1;
            }
        };
    }

    /**
     * Also renames the holders, so that the gimbals of one product keep their waits apart.
     */
    @Override
    public void setComponentIndex(int index) {
        // The base index is set first; the holders below are built from the same index argument
        // directly.
        super.setComponentIndex(index);
        gimbalCalibHolder = new CompletionTester.KeyHolder("GIMBAL_CALIBRATION", index);
        gimbalResetHolder = new CompletionTester.KeyHolder("GIMBAL_RESET", index);
        gimbalChangeModeHolder = new CompletionTester.KeyHolder("GIMBAL_CHANGE_MODE", index);
    }

    /**
     * Keyed by CapabilityKey; the subclass supplies the map and its values.
     */
    public abstract Map<CapabilityKey, DJIParamCapability> getCapabilities();

    public abstract void setStateCallback(GimbalState.Callback callback);

    public abstract void setMovementSettingsCallback(MovementSettings.Callback callback);

    public abstract void getFirmwareVersion(CommonCallbacks.CompletionCallbackWith<String> callback);

    public abstract void setMode(GimbalMode mode, CommonCallbacks.CompletionCallback callback);

    public abstract void rotate(Rotation rotation, CommonCallbacks.CompletionCallback callback);

    public abstract void reset(CommonCallbacks.CompletionCallback callback);

    public abstract void startCalibration(CommonCallbacks.CompletionCallback callback);

    /**
     * The fine-tune amounts are float adjustments in degrees, with no limit checked in this class.
     */
    public abstract void fineTuneRollInDegrees(float rollAdjust, CommonCallbacks.CompletionCallback callback);

    public abstract void fineTunePitchInDegrees(float pitchAdjust, CommonCallbacks.CompletionCallback callback);

    public abstract void setMovementSettingsProfile(MovementSettingsProfile profile, CommonCallbacks.CompletionCallback callback);

    public abstract void getMovementSettingsProfile(CommonCallbacks.CompletionCallbackWith<MovementSettingsProfile> callback);

    /**
     * Each smooth-track and controller setting works per Axis with an int value; any bounds come
     * from the subclass.
     */
    public abstract void setSmoothTrackSpeed(Axis axis, int speed, CommonCallbacks.CompletionCallback callback);

    public abstract void getSmoothTrackSpeed(Axis axis, CommonCallbacks.CompletionCallbackWith<Integer> callback);

    public abstract void setSmoothTrackDeadband(Axis axis, int deadband, CommonCallbacks.CompletionCallback callback);

    public abstract void getSmoothTrackDeadband(Axis axis, CommonCallbacks.CompletionCallbackWith<Integer> callback);

    public abstract void setSmoothTrackAcceleration(Axis axis, int acceleration, CommonCallbacks.CompletionCallback callback);

    public abstract void getSmoothTrackAcceleration(Axis axis, CommonCallbacks.CompletionCallbackWith<Integer> callback);

    public abstract void setControllerSmoothingFactor(Axis axis, int smoothingFactor, CommonCallbacks.CompletionCallback callback);

    public abstract void getControllerSmoothingFactor(Axis axis, CommonCallbacks.CompletionCallbackWith<Integer> callback);

    public abstract void setControllerSpeedCoefficient(Axis axis, int speedCoefficient, CommonCallbacks.CompletionCallback callback);

    public abstract void getControllerSpeedCoefficient(Axis axis, CommonCallbacks.CompletionCallbackWith<Integer> callback);

    public abstract void setSmoothTrackEnabled(Axis axis, boolean enabled, CommonCallbacks.CompletionCallback callback);

    public abstract void getSmoothTrackEnabled(Axis axis, CommonCallbacks.CompletionCallbackWith<Boolean> callback);

    public abstract void setPitchRangeExtensionEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback);

    public abstract void getPitchRangeExtensionEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback);

    public abstract void restoreFactorySettings(CommonCallbacks.CompletionCallback callback);
}
