/*
 * Maps mode-switch position codes 0 to 4 to the constants P, A, S, F and T, in that order. find()
 * matches by value() and returns UNKNOWN for any other code.
 */
package dji.common.flightcontroller;

/**
 * The flight mode a position of the remote controller's mode switch selects.
 */
public enum RemoteControllerFlightMode {
    P(0),
    A(1),
    S(2),
    F(3),
    T(4),
    UNKNOWN(255);

    private final int value;

    RemoteControllerFlightMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static RemoteControllerFlightMode find(int value) {
        for (RemoteControllerFlightMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
