/*
 * A push singleton over exposure and shooting values. Most getters read the sender selected last,
 * while getExposureMode and getPhotoType take a sender id and read that sender's map directly, so
 * they answer per camera without swapValidData. Defaults are 0, false, or the OTHER constants of
 * DataCameraSetExposureMode and DataCameraSetPhoto.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The camera's exposure and shooting parameters push, per camera.
 */
public class DataCameraGetPushShotParams extends DataBase {

    private static final DataCameraGetPushShotParams INSTANCE = new DataCameraGetPushShotParams();

    public static DataCameraGetPushShotParams getInstance() {
        return INSTANCE;
    }

    public int getImageFormat() {
        return get("imageFormat", 0);
    }

    public int getRelISO() {
        return get("relISO", 0);
    }

    public int getRelExposureCompensation() {
        return get("relExposureCompensation", 0);
    }

    public int getRealApertureSize() {
        return get("realApertureSize", 0);
    }

    public boolean isRelReciprocal() {
        return get("relReciprocal", false);
    }

    public int getRelShutter() {
        return get("relShutter", 0);
    }

    public int getRelShutterSpeedDecimal() {
        return get("relShutterSpeedDecimal", 0);
    }

    public int getTimeParamsType() {
        return get("timeParamsType", 0);
    }

    /**
     * Leaves the selection untouched; a sender that never pushed, or pushed without exposureMode,
     * gives ExposureMode.OTHER.
     */
    public DataCameraSetExposureMode.ExposureMode getExposureMode(int senderId) {
        return get(senderId, "exposureMode", DataCameraSetExposureMode.ExposureMode.OTHER);
    }

    public int getVideoFormat() {
        return get("videoFormat", 0);
    }

    public int getVideoFps() {
        return get("videoFps", 0);
    }

    /**
     * Same lookup as getExposureMode: an unknown sender or missing photoType gives TYPE.OTHER.
     */
    public DataCameraSetPhoto.TYPE getPhotoType(int senderId) {
        return get(senderId, "photoType", DataCameraSetPhoto.TYPE.OTHER);
    }
}
