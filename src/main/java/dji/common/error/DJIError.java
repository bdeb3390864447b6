package dji.common.error;

/**
 * An error reported to a callback: a description and a code. The shared constants are compared by
 * identity.
 */
public class DJIError {

    public static final DJIError COMMON_UNDEFINED = new DJIError("Undefined error", -1);
    public static final DJIError COMMON_TIMEOUT = new DJIError("Execution of this process has timed out", -2);
    public static final DJIError COMMON_PARAM_INVALID = new DJIError("Param is invalid", -3);
    public static final DJIError COMMON_PARAM_ILLEGAL = new DJIError("Param is illegal", -4);
    public static final DJIError COMMON_UNSUPPORTED = new DJIError("Not supported", -5);
    public static final DJIError COMMON_EXECUTION_FAILED = new DJIError("Execution failed", -6);
    public static final DJIError COMMON_SYSTEM_BUSY = new DJIError("System is busy", -7);
    public static final DJIError COMMON_DISCONNECTED = new DJIError("Disconnected", -8);

    private final String description;
    private final int errorCode;

    public DJIError(String description) {
        this(description, -1);
    }

    public DJIError(String description, int errorCode) {
        this.description = description;
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return description;
    }
}
