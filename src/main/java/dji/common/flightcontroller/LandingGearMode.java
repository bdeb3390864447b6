/*
 * Maps landing gear deform-mode codes 0 to 2 to constants. find() scans values() for a matching
 * value() and returns UNKNOWN for any other code, so callers never get null.
 */
package dji.common.flightcontroller;

/**
 * The mode of the movable landing gear; the codes follow the deform mode pushed.
 */
public enum LandingGearMode {
    TRANSPORT(0),
    AUTO(1),
    NORMAL(2),
    UNKNOWN(255);

    private final int value;

    LandingGearMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static LandingGearMode find(int value) {
        for (LandingGearMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
