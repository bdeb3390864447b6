/*
 * Maps the camera's capacity codes to sizes; find scans the constants in turn and returns UNKNOWN
 * (code 255) for any code not listed, such as 3.
 */
package dji.common.camera;

public enum SSDCapacity {
    SIZE_256GB(0), SIZE_512GB(1), SIZE_1TB(2), UNKNOWN(255);

    private final int value;

    SSDCapacity(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static SSDCapacity find(int value) {
        for (SSDCapacity item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
