/*
 * Maps IO port mode codes 0 to 3 to constants. value() gives the code back, and find() returns
 * UNKNOWN for any code without a constant.
 */
package dji.common.flightcontroller;

/**
 * The mode of an onboard IO port.
 */
public enum IOMode {
    PWM(0),
    GPIO_OUTPUT(1),
    GPIO_INPUT(2),
    ADC(3),
    UNKNOWN(255);

    private final int value;

    IOMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static IOMode find(int value) {
        for (IOMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
