/*
 * The private constructor makes DEVICE_NOT_FOUND the only instance, so an identity check against
 * it is enough.
 */
package dji.common.error;

/**
 * Errors of the SDK itself.
 */
public class DJISDKError extends DJIError {

    public static final DJISDKError DEVICE_NOT_FOUND = new DJISDKError("The device is not found", -1001);

    private DJISDKError(String description, int errorCode) {
        super(description, errorCode);
    }
}
