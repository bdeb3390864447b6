/*
 * Maps outline codes 0 to 2 to constants, with value() giving a code back. find() returns UNKNOWN
 * for any other code, so callers need no null check.
 */
package dji.common.flightcontroller.flyzone;

/**
 * The outline of a fly zone.
 */
public enum FlyZoneShape {
    CIRCLE(0),
    POLYGON(1),
    MULTI_POLYGON(2),
    UNKNOWN(255);

    private final int value;

    FlyZoneShape(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static FlyZoneShape find(int value) {
        for (FlyZoneShape item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
