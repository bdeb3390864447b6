/*
 * One code table, the exposure modes P, S, A and M as codes 1 to 4, with find to map a code back.
 */
package dji.midware.data.model.P3;

/**
 * The exposure modes by their codes.
 */
public class DataCameraSetExposureMode {

    public enum ExposureMode {
        P(1), S(2), A(3), M(4), OTHER(255);

        private final int data;

        ExposureMode(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        /**
         * find(0) matches nothing and returns OTHER, like any code outside 1 to 4.
         */
        public static ExposureMode find(int value) {
            for (ExposureMode item : values()) {
                if (item.data == value) {
                    return item;
                }
            }
            return OTHER;
        }
    }
}
