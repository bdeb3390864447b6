/*
 * Maps database-state codes 0 to 2 to constants. value() gives a code back, and find() scans
 * values(), returning UNKNOWN rather than null when no constant matches.
 */
package dji.common.flightcontroller.flyzone;

/**
 * How the aircraft's fly-zone database compares with the newest one.
 */
public enum FlyZoneDatabaseState {
    INITIALIZING(0),
    OUT_OF_DATE(1),
    UP_TO_DATE(2),
    UNKNOWN(255);

    private final int value;

    FlyZoneDatabaseState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static FlyZoneDatabaseState find(int value) {
        for (FlyZoneDatabaseState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
