/*
 * Maps the two control modes to codes 0 and 1, plus 255 for UNKNOWN, with value() and find()
 * converting between them.
 */
package dji.common.flightcontroller;

/**
 * How the flight controller takes the sticks.
 */
public enum ControlMode {
    MANUAL(0),
    SMART(1),
    UNKNOWN(255);

    private final int value;

    ControlMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Any code other than 0 or 1 returns UNKNOWN.
     */
    public static ControlMode find(int value) {
        for (ControlMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
