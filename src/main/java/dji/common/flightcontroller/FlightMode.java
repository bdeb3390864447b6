/*
 * Maps the integer flight-state codes the aircraft pushes to named constants and back: value()
 * gives a constant's code, and find() looks up the constant for a code.
 */
package dji.common.flightcontroller;

/**
 * The flight mode, by the code of the flight state the aircraft pushes.
 */
public enum FlightMode {
    MANUAL(0),
    ATTI(1),
    ATTI_COURSE_LOCK(2),
    ATTI_HOVER(3),
    HOVER(4),
    GPS_BLAKE(5),
    GPS_ATTI(6),
    GPS_COURSE_LOCK(7),
    GPS_HOME_LOCK(8),
    GPS_HOT_POINT(9),
    ASSISTED_TAKEOFF(10),
    AUTO_TAKEOFF(11),
    AUTO_LANDING(12),
    ATTI_LANDING(13),
    GPS_WAYPOINT(14),
    GO_HOME(15),
    CLICK_GO(16),
    JOYSTICK(17),
    ATTI_LIMITED(23),
    GPS_FOLLOW_ME(25),
    ACTIVE_TRACK(26),
    TAP_FLY(27),
    GPS_SPORT(31),
    GPS_NOVICE(32),
    CONFIRM_LANDING(34),
    TERRAIN_FOLLOW(35),
    TRIPOD(38),
    TRACK_SPOTLIGHT(39),
    MOTORS_JUST_STARTED(41),
    UNKNOWN(255);

    private final int value;

    FlightMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Scans all constants in order. A code with no constant, such as 18 to 22, 24 or any negative
     * number, falls back to UNKNOWN, and find(255) also returns UNKNOWN because that is its own
     * code.
     */
    public static FlightMode find(int value) {
        for (FlightMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
