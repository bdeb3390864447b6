/*
 * A push singleton over lens and focus values whose getters read the selected sender through
 * DataBase.get. The focus modes are read back as enum constants, so a push must store
 * ShotFocusMode and FuselageFocusMode values rather than raw codes. The two nested enums turn
 * codes into those constants. Each has an OTHER constant at 255, which is also the default before
 * any push.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The camera's lens and focus push, per camera.
 */
public class DataCameraGetPushShotInfo extends DataBase {

    private static final DataCameraGetPushShotInfo INSTANCE = new DataCameraGetPushShotInfo();

    public static DataCameraGetPushShotInfo getInstance() {
        return INSTANCE;
    }

    public boolean isShotConnected() {
        return get("shotConnected", false);
    }

    public ShotFocusMode getShotFocusMode() {
        return get("shotFocusMode", ShotFocusMode.OTHER);
    }

    public FuselageFocusMode getFuselageFocusMode() {
        return get("fuselageFocusMode", FuselageFocusMode.OTHER);
    }

    public int getFocusStatus() {
        return get("focusStatus", 0);
    }

    public int getMFFocusStatus() {
        return get("mfFocusStatus", 0);
    }

    public boolean isDigitalFocusAEnable() {
        return get("digitalFocusAEnable", false);
    }

    public boolean isDigitalFocusMEnable() {
        return get("digitalFocusMEnable", false);
    }

    public enum ShotFocusMode {
        Manual(0), Auto(1), OTHER(255);

        private final int data;

        ShotFocusMode(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        /**
         * Linear search; code 2 is no ShotFocusMode and gives OTHER, while
         * FuselageFocusMode.find(2) gives ContinuousAuto.
         */
        public static ShotFocusMode find(int value) {
            for (ShotFocusMode item : values()) {
                if (item.data == value) {
                    return item;
                }
            }
            return OTHER;
        }
    }

    public enum FuselageFocusMode {
        Manual(0), OneAuto(1), ContinuousAuto(2), OTHER(255);

        private final int data;

        FuselageFocusMode(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        /**
         * Any code other than 0, 1, 2 or 255 gives OTHER.
         */
        public static FuselageFocusMode find(int value) {
            for (FuselageFocusMode item : values()) {
                if (item.data == value) {
                    return item;
                }
            }
            return OTHER;
        }
    }
}
