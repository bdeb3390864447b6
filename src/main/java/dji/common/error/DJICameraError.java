/*
 * Adds camera error constants to DJIError. Their codes -1001 to -1004 are also used by other
 * DJIError subclasses, so tell errors apart by identity against the constants, not by code alone.
 */
package dji.common.error;

/**
 * Errors of the camera.
 */
public class DJICameraError extends DJIError {

    public static final DJICameraError PARAMETERS_GET_FAILED = new DJICameraError("Failed to get the camera parameters", -1001);
    public static final DJICameraError INVALID_PARAMETERS = new DJICameraError("The camera parameters are invalid", -1002);
    public static final DJICameraError SD_CARD_NOT_INSERTED = new DJICameraError("No SD card is inserted", -1003);
    public static final DJICameraError SD_CARD_FULL = new DJICameraError("The SD card is full", -1004);

    public DJICameraError(String description, int errorCode) {
        super(description, errorCode);
    }
}
