/*
 * Declares no constants; the public constructor creates remote controller errors with any code.
 */
package dji.common.error;

/**
 * Errors of the remote controller; the common ones are inherited from DJIError.
 */
public class DJIRemoteControllerError extends DJIError {

    public DJIRemoteControllerError(String description, int errorCode) {
        super(description, errorCode);
    }
}
