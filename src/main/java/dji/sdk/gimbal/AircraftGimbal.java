package dji.sdk.gimbal;

import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.error.DJIGimbalError;
import dji.common.gimbal.Attitude;
import dji.common.gimbal.Axis;
import dji.common.gimbal.BalanceTestResult;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.GimbalMode;
import dji.common.gimbal.GimbalState;
import dji.common.gimbal.MovementSettings;
import dji.common.gimbal.MovementSettingsProfile;
import dji.common.gimbal.Rotation;
import dji.common.util.CommonCallbacks;
import dji.common.util.DJIParamCapability;
import dji.common.util.DJIParamMinMaxCapability;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.internal.util.CompletionTester;
import dji.midware.component.DJIComponentManager;
import dji.midware.data.model.P3.DataGimbalAbsAngleControl;
import dji.midware.data.model.P3.DataGimbalControl;
import dji.midware.data.model.P3.DataGimbalGetPushAutoCalibrationStatus;
import dji.midware.data.model.P3.DataGimbalGetPushParams;
import dji.midware.data.model.P3.DataGimbalGetPushUserParams;
import dji.midware.util.SenderIdUtil;
import dji.sdk.base.BaseComponent;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.CacheHelper;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.listener.DJISetCallback;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * Class for Aircraft gimbal.
 *
 */
public class AircraftGimbal extends Gimbal {
    private static final String TAG = "AircraftGimbal";

    static final String CHECK_PITCH_KEY = "check pitch";
    static final String CHECK_ROLL_KEY = "check roll";
    static final String CHECK_YAW_KEY = "check yaw";
    static final String TARGET_PITCH_KEY = "target pitch";
    static final String TARGET_ROLL_KEY = "target roll";
    static final String TARGET_YAW_KEY = "target yaw";
    static final String ALLOWABLE_DEVIATION_KEY = "allowableDeviation";

    /**
     * Updated only through the setters below; updateCalibrationState reads it for the listed
     * platforms instead of taking it from the push.
     */
    protected boolean calibrationDone = false;
    protected BalanceTestResult pitchBalanceResult = BalanceTestResult.UNKNOWN;
    protected BalanceTestResult rollBalanceResult = BalanceTestResult.UNKNOWN;

    /**
     * Mode last requested through setMode. The mode-change tester compares it with the mode in the
     * latest pushed state.
     */
    private GimbalMode gimbalMode;
    /**
     * Null until the first accepted push, or after destroy. Rebuilt on every accepted push, so a
     * reference held by a caller does not change later.
     */
    protected GimbalState gimbalState;
    protected GimbalState.Callback stateCallback;
    protected MovementSettings.Callback movementSettingsCallback;
    /**
     * One builder is reused for every push. Any field a push does not set keeps its value from the
     * previous push.
     */
    protected final GimbalState.Builder stateBuilder;
    protected boolean calibrating;
    protected boolean calibrationSuccessful;
    protected int calibrationProgress;
    protected DataGimbalGetPushUserParams userParams = null;


    protected void setCalibrating(boolean calibrating) {
        this.calibrating = calibrating;
    }

    protected void setCalibrationSuccessful(boolean calibrationSuccessful) {
        this.calibrationSuccessful = calibrationSuccessful;
    }

    protected void setCalibrationDone(boolean done) {
        this.calibrationDone = done;
    }

    /**
     * Takes this gimbal's calibration from its calibration push, for the products whose state
     * reads the fields that the setters set: it runs until the progress reaches 100.
     */
    protected void updateCalibration(DataGimbalGetPushAutoCalibrationStatus status) {
        if (status.getSenderId() != getSenderId()) {
            return;
        }
        calibrationProgress = status.getProgress(getSenderId());
        setCalibrating(calibrationProgress < 100);
        setCalibrationSuccessful(calibrationProgress == 100);
        setCalibrationDone(calibrationProgress == 100);
    }

    protected void setPitchBalanceResult(BalanceTestResult pitchBalanceResult) {
        this.pitchBalanceResult = pitchBalanceResult;
    }

    protected void setRollBalanceResult(BalanceTestResult rollBalanceResult) {
        this.rollBalanceResult = rollBalanceResult;
    }

    /**
     * Get the attitude in angles of the gimbal.
     *
     * @return an instance of {@link Attitude}.
     */
    public Attitude getAttitude() {
        attitude = (Attitude) CacheHelper.getGimbalValue(index, "AttitudeInDegrees");
        return attitude;
    }

    /**
     * Get the values of capabilities.
     *
     * @return The values of capabilities.
     */
    @Override
    public Map<CapabilityKey, DJIParamCapability> getCapabilities() {
        return (Map<CapabilityKey, DJIParamCapability>) CacheHelper.getGimbalValue(index, "Capabilities");
    }

    /**
     * Get the state of the Gimbal. If there is no state callback attached, this will
     * often return null. See {@link Gimbal#setStateCallback(GimbalState.Callback)}.
     *
     * @return An instance of {@link GimbalState}.
     */
    public GimbalState getState() {
        return gimbalState;
    }

    /**
     * Aircraft gimbal's constructor
     */
    public AircraftGimbal() {
        super();

        // The mode change counts as complete once the requested mode equals the pushed mode. It
        // stays false until both a request and a pushed state exist.
        gimbalChangeModeCompletionTester = new CompletionTester(null, TIMEOUT_MILLIS, gimbalChangeModeHolder) {
            @Override
            public boolean Verify() {
                //当前模式与设置值相等，怎is判断为模式切换成功
                if (gimbalMode != null && gimbalState != null){
                    return gimbalMode == gimbalState.getMode();
                }
                return false;
            }
        };

        stateBuilder = new GimbalState.Builder();
        userParams = DataGimbalGetPushUserParams.getInstance();
        // Registers for the push events below. The handlers keep only events whose sender id
        // matches this gimbal's index.
        EventBus.getDefault().register(this);
    }

    /**
     * Keeps the latest user-parameter push for this gimbal only. Pushes from another sender id are
     * dropped so one gimbal cannot overwrite another's parameters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent3MainThread(DataGimbalGetPushUserParams param) {
        if (param.getSenderId() != getSenderId()) {
            return;
        }
        userParams = param;
    }

    /**
     * Update the aircraft gimbal state and calls any callback registered through {@link Gimbal#setStateCallback(GimbalState.Callback)}
     *
     * @param state Newly received gimbal state packet.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataGimbalGetPushParams state) {
        int senderId = getSenderId();
        if (state.isGetted() == false || state.getSenderId() != senderId)
            return;

        // Set SDK state.
        float pitch = (float)(state.getPitch(senderId) * 0.1);
        float roll = (float)(state.getRoll(senderId) * 0.1);
        float yaw = (float)(state.getYaw(senderId) * 0.1);
        float yawAngle = state.getYawAngle(senderId) * 0.1f;
        attitude =  new Attitude(pitch, roll, yaw);
        // Fine-tune values use the same tenths scale. A raw 15 becomes 1.5 degrees.
        float rollAdjust = state.getRollAdjust(senderId) / 10.0f;
        float pitchAdjust = state.getPitchAdjust(senderId) / 10.0f;
        // Any firmware mode not matched below is reported as UNKNOWN.
        GimbalMode pushedMode = GimbalMode.UNKNOWN;
        DataGimbalControl.MODE indicateMode = state.getMode(senderId);

        if(indicateMode == DataGimbalControl.MODE.YawNoFollow){
            pushedMode = GimbalMode.FREE;
        }else if (indicateMode == DataGimbalControl.MODE.FPV){
            pushedMode = GimbalMode.FPV;
        }else if (indicateMode == DataGimbalControl.MODE.YawFollow){
            pushedMode = GimbalMode.YAW_FOLLOW;
        }

        boolean pitchAtStop = state.isPitchInLimit(senderId);
        boolean rollAtStop = state.isRollInLimit(senderId);
        boolean yawAtStop = state.isYawInLimit(senderId);
        boolean mountedUpwards = state.isTopPosition(senderId);
        // Attitude reset is always reported as false from this path.
        stateBuilder.attitudeInDegrees(attitude)
                .rollFineTuneInDegrees(rollAdjust)
                .pitchFineTuneInDegrees(pitchAdjust)
                .mode(pushedMode)
                .isAttitudeReset(false)
                .isPitchAtStop(pitchAtStop)
                .isRollAtStop(rollAtStop)
                .isYawAtStop(yawAtStop)
                .isMountedUpwards(mountedUpwards)
                .yawRelativeAicraftHeading(yawAngle);


        // Must run before build() so the calibration fields land in this state. The
        // pending-completion checks below read the built state, so they come after it.
        updateCalibrationState(state);


        gimbalState = stateBuilder.build();
        if (null != stateCallback) {
            // The callback is delivered on the main thread. It is checked again inside because it
            // may be cleared before the runnable runs. gimbalState is read when the runnable runs,
            // so a newer push may be delivered instead.
            MainThreadDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    if (null != stateCallback) {
                        stateCallback.onUpdate(gimbalState);
                    }
                }
            });
        }

        // A pending calibration completion is finished and removed as soon as the pushed state
        // reports calibrating. Its queued handler message for that tester is cancelled so it
        // cannot fire a second time.
        if (gimbalCalibHolder != null) {
            if (BaseComponent.getCompletionCallbackHashMap().containsKey(gimbalCalibHolder)) {
                CompletionTester completionTester = BaseComponent.getCompletionCallbackHashMap().get(gimbalCalibHolder);
                if (gimbalState.isCalibrating() == true) {
                    MainThreadDispatcher.postCompletionFailure(completionTester.completionCallback, null);
                    BaseComponent.getCompletionCallbackHashMap().remove(gimbalCalibHolder);
                    handler.removeMessages(0, completionTester);
                }
            }
        }
        // Each pending tester is checked against every push. A null error reports success, and the
        // map entry and queued message are both removed so the callback fires only once.
        if (gimbalResetHolder != null) {
            if (BaseComponent.getCompletionCallbackHashMap().containsKey(gimbalResetHolder)) {
                CompletionTester completionTester = BaseComponent.getCompletionCallbackHashMap().get(gimbalResetHolder);
                if (completionTester.Verify()) {
                    MainThreadDispatcher.postCompletionFailure(completionTester.completionCallback, null);
                    BaseComponent.getCompletionCallbackHashMap().remove(gimbalResetHolder);
                    handler.removeMessages(0, completionTester);
                }
            }
        }
        if (gimbalChangeModeHolder != null) {
            if (BaseComponent.getCompletionCallbackHashMap().containsKey(gimbalChangeModeHolder)) {
                CompletionTester completionTester = BaseComponent.getCompletionCallbackHashMap().get(gimbalChangeModeHolder);
                if (completionTester.Verify()) {
                    MainThreadDispatcher.postCompletionFailure(completionTester.completionCallback, null);
                    BaseComponent.getCompletionCallbackHashMap().remove(gimbalChangeModeHolder);
                    handler.removeMessages(0, completionTester);
                }
            }
        }

    }

    /**
     * On the listed platform types, calibration state comes from fields set through the protected
     * setters. On all other platforms it is derived from the push itself.
     */
    private void updateCalibrationState(DataGimbalGetPushParams state) {
        int senderId = getSenderId();
        if (DJIComponentManager.getInstance().getGimbalComponentType() == DJIComponentManager.GimbalComponentType.Ronin
                || DJIComponentManager.getInstance().getPlatformType() == DJIComponentManager.PlatformType.OSMO
                || DJIComponentManager.getInstance().getPlatformType() == DJIComponentManager.PlatformType.OSMOMobile
                || DJIComponentManager.getInstance().getPlatformType() == DJIComponentManager.PlatformType.Inspire2
                || DJIComponentManager.getInstance().getPlatformType() == DJIComponentManager.PlatformType.P4
                || DJIComponentManager.getInstance().getPlatformType() == DJIComponentManager.PlatformType.FoldingDrone) {
            stateBuilder.isCalibrationSuccessful(calibrationSuccessful);
            stateBuilder.calibrationProgress(calibrationProgress);
            stateBuilder.isCalibrating(calibrating);
        } else {
            // Here the push decides the flag, and the field is overwritten each time. While
            // calibrating, progress comes from the latest auto-calibration status for this sender
            // id. When not calibrating, the result is reported as successful.
            calibrating = state.isAutoCalibration(senderId);
            stateBuilder.isCalibrating(calibrating);
            if (calibrating) {
                int progress = DataGimbalGetPushAutoCalibrationStatus.getInstance().getProgress(getSenderId());
                stateBuilder.calibrationProgress(progress);
                if (calibrating == false) {
                    stateBuilder.isCalibrationSuccessful(true);
                }
            } else {
                stateBuilder.isCalibrationSuccessful(true);
            }
        }
    }

    @Override
    protected void destroy() {
        super.destroy();
        attitude = null;
        gimbalState = null;
        stateCallback = null;
        onCallbackDetached();
    }

    @Override
    public void setStateCallback(@Nullable GimbalState.Callback callback) {
        stateCallback = callback;
        if (callback != null) {
            DataGimbalGetPushParams.getInstance().swapValidData(getSenderId());
            onEvent3BackgroundThread(DataGimbalGetPushParams.getInstance());
            onCallbackAttached();
            onStateAttached();
        } else {

            onCallbackDetached();
        }
    }

    @Override
    public void setMovementSettingsCallback(MovementSettings.Callback callback) {
        this.movementSettingsCallback = callback;
    }

    /**
     * The gimbal firmware version
     *
     * @param callback Called once the firmware version has been successfully retrieved
     */
    @Override
    public void getFirmwareVersion(@NonNull final CommonCallbacks.CompletionCallbackWith<String> callback) {

        DJIGetCallback getCallback = new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                MainThreadDispatcher.postSuccess(callback, (String) value.getData());
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postFailure(callback, error);
            }
        };
        CacheHelper.getGimbalValueAsync(index, "FirmwareVersion", getCallback);

    }

    /**
     * Set movement mode
     *
     * @param mode The desired movement mode.
     */
    @Override
    public void setMode(@NonNull GimbalMode mode, @Nullable CommonCallbacks.CompletionCallback callback) {
        gimbalMode = mode;
        DJISDKCache.getInstance().setValue(KeyHelper.getGimbalKey(index, "Mode"), mode, null);
        addChangeModeCallback(callback);
    }

    /**
     * Null is ignored. All three angles are zeroed and each axis is marked invalid.
     */
    private void clearAngleControl(DataGimbalAbsAngleControl gimbalControl) {
        if (gimbalControl == null)
            return;
        gimbalControl.setPitch((short) 0);
        gimbalControl.setRoll((short) 0);
        gimbalControl.setYaw((short) 0);
        gimbalControl.setPitchInvalid(true);
        gimbalControl.setRollInvalid(true);
        gimbalControl.setYawInvalid(true);
    }

    /**
     * Needs gimbalState to be non-null and an ADJUST_PITCH min-max capability entry. Both are read
     * before isSupported, so the entry must exist even on an unsupported axis. When target and
     * current pitch share a sign and the axis is at its stop, the target counts as reached. A zero
     * target never takes that shortcut. Otherwise the target is clamped to the capability range.
     * With range [-90, 30], a target of -120, a current pitch of -89 and a deviation of 2 gives
     * |-90 - -89| = 1, which counts as reached.
     */
    private boolean isPitchReached(float pitch, float allowableDeviation) {
        if (pitch * gimbalState.getAttitudeInDegrees().getPitch() > 0 && gimbalState.isPitchAtStop())
            return true;
        float pitchUpperLimit = ((DJIParamMinMaxCapability) getCapabilities().get(CapabilityKey.ADJUST_PITCH)).getMax().floatValue();
        float pitchLowerLimit = ((DJIParamMinMaxCapability) getCapabilities().get(CapabilityKey.ADJUST_PITCH)).getMin().floatValue();
        if (pitch > pitchUpperLimit)
            pitch = pitchUpperLimit;
        if (pitch < pitchLowerLimit)
            pitch = pitchLowerLimit;
        return (!getCapabilities().get(CapabilityKey.ADJUST_PITCH).isSupported() ||
                !(Math.abs(pitch - gimbalState.getAttitudeInDegrees().getPitch()) > allowableDeviation));
    }

    /**
     * Same rule as pitch, using the ADJUST_ROLL capability range and the roll stop flag.
     */
    private boolean isRollReached(float roll, float allowableDeviation) {
        if (roll * gimbalState.getAttitudeInDegrees().getRoll() > 0 && gimbalState.isRollAtStop())
            return true;
        float rollUpperLimit = ((DJIParamMinMaxCapability) getCapabilities().get(CapabilityKey.ADJUST_ROLL)).getMax().floatValue();
        float rollLowerLimit = ((DJIParamMinMaxCapability) getCapabilities().get(CapabilityKey.ADJUST_ROLL)).getMin().floatValue();
        if (roll > rollUpperLimit)
            roll = rollUpperLimit;
        if (roll < rollLowerLimit)
            roll = rollLowerLimit;
        return (!getCapabilities().get(CapabilityKey.ADJUST_ROLL).isSupported() ||
                !(Math.abs(roll - gimbalState.getAttitudeInDegrees().getRoll()) > allowableDeviation));
    }

    /**
     * Same rule as pitch, but the clamp uses the fixed bounds below instead of a capability range.
     * A target of 400 is checked as 320.
     */
    private boolean isYawReached(float yaw, float allowableDeviation) {
        if (yaw * gimbalState.getAttitudeInDegrees().getYaw() > 0 && gimbalState.isYawAtStop())
            return true;
        float yawUpperLimit = 320.0f;
        float yawLowerLimit = -320.0f;
        if (yaw > yawUpperLimit)
            yaw = yawUpperLimit;
        if (yaw < yawLowerLimit)
            yaw = yawLowerLimit;
        return (!getCapabilities().get(CapabilityKey.ADJUST_YAW).isSupported() ||
                !(Math.abs(yaw - gimbalState.getAttitudeInDegrees().getYaw()) > allowableDeviation));
    }

    /**
     * Check if the gimbal pitch, roll and yaw reach the designated values
     *
     * @param pitch             Pitch value to be checked.
     * @param roll              Roll value to be checked.
     * @param yaw               Yaw value to be checked.
     * @param allowableDeviation The deviation for the gimbal to reach the designated attitude.
     * @return True if there is no pitch/roll/yaw angle left between the designated attitude and the current attitude.
     */
    boolean isAttitudeReached(float pitch, float roll, float yaw, float allowableDeviation) {
        if (isPitchReached(pitch, allowableDeviation) && isRollReached(roll, allowableDeviation) && isYawReached(yaw, allowableDeviation)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rotates the gimbal by yaw, pitch and roll
     */
    @Override
    public void rotate(@NonNull Rotation rotation, @Nullable final CommonCallbacks.CompletionCallback callback) {
        DJIActionCallback actionCallback = new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postCompletionFailure(callback, error);
            }
        };
        DJISDKCache.getInstance().performAction(KeyHelper.getGimbalKey(index, "Rotate"), actionCallback, rotation);

    }


    /**
     * Resets the gimbal, putting it facing forwards or downwards.
     */
    @Override
    public void reset(@Nullable CommonCallbacks.CompletionCallback callback) {
        DJISDKCache.getInstance().performAction(KeyHelper.getGimbalKey(index, "ResetGimbal"), null);
        addResetCallback(callback);
    }

    //Calibrations

    /**
     * Starts the gimbal calibration; the callback is invoked when it finishes.
     */
    @Override
    public void startCalibration(@Nullable CommonCallbacks.CompletionCallback callback) {
        DJISDKCache.getInstance().performAction(KeyHelper.getGimbalKey(index, "StartCalibration"), null);
        addCalibrationCallback(callback);
    }

    /**
     * A null callback registers nothing. If the tester already verifies, the callback completes at
     * once and no wait is armed. Otherwise the tester is stored under its holder and counting
     * starts. With no tester present the callback fails with COMMON_UNDEFINED.
     */
    protected void addCalibrationCallback(CommonCallbacks.CompletionCallback callback) {
        if (null != callback) {
            if (gimbalCalibrationCompletionTester != null) {
                gimbalCalibrationCompletionTester.addCallback(callback);
                if (!gimbalCalibrationCompletionTester.Verify()) {
                    BaseComponent.getCompletionCallbackHashMap().put(gimbalCalibHolder, gimbalCalibrationCompletionTester);
                    startCounting(BaseComponent.getCompletionCallbackHashMap().get(gimbalCalibHolder));
                } else {
                    BaseComponent.getCompletionCallbackHashMap().remove(gimbalCalibHolder);
                    MainThreadDispatcher.postCompletionFailure(callback, null);
                }
            } else {
                MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNDEFINED);
            }
        }
    }

    /**
     * Same registration rule as calibration, keyed by the reset holder.
     */
    private void addResetCallback(CommonCallbacks.CompletionCallback callback) {
        if (null != callback) {
            if (gimbalResetCompletionTester != null) {
                gimbalResetCompletionTester.addCallback(callback);
                if (!gimbalResetCompletionTester.Verify()) {
                    BaseComponent.getCompletionCallbackHashMap().put(gimbalResetHolder, gimbalResetCompletionTester);
                    startCounting(BaseComponent.getCompletionCallbackHashMap().get(gimbalResetHolder));
                } else {
                    BaseComponent.getCompletionCallbackHashMap().remove(gimbalResetHolder);
                    MainThreadDispatcher.postCompletionFailure(callback, null);
                }
            } else {
                MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNDEFINED);
            }
        }
    }

    /**
     * Same registration rule as calibration, keyed by the mode-change holder. If the gimbal is
     * already in the requested mode, it completes at once.
     */
    private void addChangeModeCallback(CommonCallbacks.CompletionCallback callback) {
        if (null != callback) {
            if (gimbalChangeModeCompletionTester != null) {
                gimbalChangeModeCompletionTester.addCallback(callback);
                if (!gimbalChangeModeCompletionTester.Verify()) {
                    BaseComponent.getCompletionCallbackHashMap().put(gimbalChangeModeHolder, gimbalChangeModeCompletionTester);
                    startCounting(BaseComponent.getCompletionCallbackHashMap().get(gimbalChangeModeHolder));
                } else {
                    BaseComponent.getCompletionCallbackHashMap().remove(gimbalChangeModeHolder);
                    MainThreadDispatcher.postCompletionFailure(callback, null);
                }
            } else {
                MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNDEFINED);
            }
        }
    }

    @Override
    public void fineTuneRollInDegrees(@FloatRange(from=-2.0, to=2.0) float rollAdjust, @Nullable final CommonCallbacks.CompletionCallback callback) {
        DJIActionCallback actionCallback = new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postCompletionFailure(callback, error);
            }
        };
        DJISDKCache.getInstance().performAction(KeyHelper.getGimbalKey(index, "FineTuneRollInDegrees"), actionCallback, rollAdjust);
    }

    /**
     * Sets the gimbal pitch fine tune.
     *
     * @param pitchAdjust Value for pitch fine tune.
     * @param callback A completion block which may contain an error.
     */
    @Override
    public void fineTunePitchInDegrees(@FloatRange(from=-2.0, to=2.0) float pitchAdjust, @Nullable final CommonCallbacks.CompletionCallback callback) {
        DJIActionCallback actionCallback = new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postCompletionFailure(callback, error);
            }
        };
        DJISDKCache.getInstance().performAction(KeyHelper.getGimbalKey(index, "FineTunePitchInDegrees"), actionCallback, pitchAdjust);
    }

    /**
     * Set the movement settings profile of the gimbal.
     *
     * @param profile The desired movement settings profile
     *                values.
     */
    @Override
    public void setMovementSettingsProfile(@NonNull MovementSettingsProfile profile, @Nullable CommonCallbacks.CompletionCallback callback) {
        // Always fails with COMMON_UNSUPPORTED, and no request is sent.
        MainThreadDispatcher.postCompletionFailure(callback, DJIGimbalError.COMMON_UNSUPPORTED);
    }

    /**
     * Get the movement settings profile of the gimbal.
     *
     * @param callback Receives the movement settings profile values.
     */
    @Override
    public void getMovementSettingsProfile(@NonNull CommonCallbacks.CompletionCallbackWith<MovementSettingsProfile> callback) {
        MainThreadDispatcher.postFailure(callback, DJIGimbalError.COMMON_UNSUPPORTED);
    }

    /**
     * Only PITCH and YAW map to a key. Any other axis, or a capability that is missing or
     * unsupported, yields null. A null capability argument skips the check. If both conditions
     * could match, the yaw key is the one returned.
     */
    protected DJISDKCacheKey getAxisKey(Axis axis, CapabilityKey pitchCapability, CapabilityKey yawCapability, String pitchKey, String yawKey) {
        if (axis == null)
            return null;
        DJISDKCacheKey key = null;

        if (axis == Axis.PITCH && (pitchCapability == null || (getCapabilities() != null && getCapabilities().get(pitchCapability) != null && getCapabilities().get(pitchCapability).isSupported()))) {
            key = new DJISDKCacheKey.Builder()
                    .component("Gimbal").index(index).paramKey(pitchKey).build();
        }
        if (axis == Axis.YAW && (yawCapability == null || (getCapabilities() != null && getCapabilities().get(yawCapability) != null && getCapabilities().get(yawCapability).isSupported()))) {
            key = new DJISDKCacheKey.Builder()
                    .component("Gimbal").index(index).paramKey(yawKey).build();
        }
        return key;
    }

    /**
     * A null key fails the callback with COMMON_UNSUPPORTED before any request is sent. Results
     * are posted to the main thread.
     */
    protected void setAxisValue(Axis axis, CapabilityKey pitchCapability, CapabilityKey yawCapability, String pitchKey, String yawKey, Object value, @Nullable final CommonCallbacks.CompletionCallback callback) {
        DJISDKCacheKey key = getAxisKey(axis, pitchCapability, yawCapability, pitchKey, yawKey);
        if (key == null) {
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
            return;
        }
        DJISetCallback setCallback = new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postCompletionFailure(callback, error);
            }
        };
        DJISDKCache.getInstance().setValue(key, value, setCallback);
    }

    /**
     * A null callback returns without sending anything. An unsupported axis is reported directly
     * on the calling thread, not posted. The cached value is cast to Integer.
     */
    private void getAxisValue(Axis axis, CapabilityKey pitchCapability, CapabilityKey yawCapability, String pitchKey, String yawKey, @Nullable final CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        if (callback == null)
            return;
        DJISDKCacheKey key = getAxisKey(axis, pitchCapability, yawCapability, pitchKey, yawKey);

        if (key == null) {
            callback.onFailure(DJIGimbalError.COMMON_UNSUPPORTED);
            return;
        }
        DJIGetCallback getCallback = new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                MainThreadDispatcher.postSuccess(callback, (Integer) value.getData());
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postFailure(callback, error);
            }
        };
        DJISDKCache.getInstance().getValue(key, getCallback);
    }

    /**
     * Sets the gimbal smooth tracking speed
     *
     * @param speed    Value for new tracking speed. Valid range is [0,100].
     * @param callback A completion block which may contain an error.
     */
    @Override
    public void setSmoothTrackSpeed(@NonNull Axis axis, @IntRange(from=0, to=100) int speed, @Nullable final CommonCallbacks.CompletionCallback callback) {
        setAxisValue(axis, CapabilityKey.PITCH_SMOOTH_TRACK_SPEED, CapabilityKey.YAW_SMOOTH_TRACK_SPEED, "PitchSmoothTrackSpeed", "YawSmoothTrackSpeed", speed, callback);
    }

    /**
     * Gets the gimbal smooth tracking speed
     *
     * @param callback A completion block which will return value for tracking speed, otherwise an error.
     */
    @Override
    public void getSmoothTrackSpeed(@NonNull Axis axis, @NonNull final CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        getAxisValue(axis, CapabilityKey.PITCH_SMOOTH_TRACK_SPEED, CapabilityKey.YAW_SMOOTH_TRACK_SPEED, "PitchSmoothTrackSpeed", "YawSmoothTrackSpeed", callback);
    }

    /**
     * Sets the gimbal smooth tracking deadband
     *
     * @param deadband    Value for tracking deadband. Valid range is [0,90].
     * @param callback A completion block which may contain an error.
     */
    @Override
    public void setSmoothTrackDeadband(@NonNull Axis axis, @IntRange(from=0, to=90) int deadband, @Nullable final CommonCallbacks.CompletionCallback callback) {
        setAxisValue(axis, CapabilityKey.PITCH_SMOOTH_TRACK_DEADBAND, CapabilityKey.YAW_SMOOTH_TRACK_DEADBAND, "PitchSmoothTrackDeadband", "YawSmoothTrackDeadband", deadband, callback);
    }

    /**
     * Gets the gimbal smooth tracking deadband
     *
     * @param callback A completion block which will return value for tracking deadband, otherwise an error.
     */
    @Override
    public void getSmoothTrackDeadband(@NonNull Axis axis, @NonNull final CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        getAxisValue(axis, CapabilityKey.PITCH_SMOOTH_TRACK_DEADBAND, CapabilityKey.YAW_SMOOTH_TRACK_DEADBAND, "PitchSmoothTrackDeadband", "YawSmoothTrackDeadband", callback);
    }

    /**
     * Sets the gimbal smooth tracking acceleration
     *
     * @param acceleration    Value for tracking acceleration. Valid range is [0,30].
     * @param callback A completion block which may contain an error.
     */
    @Override
    public void setSmoothTrackAcceleration(@NonNull Axis axis, @IntRange(from = 0, to = 30) int acceleration, @Nullable final CommonCallbacks.CompletionCallback callback) {
        setAxisValue(axis, CapabilityKey.PITCH_SMOOTH_TRACK_ACCELERATION, CapabilityKey.YAW_SMOOTH_TRACK_ACCELERATION, "PitchSmoothTrackAcceleration", "YawSmoothTrackAcceleration", acceleration, callback);
    }

    /**
     * Gets the gimbal smooth tracking acceleration
     *
     * @param callback A completion block which will return value for tracking acceleration, otherwise an error.
     */
    @Override
    public void getSmoothTrackAcceleration(@NonNull Axis axis, @NonNull final CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        getAxisValue(axis, CapabilityKey.PITCH_SMOOTH_TRACK_ACCELERATION, CapabilityKey.YAW_SMOOTH_TRACK_ACCELERATION, "PitchSmoothTrackAcceleration", "YawSmoothTrackAcceleration", callback);
    }

    /**
     * Sets the gimbal controller smoothing factor
     *
     * @param smoothingFactor Value for gimbal controller smoothing factor.
     * @param callback A completion block which may contain an error.
     */
    @Override
    public void setControllerSmoothingFactor(@NonNull Axis axis, int smoothingFactor, @Nullable final CommonCallbacks.CompletionCallback callback) {
        setAxisValue(axis, CapabilityKey.PITCH_CONTROLLER_SMOOTHING_FACTOR, CapabilityKey.YAW_CONTROLLER_SMOOTHING_FACTOR, "PitchControllerSmoothingFactor", "YawControllerSmoothingFactor", smoothingFactor, callback);
    }

    /**
     * Gets the gimbal controller smoothing factor
     *
     * @param callback A completion block which will return value for gimbal controller smoothing factor, otherwise an error.
     */
    @Override
    public void getControllerSmoothingFactor(@NonNull Axis axis, @NonNull final CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        getAxisValue(axis, CapabilityKey.PITCH_CONTROLLER_SMOOTHING_FACTOR, CapabilityKey.YAW_CONTROLLER_SMOOTHING_FACTOR, "PitchControllerSmoothingFactor", "YawControllerSmoothingFactor", callback);
    }

    /**
     * Sets the gimbal controller speed coefficient
     *
     * @param speedCoefficient Value for gimbal controller speed coefficient. Valid range is [0,100].
     * @param callback A completion block which may contain an error.
     */
    @Override
    public void setControllerSpeedCoefficient(@NonNull Axis axis, @IntRange(from=0, to=100) int speedCoefficient, @Nullable final CommonCallbacks.CompletionCallback callback) {
        setAxisValue(axis, CapabilityKey.PITCH_CONTROLLER_SPEED_COEFFICIENT, CapabilityKey.YAW_CONTROLLER_SPEED_COEFFICIENT, "PitchControllerSpeedCoefficient", "YawControllerSpeedCoefficient", speedCoefficient, callback);
    }

    /**
     * Gets the gimbal controller speed coefficient
     *
     * @param callback A completion block which will return value for gimbal controller speed coefficient, otherwise an error.
     */
    @Override
    public void getControllerSpeedCoefficient(@NonNull Axis axis, @NonNull final CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        getAxisValue(axis, CapabilityKey.PITCH_CONTROLLER_SPEED_COEFFICIENT, CapabilityKey.YAW_CONTROLLER_SPEED_COEFFICIENT, "PitchControllerSpeedCoefficient", "YawControllerSpeedCoefficient", callback);
    }

    /**
     * Sets whether the gimbal smooth tracking is enabled
     *
     * @param enabled  Indicates whether the gimbal smooth tracking is enabled
     * @param callback A completion block which may contain an error.
     */
    @Override
    public void setSmoothTrackEnabled(@NonNull Axis axis, boolean enabled, @Nullable CommonCallbacks.CompletionCallback callback) {
        // Always fails with COMMON_UNSUPPORTED for every axis.
        MainThreadDispatcher.postCompletionFailure(callback, DJIGimbalError.COMMON_UNSUPPORTED);
    }

    /**
     * Gets whether the gimbal smooth tracking is enabled
     *
     * @param callback A completion block which will return value for whether the gimbal smooth tracking is enabled, otherwise an error.
     */
    @Override
    public void getSmoothTrackEnabled(@NonNull Axis axis, @NonNull CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        MainThreadDispatcher.postFailure(callback, DJIGimbalError.COMMON_UNSUPPORTED);
    }

    /**
     * Sets whether the pitch range extension of the gimbal is enabled.
     *
     * @param pitchRangeExtensionEnabled The pitch range extension enable state to be set
     * @param callback                   Callback called when the set is complete and contains an error if
     *                                   there was one, otherwise no error.
     */
    @Override
    public void setPitchRangeExtensionEnabled(boolean pitchRangeExtensionEnabled, @Nullable final CommonCallbacks.CompletionCallback callback) {
        DJISetCallback setCallback = new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postCompletionFailure(callback, error);
            }
        };
        DJISDKCache.getInstance().setValue(KeyHelper.getGimbalKey(index, "PitchRangeExtensionEnabled"), pitchRangeExtensionEnabled, setCallback);
    }

    /**
     * Gets whether the pitch range extension of the gimbal is enabled.
     *
     * @param callback Callback to get the pitch range extension state of the gimbal, otherwise an error.
     */
    @Override
    public void getPitchRangeExtensionEnabled(@NonNull final CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        DJIGetCallback getCallback = new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                MainThreadDispatcher.postSuccess(callback, (Boolean) value.getData());
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postFailure(callback, error);
            }
        };
        DJISDKCache.getInstance().getValue(KeyHelper.getGimbalKey(index, "PitchRangeExtensionEnabled"), getCallback);
    }

    /**
     * Is the gimbal actively sending state information?
     *
     * @return a boolean
     */
    @Override
    public boolean isConnected() {
        return !DJIComponentManager.getInstance().getCameraComponentType(index).equals(DJIComponentManager.CameraComponentType.None);
    }

    /**
     * Restore factory settings for gimbal
     */
    @Override
    public void restoreFactorySettings(@Nullable final CommonCallbacks.CompletionCallback callback) {
        DJIActionCallback actionCallback = new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postCompletionFailure(callback, error);
            }
        };
        DJISDKCache.getInstance().performAction(KeyHelper.getGimbalKey(index, "RestoreFactorySettings"), actionCallback);
    }


    /**
     * Sender id for this gimbal's index. Every push handler compares incoming packets against it.
     */
    protected int getSenderId() {
        return SenderIdUtil.getSenderId(index);
    }

    /**
     * Empty hooks for subclasses, called when the state callback is attached or detached and on
     * destroy.
     */
    protected void onCallbackAttached() {

    }

    protected void onCallbackDetached() {

    }

    protected void onStateAttached() {

    }
}
