/*
 * Defines the failures a photo action's check can report: an interval outside 2 to 30 seconds
 * (-2301) or a negative photo count (-2302).
 */
package dji.sdk.mission.error;

import dji.common.error.DJIError;

/**
 * Errors of ShootPhotoAction.
 */
public class ShootPhotoActionError extends DJIError {

    public static final ShootPhotoActionError INVALID_TIME_INTERVAL =
            new ShootPhotoActionError("The time interval must be between 2 and 30 seconds", -2301);
    public static final ShootPhotoActionError INVALID_PHOTO_COUNT =
            new ShootPhotoActionError("The photo count must not be negative", -2302);

    /**
     * Private, so only these two constants exist.
     */
    private ShootPhotoActionError(String description, int errorCode) {
        super(description, errorCode);
    }
}
