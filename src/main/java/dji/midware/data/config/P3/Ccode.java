/*
 * Pairs each answer code with its number. find maps a number back, and any number not listed gives
 * UNKNOWN.
 */
package dji.midware.data.config.P3;

/**
 * The result codes of the product's answers.
 */
public enum Ccode {
    OK(0),
    TIMEOUT(1),
    NOT_SUPPORT(2),
    PARAM_INVALID(3),
    EXECUTION_FAILED(4),
    BUSY(5),
    UNKNOWN(255);

    private final int value;

    Ccode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Example: find(3) gives PARAM_INVALID, and find(7) gives UNKNOWN.
     */
    public static Ccode find(int value) {
        for (Ccode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return UNKNOWN;
    }
}
