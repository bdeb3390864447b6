/*
 * Defines the failures a gimbal attitude action's check can report: a pitch, yaw or roll beyond
 * the gimbal's range, or a negative completion time, under codes -2101 to -2104.
 */
package dji.sdk.mission.error;

import dji.common.error.DJIError;

/**
 * Errors of GimbalAttitudeAction.
 */
public class GimbalAttitudeActionError extends DJIError {

    public static final GimbalAttitudeActionError PITCH_OUTSIDE_MAX_CAPABILITIES =
            new GimbalAttitudeActionError("The pitch is outside the gimbal's range", -2101);
    public static final GimbalAttitudeActionError YAW_OUTSIDE_MAX_CAPABILITIES =
            new GimbalAttitudeActionError("The yaw is outside the gimbal's range", -2102);
    public static final GimbalAttitudeActionError ROLL_OUTSIDE_MAX_CAPABILITIES =
            new GimbalAttitudeActionError("The roll is outside the gimbal's range", -2103);
    public static final GimbalAttitudeActionError COMPLETION_TIME_INVALID =
            new GimbalAttitudeActionError("The completion time must not be negative", -2104);

    /**
     * Private, so these four constants are the only instances and callers can compare a returned
     * error against them by identity.
     */
    private GimbalAttitudeActionError(String description, int errorCode) {
        super(description, errorCode);
    }
}
