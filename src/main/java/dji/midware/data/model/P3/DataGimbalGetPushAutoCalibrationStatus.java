/*
 * Reads calibration progress by sender id through the inherited get, from one shared instance.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The progress (0 to 100) of a gimbal's calibration, per sender (gimbal).
 */
public class DataGimbalGetPushAutoCalibrationStatus extends DataBase {

    private static final DataGimbalGetPushAutoCalibrationStatus INSTANCE = new DataGimbalGetPushAutoCalibrationStatus();

    public static DataGimbalGetPushAutoCalibrationStatus getInstance() {
        return INSTANCE;
    }

    /**
     * The sender id keeps the gimbals apart, and the fallback is 0.
     */
    public int getProgress(int senderId) {
        return get(senderId, "progress", 0);
    }
}
