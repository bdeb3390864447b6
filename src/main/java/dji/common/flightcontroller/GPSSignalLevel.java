/*
 * Maps signal-level codes 0 to 5 to LEVEL constants numbered like their codes. find() matches by
 * value() and falls back to NONE, not UNKNOWN, for any other code.
 */
package dji.common.flightcontroller;

/**
 * The strength of the GPS signal.
 */
public enum GPSSignalLevel {
    LEVEL_0(0),
    LEVEL_1(1),
    LEVEL_2(2),
    LEVEL_3(3),
    LEVEL_4(4),
    LEVEL_5(5),
    NONE(255);

    private final int value;

    GPSSignalLevel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * A code of 6, for instance, returns NONE.
     */
    public static GPSSignalLevel find(int value) {
        for (GPSSignalLevel item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return NONE;
    }
}
