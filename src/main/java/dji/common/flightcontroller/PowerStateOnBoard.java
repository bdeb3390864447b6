/*
 * Maps onboard power codes 0 and 1 to OFF and ON. find() returns UNKNOWN for any other code, for
 * example 2, instead of null.
 */
package dji.common.flightcontroller;

/**
 * The power supply of the onboard device.
 */
public enum PowerStateOnBoard {
    OFF(0),
    ON(1),
    UNKNOWN(255);

    private final int value;

    PowerStateOnBoard(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static PowerStateOnBoard find(int value) {
        for (PowerStateOnBoard item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
