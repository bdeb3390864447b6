/*
 * One code table of gimbal modes, with value() for the raw code and find to map a code back.
 */
package dji.midware.data.model.P3;

/**
 * The gimbal's control: the movement modes of its firmware.
 */
public class DataGimbalControl {

    public enum MODE {
        YawNoFollow(0),
        FPV(1),
        YawFollow(2),
        /**
         * OTHER is code 100 here, not 255; find(255) matches nothing and still returns OTHER.
         */
        OTHER(100);

        private final int value;

        MODE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static MODE find(int value) {
            for (MODE mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return OTHER;
        }
    }
}
