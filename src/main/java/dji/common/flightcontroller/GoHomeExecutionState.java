/*
 * Maps the aircraft's go-home status codes to steps. Only 0, 1, 4, 7 and 8 have constants, so
 * find() turns any other code, such as 2 or 5, into UNKNOWN.
 */
package dji.common.flightcontroller;

/**
 * The step of going home; the codes follow the go-home status the aircraft pushes.
 */
public enum GoHomeExecutionState {
    NOT_EXECUTING(0),
    GO_UP_TO_HEIGHT(1),
    AUTO_FLY_TO_HOME_POINT(4),
    GO_DOWN_TO_GROUND(7),
    COMPLETED(8),
    UNKNOWN(255);

    private final int value;

    GoHomeExecutionState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static GoHomeExecutionState find(int value) {
        for (GoHomeExecutionState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
