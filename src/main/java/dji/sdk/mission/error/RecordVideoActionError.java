/*
 * Defines the one failure a video recording action's check can report: a duration that is not
 * positive (code -2201).
 */
package dji.sdk.mission.error;

import dji.common.error.DJIError;

/**
 * Errors of RecordVideoAction.
 */
public class RecordVideoActionError extends DJIError {

    public static final RecordVideoActionError INVALID_DURATION =
            new RecordVideoActionError("The recording duration must be positive", -2201);

    private RecordVideoActionError(String description, int errorCode) {
        super(description, errorCode);
    }
}
