/*
 * Drives the gimbal to a target pitch, roll and yaw as a timeline action and decides when it has
 * arrived. checkValidity range-checks each enabled axis against the gimbal's capabilities, willRun
 * records which axes are adjustable, and run sends one absolute-angle rotation. Six KeyManager
 * listeners (mode, attitude, relative yaw and the three at-stop flags) rebuild a GimbalState
 * snapshot on each change. Each snapshot then leads to one of three outcomes: a YAW_FOLLOW mode
 * request, a finish on arrival or on timeout, or a resent rotation. A delayed check one second
 * after each rotate call retries when the attitude has not moved, sharing gimbalState,
 * isGimbalRotateStarted and lastDate with the listeners.
 */
package dji.sdk.mission.timeline.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.common.gimbal.Attitude;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.GimbalMode;
import dji.common.gimbal.GimbalState;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.util.CommonCallbacks;
import dji.common.util.DJIParamMinMaxCapability;
import dji.keysdk.GimbalKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.KeyListener;
import dji.sdk.base.BaseProduct;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.error.GimbalAttitudeActionError;
import dji.sdk.sdkmanager.DJISDKManager;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * GimbalAttitudeAction, which controls the attitude of the gimbal. Yaw angle is the angle relative to aircraft heading.
 * The pitch,roll,yaw fields in Attitude should be set to
 * {@code GimbalAttitudeAction.DISABLE} if gimbal shouldn't move in that axis.
 */

public class GimbalAttitudeAction extends MissionAction {


    /**
     * Per-axis tolerance in degrees for the one-second movement check: if every axis enabled on
     * both sides moved by at most 0.2 from the attitude read right after the rotate call, the
     * gimbal is treated as not having started.
     */
    private static final float ATTITUDE_DEVIATION = 0.2f;
    /**
     * This value is used to notify that the corresponding gimbal attitude is disabled
     */
    public static final float DISABLE = Float.MAX_VALUE;

    /**
     * Seconds; applied by the constructor until setCompletionTime changes it.
     */
    private static final float DEFAULT_COMPLETION_TIME = 1.0f;
    /**
     * Arrival tolerance in degrees for pitch and roll: a target pitch of -30 with a current pitch
     * of -30.8 counts as reached.
     */
    private static final float GIMBAL_ROTATE_PITCH_ROLL_THRESHOLD = 1.0f;
    /**
     * Arrival tolerance in degrees for yaw, also used against the target shifted by 360 degrees.
     */
    private static final float GIMBAL_ROTATE_YAW_THRESHOLD = 5.0f;
    /**
     * Seconds allowed beyond completionTime: with completionTime 1, an update arriving 6 s after
     * the last rotate call ends the run with COMMON_TIMEOUT.
     */
    private static final float GIMBAL_ROTATE_TIMEOUT = 5.0f;

    //The target attitude to reach
    private Attitude targetAttitude;

    //Duration of time to reach the target attitude
    private double completionTime;

    /**
     * Set on each rotate call and cleared when the delayed check sees no movement; while it is
     * false, the next state update sends the rotation again.
     */
    private boolean isGimbalRotateStarted;

    /**
     * Wall-clock milliseconds of the latest rotate call, so the timeout counts from the most
     * recent send.
     */
    private long lastDate;

    /**
     * Set from the current product in willRun and checkValidity; startExecution reports
     * DEVICE_NOT_FOUND when it is null.
     */
    private Gimbal gimbal;

    /**
     * Filled from capabilities in willRun; isAtTargetAttitude skips any axis whose flag is false,
     * so that axis cannot block completion.
     */
    private boolean isYawAvailable;
    private boolean isPitchAvailable;
    private boolean isRollAvailable;
    /**
     * Set true before each setMode request and back to false if it fails, so only a failed attempt
     * lets a later update try again.
     */
    private boolean isYawFollowModeSetSucceeded;
    /**
     * setGimbalWorkMode decrements this before trying: calls one to three send the request, the
     * fourth ends the run with COMMON_TIMEOUT.
     */
    private int retryTime = 3;

    /**
     * All six listeners only call getCacheKeyValue; stopListen removes them together.
     */
    private KeyListener modeListener;
    private KeyListener attitudeListener;
    private KeyListener yawAngleWithAircraftListener;
    private KeyListener isYawAtStopListener;
    private KeyListener isPitchAtStopListener;
    private KeyListener isRollAtStopListener;
    /**
     * Latest complete snapshot; replaced only when attitude, mode and relative yaw are all in the
     * key cache.
     */
    private GimbalState gimbalState;

    /**
     * Get duration of time to reach the target attitude.
     *
     * @return Duration of time to reach the target attitude.
     */
    public double getCompletionTime() {
        return completionTime;
    }

    /**
     * Set duration of time to reach the target attitude. Unit: second.
     *
     * @param completionTime Duration of time to reach the target attitude. Unit: second.
     */
    public void setCompletionTime(double completionTime) {
        this.completionTime = completionTime;
    }

    /**
     * Get the target attitude to reach.
     *
     * @return The target attitude to reach.
     */
    public Attitude getTargetAttitude() {
        return targetAttitude;
    }

    /**
     * Constructor of GimbalAttitudeAction.
     *
     * @param targetAttitude The target attitude to reach.
     */
    public GimbalAttitudeAction(Attitude targetAttitude) {
        this.targetAttitude = targetAttitude;
        this.completionTime = DEFAULT_COMPLETION_TIME;
    }

    private Gimbal getGimbal() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        if (product != null) {
            return product.getGimbal();
        }
        return null;
    }

    /**
     * @hide
     */
    @Override
    public void willRun() {
        // Capabilities are read only when a gimbal is found; otherwise the axis flags keep their
        // earlier values and startExecution reports DEVICE_NOT_FOUND.
        gimbal = getGimbal();
        if (gimbal != null) {
            isYawAvailable = gimbal.getCapabilities().get(CapabilityKey.ADJUST_YAW).isSupported();
            isRollAvailable = gimbal.getCapabilities().get(CapabilityKey.ADJUST_ROLL).isSupported();
            isPitchAvailable = gimbal.getCapabilities().get(CapabilityKey.ADJUST_PITCH).isSupported();
        }
    }

    /**
     * @hide
     */
    @Override
    public void run() {
        startExecution();
    }

    /**
     * Determines if GimbalAttitudeAction can be paused. This MissionAction is not pausable.
     *
     * @return If the mission action is pausable.
     */
    @Override
    public boolean isPausable() {
        return false;
    }

    /**
     * @hide
     */
    @Override
    public void stop() {
        // Ends the run through finishRun with no error; no gimbal command is sent here.
        finishRun(null);
    }

    /**
     * Returns the given error when an enabled value lies outside the capability's inclusive
     * min..max, else null; a DISABLE value is not range-checked. With a pitch range of -90..30, a
     * target of 45 returns PITCH_OUTSIDE_MAX_CAPABILITIES.
     */
    private DJIError checkAttiValueCapability(@NonNull Gimbal gimbal, CapabilityKey key, float value, DJIError error) {
        if (value != DISABLE) {
            DJIParamMinMaxCapability minMaxCapability = (DJIParamMinMaxCapability)gimbal.getCapabilities().get(key);
            float min =minMaxCapability.getMin().floatValue();
            float max =minMaxCapability.getMax().floatValue();
            if (value < min || value > max) {
                return error;
            }
        }
        return null;
    }

    /**
     * @hide
     */
    @Override
    public DJIError checkValidity() {
        // Resolves the gimbal itself rather than relying on willRun; a missing gimbal or
        // capability map gives DEVICE_NOT_FOUND.
        gimbal = getGimbal();
        if (gimbal == null || gimbal.getCapabilities() == null) {
            return DJISDKError.DEVICE_NOT_FOUND;
        }

        DJIError error;

        // Axes are checked pitch, then yaw, then roll, and the first out-of-range axis is the one
        // reported.
        error = checkAttiValueCapability(gimbal, CapabilityKey.ADJUST_PITCH, targetAttitude.getPitch(),GimbalAttitudeActionError.PITCH_OUTSIDE_MAX_CAPABILITIES);

        if (error != null) {
            return error;
        }

        error = checkAttiValueCapability(gimbal, CapabilityKey.ADJUST_YAW, targetAttitude.getYaw(),GimbalAttitudeActionError.YAW_OUTSIDE_MAX_CAPABILITIES);

        if (error != null) {
            return error;
        }

        error = checkAttiValueCapability(gimbal, CapabilityKey.ADJUST_ROLL, targetAttitude.getRoll(),GimbalAttitudeActionError.ROLL_OUTSIDE_MAX_CAPABILITIES);

        if (error != null) {
            return error;
        }

        // Zero passes; only a negative completion time is rejected.
        if (completionTime < 0) {
            return GimbalAttitudeActionError.COMPLETION_TIME_INVALID;
        }

        return null;
    }


    /**
     * Uses the gimbal stored by willRun; startRun is called before the first rotate command is
     * sent.
     */
    private void startExecution() {
        if (gimbal == null) {
            MissionControl.getInstance().onStartWithError(this,DJISDKError.DEVICE_NOT_FOUND);
        } else {
            startRun();
            startRotateGimbal();
        }
    }

    /**
     * Only axes enabled in both attitudes are compared, and null on either side gives false. With
     * deviation 0.2, a pitch of 10.1 against 10.0 matches, and a roll of DISABLE on either side is
     * ignored.
     */
    public boolean equalsInDeviation(Attitude lhs, Attitude rhs, float deviation) {
        if (lhs == null || rhs == null) {
            return false;
        }
        if (lhs.getPitch() != DISABLE && rhs.getPitch() != DISABLE && Math.abs(lhs.getPitch()-rhs.getPitch()) > deviation) {
            return false;
        }
        if (lhs.getRoll() != DISABLE && rhs.getRoll() != DISABLE && Math.abs(lhs.getRoll()-rhs.getRoll()) > deviation) {
            return false;
        }
        if (lhs.getYaw() != DISABLE && rhs.getYaw() != DISABLE && Math.abs(lhs.getYaw()-rhs.getYaw()) > deviation) {
            return false;
        }
        return true;
    }

    /**
     * Reads the attitude now, then again one second later on the computation scheduler. If no
     * attitude is cached yet, nothing is scheduled.
     */
    private void checkGimbalStartToRotateAndRetryIfNot() {
        Object attitudeValue = KeyManager.getInstance().getValue(GimbalKey.create("AttitudeInDegrees"));
        if(attitudeValue != null) {
            final Attitude attitude = (Attitude) attitudeValue;
            Observable.just(true).delay(1, TimeUnit.SECONDS, Schedulers.computation()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // Does nothing if the run ended during the one-second wait.
                    if (isRunning()) {
                        Attitude currAttitude =
                                (Attitude) KeyManager.getInstance().getValue(GimbalKey.create("AttitudeInDegrees"));
                        // Arrival is tested first, so a gimbal that does not move because it is
                        // already at the target finishes instead of being retried.
                        if (isAtTargetAttitude()) {
                            finishRun(null);
                        } else if (attitude.equals(currAttitude) ||
                                equalsInDeviation(attitude, currAttitude, ATTITUDE_DEVIATION)) {
                            // Clearing the flag makes the next onGimbalStateUpdated resend the
                            // rotation as well as calling retryCommand.
                            isGimbalRotateStarted = false;
                            retryCommand(DJIError.COMMON_EXECUTION_FAILED);
                        }
                    }
                }
            });
        }
    }

    /**
     * The flag and timestamp are set before sending, so state updates during the call already see
     * a rotation in progress; DISABLE axes go into the Rotation unchanged.
     */
    private void startRotateGimbal() {
        isGimbalRotateStarted = true;
        lastDate = System.currentTimeMillis();
        if (gimbal != null) {
            Rotation rotation = new Rotation.Builder().mode(RotationMode.ABSOLUTE_ANGLE)
                                              .pitch(targetAttitude.getPitch()).roll(targetAttitude.getRoll())
                                              .yaw(targetAttitude.getYaw()).time(completionTime)
                                              .build();
            gimbal.rotate(rotation, new CommonCallbacks.CompletionCallback() {

                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        finishRun(error);
                    } else {
                        // A rotate error ends the run with that error; success schedules the
                        // one-second movement check.
                        checkGimbalStartToRotateAndRetryIfNot();
                    }
                }
            });
        }
    }

    private void setGimbalWorkMode() {
        retryTime --;
        if (retryTime < 0) {
            finishRun(DJISDKError.COMMON_TIMEOUT);
            return;
        }
        isYawFollowModeSetSucceeded = true;
        // The mode result only clears the success flag on error; a successful switch shows up as a
        // later Mode change through modeListener.
        gimbal.setMode(GimbalMode.YAW_FOLLOW, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError error) {
               if (error != null) {
                   isYawFollowModeSetSucceeded = false;
               }
            }
        });


    }

    /**
     * A yaw-capable gimbal outside YAW_FOLLOW first gets a mode request, unless one is pending or
     * succeeded. Otherwise, with a rotation in progress and a known attitude, the run finishes on
     * arrival or checks the timeout. With no rotation in progress, the rotation is sent.
     */
    private void onGimbalStateUpdated() {
        if (!isRunning()) {
            return;
        }

        if (isYawAvailable && gimbalState.getMode() != GimbalMode.YAW_FOLLOW) {
            if (!isYawFollowModeSetSucceeded) {
                setGimbalWorkMode();
            }
        } else {
            if (isGimbalRotateStarted && gimbalState.getAttitudeInDegrees() != null) {
                if (isAtTargetAttitude()) {
                    finishRun(null);
                } else {
                    // Time since the last send minus completionTime: with completionTime 2 and 7.5
                    // s elapsed, this gives 5500 ms, which is at least 5000, so the run times out.
                    long duration = (long) (Math.abs(System.currentTimeMillis()-lastDate)- completionTime *1000);
                    if (duration >= GIMBAL_ROTATE_TIMEOUT *1000) {
                        finishRun(DJISDKError.COMMON_TIMEOUT);
                    }
                }
            } else {
                startRotateGimbal();
            }
        }
    }

    /**
     * Falls back to reading the key cache when no snapshot is stored, and returns false if it is
     * still incomplete. Yaw uses the angle relative to aircraft heading, while pitch and roll use
     * the attitude.
     */
    private boolean isAtTargetAttitude() {
        if (gimbalState == null) {
            gimbalState = getGimbalState();
        }
        if (gimbalState == null) {
            return false;
        }

        float currPitch = gimbalState.getAttitudeInDegrees().getPitch();
        float currYaw = gimbalState.getYawRelativeToAircraftHeading();
        float currRoll = gimbalState.getAttitudeInDegrees().getRoll();
        boolean isPitchAttitudeFit = true;
        boolean isYawAttitudeFit = true;
        boolean isRollAttitudeFit = true;

        //An axis that is at its stop also counts as having reached the target
        if (isPitchAvailable && targetAttitude.getPitch() != DISABLE) {
            isPitchAttitudeFit = Math.abs(currPitch - targetAttitude.getPitch()) <= GIMBAL_ROTATE_PITCH_ROLL_THRESHOLD;
            if (!isPitchAttitudeFit && gimbalState.isPitchAtStop()) {
                isPitchAttitudeFit = true;
            }
        }

        // Handles the ±180 seam. With a target of 178 and a current yaw of -179, the direct
        // difference is 357; because the target is positive it is retried against -182, giving 3,
        // which is within 5.
        if (isYawAvailable && targetAttitude.getYaw() != DISABLE) {
            isYawAttitudeFit = Math.abs(currYaw - targetAttitude.getYaw()) <= GIMBAL_ROTATE_YAW_THRESHOLD;
            if (!isYawAttitudeFit && targetAttitude.getYaw() > 0) {
                isYawAttitudeFit = Math.abs(currYaw - (targetAttitude.getYaw()-360)) <= GIMBAL_ROTATE_YAW_THRESHOLD;
            } else if (!isYawAttitudeFit && targetAttitude.getYaw() < 0) {
                isYawAttitudeFit = Math.abs(currYaw - (targetAttitude.getYaw() + 360)) <= GIMBAL_ROTATE_YAW_THRESHOLD;
            }
            if (!isYawAttitudeFit && gimbalState.isYawAtStop()) {
                isYawAttitudeFit = true;
            }
        }

        if (isRollAvailable && targetAttitude.getRoll() != DISABLE) {
            isRollAttitudeFit = Math.abs(currRoll - targetAttitude.getRoll()) <= GIMBAL_ROTATE_PITCH_ROLL_THRESHOLD;
            if (!isRollAttitudeFit && gimbalState.isRollAtStop()) {
                isRollAttitudeFit = true;
            }
        }

        // Axes that are unsupported or set to DISABLE keep their initial true and never block the
        // result.
        return isPitchAttitudeFit && isRollAttitudeFit && isYawAttitudeFit;
    }

    /**
     * Reads the six keys from the KeyManager cache and builds a state only when attitude, mode and
     * relative yaw are all present, otherwise null.
     */
    private GimbalState getGimbalState() {
        GimbalState state = null;
        Attitude attitudeInDegrees =
                (Attitude) KeyManager.getInstance().getValue(GimbalKey.create("AttitudeInDegrees"));
        GimbalMode mode = (GimbalMode) KeyManager.getInstance().getValue(GimbalKey.create("Mode"));
        Float yawInDegree =
                (Float)KeyManager.getInstance().getValue(GimbalKey.create("YawAngleWithAircraftInDegree"));

        // A flag not yet in the cache reads as not at its stop.
        boolean isRollAtStop =
                Boolean.TRUE.equals(KeyManager.getInstance().getValue(GimbalKey.create("IsRollAtStop")));

        boolean isPitchAtStop =
                Boolean.TRUE.equals(KeyManager.getInstance().getValue(GimbalKey.create("IsPitchAtStop")));

        boolean isYawAtStop =
                Boolean.TRUE.equals(KeyManager.getInstance().getValue(GimbalKey.create("IsYawAtStop")));

        if(attitudeInDegrees != null && mode != null && yawInDegree != null) {
            state = new GimbalState.Builder()
                    .mode(mode)
                    .attitudeInDegrees(attitudeInDegrees)
                    .yawRelativeAicraftHeading(yawInDegree)
                    .isPitchAtStop(isPitchAtStop)
                    .isRollAtStop(isRollAtStop)
                    .isYawAtStop(isYawAtStop)
                    .build();
        }
        return state;
    }

    /**
     * @hide
     */
    @Override
    protected void getCacheKeyValue() {
        // An incomplete cache leaves the previous snapshot in place and triggers no evaluation.
        GimbalState state = getGimbalState();
        if (state != null) {
            gimbalState = state;
            onGimbalStateUpdated();
        }

    }

    /**
     * @hide
     */
    @Override
    protected void startListen() {
        modeListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };
        attitudeListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        yawAngleWithAircraftListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        isYawAtStopListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        isPitchAtStopListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        isRollAtStopListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        // The registered keys are the six that getGimbalState reads.
        KeyManager.getInstance().addListener(GimbalKey.create("Mode"), modeListener);
        KeyManager.getInstance().addListener(GimbalKey.create("AttitudeInDegrees"), attitudeListener);
        KeyManager.getInstance().addListener(GimbalKey.create("YawAngleWithAircraftInDegree"), yawAngleWithAircraftListener);

        KeyManager.getInstance().addListener(GimbalKey.create("IsPitchAtStop"), isPitchAtStopListener);
        KeyManager.getInstance().addListener(GimbalKey.create("IsRollAtStop"), isRollAtStopListener);
        KeyManager.getInstance().addListener(GimbalKey.create("IsYawAtStop"), isYawAtStopListener);

    }

    /**
     * @hide
     */
    @Override
    protected void stopListen() {
        // modeListener stands in for all six because startListen assigns them together.
        if (modeListener != null) {
            KeyManager.getInstance().removeListener(modeListener);
            KeyManager.getInstance().removeListener(attitudeListener);
            KeyManager.getInstance().removeListener(yawAngleWithAircraftListener);

            KeyManager.getInstance().removeListener(isPitchAtStopListener);
            KeyManager.getInstance().removeListener(isRollAtStopListener);
            KeyManager.getInstance().removeListener(isYawAtStopListener);
        }
    }
}
