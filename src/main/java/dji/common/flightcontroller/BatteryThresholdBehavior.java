/*
 * Gives each battery behaviour an integer code; value() turns a constant into its code and find()
 * turns a code back into a constant.
 */
package dji.common.flightcontroller;

/**
 * What the aircraft does about its battery level.
 */
public enum BatteryThresholdBehavior {
    FLY_NORMALLY(0),
    GO_HOME(1),
    LAND_IMMEDIATELY(2),
    UNKNOWN(255);

    private final int value;

    BatteryThresholdBehavior(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Scans all constants in order; a code with no match, such as 7, returns UNKNOWN, as does 255.
     */
    public static BatteryThresholdBehavior find(int value) {
        for (BatteryThresholdBehavior item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
