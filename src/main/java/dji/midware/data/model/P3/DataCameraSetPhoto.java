/*
 * One code table of photo types, with value() for the raw code and find to map it back.
 */
package dji.midware.data.model.P3;

/**
 * The photo types by their codes.
 */
public class DataCameraSetPhoto {

    public enum TYPE {
        /**
         * Code 3 is not used: find(3) returns OTHER, while find(4) gives BURST.
         */
        SINGLE(1), HDR(2), BURST(4), AEB(5), TIME(6), APP_FULLVIEW(7), RAW_BURST(8), OTHER(255);

        private final int data;

        TYPE(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        public static TYPE find(int value) {
            for (TYPE item : values()) {
                if (item.data == value) {
                    return item;
                }
            }
            return OTHER;
        }
    }
}
