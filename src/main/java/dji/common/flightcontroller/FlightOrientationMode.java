/*
 * Maps stick-orientation codes 0 to 2 to constants. find() returns the constant whose value()
 * matches the code, and UNKNOWN for any other code.
 */
package dji.common.flightcontroller;

/**
 * How the sticks are oriented.
 */
public enum FlightOrientationMode {
    AIRCRAFT_HEADING(0),
    COURSE_LOCK(1),
    HOME_LOCK(2),
    UNKNOWN(255);

    private final int value;

    FlightOrientationMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Any code from 3 to 254 also yields UNKNOWN.
     */
    public static FlightOrientationMode find(int value) {
        for (FlightOrientationMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
