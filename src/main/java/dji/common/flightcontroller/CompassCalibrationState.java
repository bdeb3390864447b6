/*
 * Gives each calibration step an integer code, 0 to 4 plus 255 for UNKNOWN, converted in both
 * directions by value() and find().
 */
package dji.common.flightcontroller;

/**
 * The step of a compass calibration.
 */
public enum CompassCalibrationState {
    HORIZONTAL(0),
    VERTICAL(1),
    SUCCESSFUL(2),
    FAILED(3),
    NOT_CALIBRATING(4),
    UNKNOWN(255);

    private final int value;

    CompassCalibrationState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Linear scan; an unmatched code such as 5 returns UNKNOWN, so it cannot be told apart from a
     * real 255.
     */
    public static CompassCalibrationState find(int value) {
        for (CompassCalibrationState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
