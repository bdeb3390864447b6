/*
 * Maps the aircraft's integer mission result onto error constants with positive codes 1 to 8,
 * unlike the negative codes of the other DJIError subclasses. The constructor is private, so only
 * this class creates instances.
 */
package dji.common.error;

/**
 * Errors of the missions; the aircraft answers a mission command with one of their codes.
 */
public class DJIMissionError extends DJIError {

    public static final DJIMissionError AIRCRAFT_NOT_IN_THE_AIR = new DJIMissionError("The aircraft is not in the air", 1);
    public static final DJIMissionError NO_MISSION_RUNNING = new DJIMissionError("No mission is running", 2);
    public static final DJIMissionError MISSION_NOT_STARTED = new DJIMissionError("The mission has not started", 3);
    public static final DJIMissionError MISSION_CONFLICT = new DJIMissionError("The aircraft is executing another mission or flight task", 4);
    public static final DJIMissionError NAVIGATION_MODE_DISABLED = new DJIMissionError("Navigation mode is disabled", 5);
    public static final DJIMissionError MISSION_PARAMETERS_INVALID = new DJIMissionError("The mission's parameters are invalid", 6);
    public static final DJIMissionError MISSION_ALREADY_PAUSED = new DJIMissionError("The mission is already paused", 7);
    public static final DJIMissionError MISSION_NOT_PAUSED = new DJIMissionError("The mission is not paused", 8);

    /**
     * Lookup table for getDJIErrorByCode; a new constant must be added here as well, or its code
     * would produce a fresh object that fails an identity check against the constant.
     */
    private static final DJIMissionError[] ALL = {AIRCRAFT_NOT_IN_THE_AIR, NO_MISSION_RUNNING, MISSION_NOT_STARTED,
            MISSION_CONFLICT, NAVIGATION_MODE_DISABLED, MISSION_PARAMETERS_INVALID, MISSION_ALREADY_PAUSED, MISSION_NOT_PAUSED};

    private DJIMissionError(String description, int errorCode) {
        super(description, errorCode);
    }

    /**
     * The error of a mission result code: null for 0, an error for every other code.
     */
    public static DJIMissionError getDJIErrorByCode(int code) {
        if (code == 0) {
            return null;
        }
        for (DJIMissionError error : ALL) {
            if (error.getErrorCode() == code) {
                return error;
            }
        }
        // An unlisted code, for example 42, yields a new object described as "Mission error 42" on
        // every call, so two results for the same code are never ==.
        return new DJIMissionError("Mission error " + code, code);
    }
}
