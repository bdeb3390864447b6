/*
 * Defines the base error type: an immutable description and integer code, shared constants with
 * codes -1 to -8, and two translators that turn a product answer code (Ccode) or a fly-forbid
 * result (DJIFlyForbidError) into an error. Subclasses in this package add their own constants
 * through the public constructor. The translators only ever return an existing constant or null
 * and never build a new object, so their results can be compared with ==.
 */
package dji.common.error;

import dji.common.DJIFlyForbidError;
import dji.midware.data.config.P3.Ccode;

/**
 * An error reported to a callback: a description and a code. The shared constants are compared by
 * identity.
 */
public class DJIError {

    /**
     * Shared by every caller; because matching is by identity, a second object with the same text
     * and code will not match these.
     */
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

    /**
     * Defaults the code to -1, the same code as COMMON_UNDEFINED, although the object is not that
     * constant.
     */
    public DJIError(String description) {
        this(description, -1);
    }

    public DJIError(String description, int errorCode) {
        this.description = description;
        this.errorCode = errorCode;
    }

    /**
     * The error of a product's answer code; null for OK.
     */
    public static DJIError getDJIError(Ccode ccode) {
        // A missing answer code is reported as COMMON_UNDEFINED, an error, rather than as success.
        if (ccode == null) {
            return COMMON_UNDEFINED;
        }
        switch (ccode) {
            // The only Ccode that yields null; every other value, including any without a case,
            // ends at an error.
            case OK:
                return null;
            case TIMEOUT:
                return COMMON_TIMEOUT;
            case NOT_SUPPORT:
                return COMMON_UNSUPPORTED;
            case PARAM_INVALID:
                return COMMON_PARAM_INVALID;
            case BUSY:
                return COMMON_SYSTEM_BUSY;
            case EXECUTION_FAILED:
                return COMMON_EXECUTION_FAILED;
            // Any code without its own case collapses to COMMON_UNDEFINED with code -1, so the
            // product's specific reason is lost here.
            default:
                return COMMON_UNDEFINED;
        }
    }

    /**
     * The error of a fly-forbid answer; null for none.
     */
    public static DJIError getDJIError(DJIFlyForbidError error) {
        // Unlike the Ccode overload, a null input here gives null, the same result as no error.
        if (error == null) {
            return null;
        }
        switch (error) {
            case COMMON_EXECUTION_FAILED:
                return COMMON_EXECUTION_FAILED;
            // Several fly-forbid values share one result: both NETWORK_ERROR and
            // WHITE_LIST_NEED_TO_CONNECT_NEWTORK return DJIGeoError.NETWORK_ERROR, so the receiver
            // cannot tell which one occurred.
            case NETWORK_ERROR:
            case WHITE_LIST_NEED_TO_CONNECT_NEWTORK:
                return DJIGeoError.NETWORK_ERROR;
            case DATABASE_IS_NOT_READY:
                return DJIGeoError.DATABASE_IS_NOT_READY;
            case SERIAL_NUMBER_ERROR:
                return DJIGeoError.SERIAL_NUMBER_ERROR;
            case TOKEN_ERROR:
            case NOT_LOGIN:
                return DJIGeoError.ACCOUNT_NOT_LOGGED_IN_OR_NOT_AUTHORIZED;
            case NO_LICENSE:
                return DJIGeoError.NO_LICENSE;
            case NO_UNLOCK_AREA_IN_WHITE_LIST:
                return DJIGeoError.NO_UNLOCK_AREA_IN_WHITE_LIST;
            case COMMON_SYSTEM_BUSY:
                return COMMON_SYSTEM_BUSY;
            case COMMON_TIMEOUT:
                return COMMON_TIMEOUT;
            case COMMON_PARAM_ILLEGAL:
                return COMMON_PARAM_ILLEGAL;
            case COMMON_UNSUPPORTED:
                return COMMON_UNSUPPORTED;
            case COMMON_DISCONNECTED:
                return COMMON_DISCONNECTED;
            case WHITE_LIST_NO_FETCHED_LICENSE:
                return DJIGeoError.LICENSE_NOT_FETCHED;
            case WHITE_LIST_ILLEGAL_INDEX:
                return DJIGeoError.LICENSE_INDEX_ILLEGAL;
            // Four distinct white-list failures collapse to LICENSE_OPERATION_FAILED.
            case WHITE_LIST_OPERATE_CODE_ERROR:
            case WHITE_LIST_REQ_ID_NOT_MATCH:
            case WHITE_LIST_FILE_SIZE_ERROR:
            case WHITE_LIST_INCORRECT_CRC:
                return DJIGeoError.LICENSE_OPERATION_FAILED;
            case WHITE_LIST_LICENSE_NOT_SUPPORT:
                return DJIGeoError.LICENSE_NOT_SUPPORTED;
            case WHITE_LIST_LICENSE_IS_INVALID:
                return DJIGeoError.LICENSE_INVALID;
            case WHITE_LIST_FAIL_TO_CHECK_SN:
                return DJIGeoError.LICENSE_SERIAL_NUMBER_MISMATCH;
            case WHITE_LIST_FLYC_VERSION_NOT_MATCH:
                return DJIGeoError.FIRMWARE_VERSION_NOT_MATCH;
            // Values without a case, including any DJIFlyForbidError constant not named above,
            // return COMMON_UNDEFINED.
            default:
                return COMMON_UNDEFINED;
        }
    }

    public String getDescription() {
        return description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns only the description, so text built from toString loses the code.
     */
    @Override
    public String toString() {
        return description;
    }
}
