/*
 * Adds flight controller error constants to DJIError; the code -1001 is also used by other
 * subclasses, so compare by identity.
 */
package dji.common.error;

/**
 * Errors of the flight controller.
 */
public class DJIFlightControllerError extends DJIError {

    public static final DJIFlightControllerError INVALID_PARAMETER = new DJIFlightControllerError("The parameter is invalid", -1001);

    public DJIFlightControllerError(String description, int errorCode) {
        super(description, errorCode);
    }
}
