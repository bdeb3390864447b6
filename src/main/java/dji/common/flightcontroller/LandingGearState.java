/*
 * Maps landing gear deform-status codes to positions. The codes start at 1, so find(0) returns
 * UNKNOWN like any other code outside 1 to 5, and value() gives a constant's code back.
 */
package dji.common.flightcontroller;

/**
 * The position of the movable landing gear; the codes follow the deform status pushed.
 */
public enum LandingGearState {
    RETRACTED(1),
    RETRACTING(2),
    DEPLOYED(3),
    DEPLOYING(4),
    STOPPED(5),
    UNKNOWN(255);

    private final int value;

    LandingGearState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static LandingGearState find(int value) {
        for (LandingGearState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
