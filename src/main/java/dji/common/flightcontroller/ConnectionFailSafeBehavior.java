/*
 * Gives each fail-safe behaviour its integer code; value() and find() convert in each direction.
 */
package dji.common.flightcontroller;

/**
 * What the aircraft does when it loses the remote controller.
 */
public enum ConnectionFailSafeBehavior {
    HOVER(0),
    LANDING(1),
    GO_HOME(2),
    UNKNOWN(255);

    private final int value;

    ConnectionFailSafeBehavior(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Returns the first constant whose code matches, otherwise UNKNOWN; for example, find(3) gives
     * UNKNOWN.
     */
    public static ConnectionFailSafeBehavior find(int value) {
        for (ConnectionFailSafeBehavior item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
