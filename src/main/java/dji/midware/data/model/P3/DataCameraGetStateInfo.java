/*
 * Two code tables, SD card state and photo state. Each is an enum with value() for its raw code
 * and a find that maps a code back, ending at a catch-all constant when nothing matches.
 */
package dji.midware.data.model.P3;

/**
 * The camera state codes that the state push carries.
 */
public class DataCameraGetStateInfo {

    /**
     * Codes 7 and 9 belong to no constant, so find(7) or find(9) returns Unknow, the same as
     * find(255).
     */
    public enum SDCardState {
        Normal(0), None(1), Invalid(2), WriteProtection(3), Unformat(4), Formating(5), Illegal(6), Full(8), Initialzing(10), Unknow(255);

        private final int data;

        SDCardState(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        public static SDCardState find(int value) {
            for (SDCardState item : values()) {
                if (item.data == value) {
                    return item;
                }
            }
            return Unknow;
        }
    }

    /**
     * PhotoState codes 0 to 3 are dense, so find(4) already gives OTHER.
     */
    public enum PhotoState {
        NO(0), Single(1), Multiple(2), RawBurst(3), OTHER(255);

        private final int data;

        PhotoState(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        public static PhotoState find(int value) {
            for (PhotoState item : values()) {
                if (item.data == value) {
                    return item;
                }
            }
            return OTHER;
        }
    }
}
