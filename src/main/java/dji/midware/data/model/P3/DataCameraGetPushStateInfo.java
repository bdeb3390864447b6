/*
 * Reads camera state through the inherited get of DataBase, from the one instance that getInstance
 * returns. Each getter passes a key and a fallback value. The overloads that take a senderId pass
 * the camera's id first, so each camera keeps its own type and mode. The enums here, and those in
 * DataCameraGetStateInfo, give the raw codes names, and each enum's find turns a code back into a
 * constant.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The camera's state push, per camera: mode, shooting and recording, SD card and health.
 */
public class DataCameraGetPushStateInfo extends DataBase {

    /**
     * The single instance, so every caller of getInstance reads through the same object and sees
     * the same inherited data.
     */
    private static final DataCameraGetPushStateInfo INSTANCE = new DataCameraGetPushStateInfo();

    public static DataCameraGetPushStateInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the sender's id as well as the key, so each camera keeps its own type, with OTHER as
     * the fallback.
     */
    public CameraType getCameraType(int senderId) {
        return get(senderId, "cameraType", CameraType.OTHER);
    }

    /**
     * Reads the mode key without a sender id; the overload below reads the same key for one
     * camera.
     */
    public DataCameraGetMode.MODE getMode() {
        return get("mode", DataCameraGetMode.MODE.OTHER);
    }

    public DataCameraGetMode.MODE getMode(int senderId) {
        return get(senderId, "mode", DataCameraGetMode.MODE.OTHER);
    }

    public int getVerstion() {
        return get("version", 0);
    }

    public DataCameraGetStateInfo.SDCardState getSDCardState() {
        return get("sdcardState", DataCameraGetStateInfo.SDCardState.None);
    }

    public boolean getSDCardInsertState() {
        return get("sdcardInserted", false);
    }

    public int getSDCardTotalSize() {
        return get("sdcardTotalSize", 0);
    }

    public int getSDCardFreeSize() {
        return get("sdcardFreeSize", 0);
    }

    public long getRemainedShots() {
        return get("remainedShots", 0L);
    }

    public int getRemainedTime() {
        return get("remainedTime", 0);
    }

    public boolean getIsTimePhotoing() {
        return get("isTimePhotoing", false);
    }

    public DataCameraGetStateInfo.PhotoState getPhotoState() {
        return get("photoState", DataCameraGetStateInfo.PhotoState.NO);
    }

    public RecordType getRecordState() {
        return get("recordState", RecordType.NO);
    }

    public int getVideoRecordTime() {
        return get("videoRecordTime", 0);
    }

    public boolean getIsStoring() {
        return get("isStoring", false);
    }

    public boolean getHotState() {
        return get("hotState", false);
    }

    public boolean getSensorState() {
        return get("sensorState", false);
    }

    /**
     * Camera models by the code the camera reports: codes run 0 to 14 with no gap, plus OTHER at
     * 255.
     */
    public enum CameraType {
        DJICameraTypeP3(0), DJICameraTypeP4(1), DJICameraTypeP4P(2), DJICameraTypeSpark(3), DJICameraTypeFoldingDrone(4), DJICameraTypeX3(5), DJICameraTypeX4S(6), DJICameraTypeFC550(7), DJICameraTypeFC550Raw(8), DJICameraTypeFC6520(9), DJICameraTypeZ3(10), DJICameraTypeZ30(11), DJICameraTypeTau640(12), DJICameraTypeTau336(13), DJICameraTypeGD600(14), OTHER(255);

        private final int data;

        CameraType(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        /**
         * Scans the constants in declared order and returns the first with the code. find(15) or
         * find(-1) matches nothing and returns OTHER, as does find(255).
         */
        public static CameraType find(int value) {
            for (CameraType item : values()) {
                if (item.data == value) {
                    return item;
                }
            }
            return OTHER;
        }
    }

    /**
     * getRecordState passes NO, not OTHER, as its fallback, so a missing state reads as no
     * recording.
     */
    public enum RecordType {
        NO(0), STARTING(1), START(2), STOPPING(3), OTHER(255);

        private final int data;

        RecordType(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        /**
         * The same linear lookup: find(2) gives START, and find(4) gives OTHER.
         */
        public static RecordType find(int value) {
            for (RecordType item : values()) {
                if (item.data == value) {
                    return item;
                }
            }
            return OTHER;
        }
    }
}
