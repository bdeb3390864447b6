/*
 * Declares no constants; its public constructor creates gimbal errors with any description and
 * code.
 */
package dji.common.error;

/**
 * The errors of the gimbal; the shared ones (COMMON_UNSUPPORTED, ...) come from {@link DJIError}.
 */
public class DJIGimbalError extends DJIError {

    public DJIGimbalError(String description, int errorCode) {
        super(description, errorCode);
    }
}
