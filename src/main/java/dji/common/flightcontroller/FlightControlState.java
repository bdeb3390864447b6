/*
 * Gives each flight control state an integer code. The codes run from 0 to 18, skip 19 and 20,
 * continue with 21 and 22, and end with 255 for UNKNOWN.
 */
package dji.common.flightcontroller;

/**
 * The flight control state named in the flight-mode string; the codes are those FlightControllerBase computes.
 */
public enum FlightControlState {
    MANUAL(0),
    ATTI(1),
    LANDING(2),
    TAKEOFF(3),
    GO_HOME(4),
    JOYSTICK(5),
    WAYPOINT(6),
    CLICK_GO(7),
    P_ATTI(8),
    P_OPTI(9),
    P_GPS(10),
    F_ATTI(11),
    F_OPTI(12),
    F_GPS(13),
    TRACKING(14),
    POINTING(15),
    SPORT(16),
    NOVICE(17),
    TERRAIN_TRACKING(18),
    TRIPOD(21),
    TRACK_HEADLOCK(22),
    UNKNOWN(255);

    private final int value;

    FlightControlState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Scans every constant for the code, so the gaps matter: find(19), find(20) and any code above
     * 22 all return UNKNOWN.
     */
    public static FlightControlState find(int value) {
        for (FlightControlState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
