/*
 * Maps warning codes 0 to 4 to levels numbered like their codes. find() matches by value() and
 * returns UNKNOWN for any other code, such as 5.
 */
package dji.common.flightcontroller.adsb;

/**
 * How close an airplane seen through AirSense is to a threat.
 */
public enum AirSenseWarningLevel {
    LEVEL_0(0),
    LEVEL_1(1),
    LEVEL_2(2),
    LEVEL_3(3),
    LEVEL_4(4),
    UNKNOWN(255);

    private final int value;

    AirSenseWarningLevel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static AirSenseWarningLevel find(int value) {
        for (AirSenseWarningLevel item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
