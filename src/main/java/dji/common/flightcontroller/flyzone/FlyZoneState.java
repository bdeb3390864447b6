/*
 * Maps the aircraft's fly-zone status codes 0 to 4 to states, and find() falls back to UNKNOWN for
 * any other code. Callback hands each new state to a listener.
 */
package dji.common.flightcontroller.flyzone;

/**
 * Where the aircraft is with respect to the fly zones, as the aircraft reports it.
 */
public enum FlyZoneState {
    CLEAR(0),
    IN_WARNING_ZONE(1),
    NEAR_RESTRICTED_ZONE(2),
    IN_RESTRICTED_ZONE(3),
    IN_WARNING_ZONE_WITH_HEIGHT_LIMITATION(4),
    UNKNOWN(255);

    private final int value;

    FlyZoneState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static FlyZoneState find(int value) {
        for (FlyZoneState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }

    public interface Callback {
        void onUpdate(FlyZoneState state);
    }
}
