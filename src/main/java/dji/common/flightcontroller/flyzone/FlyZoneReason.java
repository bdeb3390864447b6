/*
 * Maps reason codes 0 to 5 to constants. find() returns the constant whose value() equals the
 * code, and UNKNOWN otherwise, so an unmatched code never yields null.
 */
package dji.common.flightcontroller.flyzone;

/**
 * Why a fly zone exists.
 */
public enum FlyZoneReason {
    AIRPORT(0),
    MILITARY(1),
    SPECIAL(2),
    PRISON(3),
    POWER_PLANT(4),
    TEMPORARY_FLIGHT_RESTRICTION(5),
    UNKNOWN(255);

    private final int value;

    FlyZoneReason(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static FlyZoneReason find(int value) {
        for (FlyZoneReason item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
