/*
 * Maps each licence kind to the integer code it carries; find scans values() for a match, so
 * find(1) gives CIRCLE_UNLOCK_AREA and any code outside the table, such as 7, gives UNKNOWN.
 */
package dji.internal.logics.whitelist.licenses;

/**
 * What a licence unlocks: a zone of the database (by its area id), or a circle of its own.
 */
public enum LicenseType {
    AREA_UNLOCK(0),
    CIRCLE_UNLOCK_AREA(1),
    UNKNOWN(255);

    private final int value;

    LicenseType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static LicenseType find(int value) {
        for (LicenseType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
