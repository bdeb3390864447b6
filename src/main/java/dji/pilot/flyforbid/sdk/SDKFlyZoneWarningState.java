/*
 * Each state carries a fixed number. find turns a number received from the aircraft back into its
 * state.
 */
package dji.pilot.flyforbid.sdk;

/**
 * The fly-zone warning state that the aircraft reports, posted on the EventBus when it changes.
 * The values are those of FlyZoneState.
 */
public enum SDKFlyZoneWarningState {
    CLEAR(0),
    IN_WARNING_ZONE(1),
    NEAR_RESTRICTED_ZONE(2),
    IN_RESTRICTED_ZONE(3),
    IN_WARNING_ZONE_WITH_HEIGHT_LIMITATION(4),
    UNKNOWN(255);

    private final int value;

    SDKFlyZoneWarningState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Scans every value in turn. Any number without a match, such as 7, gives UNKNOWN, the same
     * result as 255.
     */
    public static SDKFlyZoneWarningState find(int value) {
        for (SDKFlyZoneWarningState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
