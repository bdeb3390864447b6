/*
 * Maps the SSD's operation states to the camera's codes 0 to 6. find scans every constant and
 * gives UNKNOWN (255) for anything else, so it never returns null.
 */
package dji.common.camera;

public enum SSDOperationState {
    NOT_FOUND(0), IDLE(1), SAVING(2), FORMATTING(3), INITIALIZING(4), ERROR(5), FULL(6), UNKNOWN(255);

    private final int value;

    SSDOperationState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static SSDOperationState find(int value) {
        for (SSDOperationState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
