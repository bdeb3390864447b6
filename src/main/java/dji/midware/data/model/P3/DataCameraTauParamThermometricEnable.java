/*
 * One code table for the temperature measurement type, which DataCameraGetPushTauParam reads per
 * camera.
 */
package dji.midware.data.model.P3;

/**
 * The thermal camera's temperature measurement types by their codes.
 */
public class DataCameraTauParamThermometricEnable {

    public enum ThermometricType {
        CLOSE(0), SPOT(1), AREA(2), OTHER(255);

        private final int data;

        ThermometricType(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        /**
         * A linear scan over the four constants; any code but 0, 1 or 2 ends at OTHER, including
         * 255 itself.
         */
        public static ThermometricType find(int value) {
            for (ThermometricType item : values()) {
                if (item.data == value) {
                    return item;
                }
            }
            return OTHER;
        }
    }
}
