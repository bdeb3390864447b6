/*
 * Serves only as a holder for MODE, which maps camera mode codes to constants.
 */
package dji.midware.data.model.P3;

/**
 * The camera work modes by their codes.
 */
public class DataCameraGetMode {

    public enum MODE {
        TAKEPHOTO(0), RECORD(1), PLAYBACK(2), TRANSCODE(3), DOWNLOAD(4), BROADCAST(5), NEW_PLAYBACK(6), NEW_DOWNLOAD(7), NEW_BROADCAST(8), OTHER(100);

        private final int data;

        MODE(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        /**
         * Searches all constants; codes not in the table, e.g. 9, map to OTHER, as does 100, which
         * is OTHER's own code.
         */
        public static MODE find(int value) {
            for (MODE item : values()) {
                if (item.data == value) {
                    return item;
                }
            }
            return OTHER;
        }
    }
}
