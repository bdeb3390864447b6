/*
 * Each role carries the number it is coded as, and find maps a number back to its role.
 */
package dji.common.remotecontroller;

/**
 * The role of a remote controller: on its own, or master or slave of a pair.
 */
public enum RCMode {
    NORMAL(0), MASTER(1), SLAVE(2), UNKNOWN(255);

    private final int value;

    RCMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Scans values() in order: find(2) gives SLAVE, and a number with no match, such as 7, gives
     * UNKNOWN, as 255 does.
     */
    public static RCMode find(int value) {
        for (RCMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return UNKNOWN;
    }
}
