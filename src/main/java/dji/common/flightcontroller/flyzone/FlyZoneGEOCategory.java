/*
 * Maps category codes 0 to 3 to constants. find() matches by value() rather than by ordinal, so
 * reordering the constants keeps their codes intact, and any unmatched code yields UNKNOWN.
 */
package dji.common.flightcontroller.flyzone;

/**
 * The category of a fly zone, from a warning to a restriction.
 */
public enum FlyZoneGEOCategory {
    WARNING(0),
    AUTHORIZATION(1),
    RESTRICTED(2),
    ENHANCED_WARNING(3),
    UNKNOWN(255);

    private final int value;

    FlyZoneGEOCategory(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static FlyZoneGEOCategory find(int value) {
        for (FlyZoneGEOCategory item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
