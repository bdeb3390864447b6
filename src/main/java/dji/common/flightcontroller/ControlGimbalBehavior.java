/*
 * Maps each gimbal choice to an integer code, converted by value() and find().
 */
package dji.common.flightcontroller;

/**
 * Which gimbals the remote controller moves.
 */
public enum ControlGimbalBehavior {
    BOTH_MOVE(0),
    ONLY_LEFT_MOVE(1),
    ONLY_RIGHT_MOVE(2),
    UNKNOWN(255);

    private final int value;

    ControlGimbalBehavior(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched codes, such as 3, fall back to UNKNOWN instead of failing.
     */
    public static ControlGimbalBehavior find(int value) {
        for (ControlGimbalBehavior item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
