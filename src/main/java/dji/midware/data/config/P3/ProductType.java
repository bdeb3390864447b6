/*
 * Maps product numbers to types and back by a linear search over the values.
 */
package dji.midware.data.config.P3;

/**
 * The connected product's type as the midware names it: litchiC is the Wi-Fi Phantom 3 (platform
 * P3c); the other products are Others.
 */
public enum ProductType {
    None(0),
    litchiC(1),
    Others(2),
    Unknown(255);

    private final int value;

    ProductType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Example: find(1) gives litchiC; find(9), like find(255), gives Unknown.
     */
    public static ProductType find(int value) {
        for (ProductType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Unknown;
    }
}
