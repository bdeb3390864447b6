/*
 * Defines the one failure a yaw action's check can report: a rotation speed outside 0 to 100
 * degrees per second (code -2001).
 */
package dji.sdk.mission.error;

import dji.common.error.DJIError;

/**
 * Errors of AircraftYawAction.
 */
public class AircraftYawActionError extends DJIError {

    public static final AircraftYawActionError INVALID_ROTATION_SPEED =
            new AircraftYawActionError("The rotation speed must be between 0 and 100 degrees per second", -2001);

    /**
     * Private, so the constant above is the only instance.
     */
    private AircraftYawActionError(String description, int errorCode) {
        super(description, errorCode);
    }
}
