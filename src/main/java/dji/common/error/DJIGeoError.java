/*
 * Holds the fly-zone and license error constants, with codes -1001 to -1017.
 * DJIError.getDJIError(DJIFlyForbidError) maps fly-forbid results onto most of them, but that
 * mapping never returns NO_DATA_IN_DATABASE, INVALID_SIMULATED_LOCATION,
 * COULD_NOT_ENABLE_OR_DISABLE_GEO_SYSTEM_WHILE_AIRCRAFT_IS_IN_THE_SKY or
 * COULD_NOT_FIND_UNLOCKED_RECORD_IN_THE_SERVER.
 */
package dji.common.error;

/**
 * The errors of the fly zones and the GEO system; the shared ones (COMMON_UNSUPPORTED, ...) come
 * from {@link DJIError}.
 */
public class DJIGeoError extends DJIError {

    public static final DJIGeoError NO_DATA_IN_DATABASE = new DJIGeoError("No data in the fly-zone database", -1001);
    public static final DJIGeoError INVALID_SIMULATED_LOCATION = new DJIGeoError("The simulated location is too far from the areas where fly zones can be simulated", -1002);
    public static final DJIGeoError COULD_NOT_ENABLE_OR_DISABLE_GEO_SYSTEM_WHILE_AIRCRAFT_IS_IN_THE_SKY = new DJIGeoError("The GEO system cannot be enabled or disabled while the aircraft is flying", -1003);
    /**
     * Returned for both TOKEN_ERROR and NOT_LOGIN, so the receiver sees the two causes as one.
     */
    public static final DJIGeoError ACCOUNT_NOT_LOGGED_IN_OR_NOT_AUTHORIZED = new DJIGeoError("The account is not logged in or not authorized", -1004);
    public static final DJIGeoError COULD_NOT_FIND_UNLOCKED_RECORD_IN_THE_SERVER = new DJIGeoError("Could not get the unlock records from the server", -1005);
    /**
     * Returned for WHITE_LIST_NEED_TO_CONNECT_NEWTORK as well as for NETWORK_ERROR.
     */
    public static final DJIGeoError NETWORK_ERROR = new DJIGeoError("The network could not be reached", -1006);
    public static final DJIGeoError DATABASE_IS_NOT_READY = new DJIGeoError("The fly-zone database is not ready", -1007);
    public static final DJIGeoError SERIAL_NUMBER_ERROR = new DJIGeoError("The flight controller's serial number is missing or wrong", -1008);
    public static final DJIGeoError NO_LICENSE = new DJIGeoError("The account has no license for this aircraft", -1009);
    public static final DJIGeoError NO_UNLOCK_AREA_IN_WHITE_LIST = new DJIGeoError("No unlock area in the license list", -1010);
    public static final DJIGeoError LICENSE_NOT_FETCHED = new DJIGeoError("The licenses have not been loaded", -1011);
    public static final DJIGeoError LICENSE_INDEX_ILLEGAL = new DJIGeoError("No license with this index on the aircraft", -1012);
    /**
     * Returned for four fly-forbid values: WHITE_LIST_OPERATE_CODE_ERROR,
     * WHITE_LIST_REQ_ID_NOT_MATCH, WHITE_LIST_FILE_SIZE_ERROR and WHITE_LIST_INCORRECT_CRC.
     */
    public static final DJIGeoError LICENSE_OPERATION_FAILED = new DJIGeoError("The aircraft refused the license operation", -1013);
    public static final DJIGeoError LICENSE_NOT_SUPPORTED = new DJIGeoError("The aircraft does not support this license", -1014);
    public static final DJIGeoError LICENSE_INVALID = new DJIGeoError("The license is invalid", -1015);
    public static final DJIGeoError LICENSE_SERIAL_NUMBER_MISMATCH = new DJIGeoError("The license is for another aircraft", -1016);
    public static final DJIGeoError FIRMWARE_VERSION_NOT_MATCH = new DJIGeoError("The flight controller's firmware does not match the license", -1017);

    /**
     * Public, so more GEO errors can be created, but such an object is never identical to these
     * constants, even with the same code.
     */
    public DJIGeoError(String description, int errorCode) {
        super(description, errorCode);
    }
}
