/*
 * Maps smart return-to-home codes to states, either from a raw code through find() or straight
 * from a smart battery push. For a push, it reads the push's go-home status and runs it through
 * the same lookup.
 */
package dji.common.flightcontroller;

import dji.midware.data.model.P3.DataFlycGetPushSmartBattery;

/**
 * The state of the smart return-to-home that the battery level asks for.
 */
public enum SmartRTHState {
    IDLE(0),
    COUNTING_DOWN(1),
    EXECUTED(2),
    CANCELLED(3),
    UNKNOWN(255);

    private final int value;

    SmartRTHState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static SmartRTHState find(int value) {
        for (SmartRTHState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }

    /**
     * The state that a smart battery push reports.
     */
    public static SmartRTHState getSmartRTHStateFromBattery(DataFlycGetPushSmartBattery battery) {
        // An unmatched status yields UNKNOWN, and a null push throws NullPointerException.
        return find(battery.getGoHomeStatus());
    }
}
