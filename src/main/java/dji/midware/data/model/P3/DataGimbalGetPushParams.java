/*
 * Reads the gimbal state through the inherited get of DataBase, from the one instance that
 * getInstance returns. Every getter takes the sender id first, so each gimbal keeps its own
 * values. Angles and flags come back raw; only the mode is converted, through the find of
 * DataGimbalControl.MODE.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The gimbal's state push, per sender (gimbal): angles in tenths of a degree (yaw and yawAngle, the
 * yaw from the aircraft's heading), fine-tunes in tenths, the mode, the stop flags, the mounting
 * and whether it is calibrating.
 */
public class DataGimbalGetPushParams extends DataBase {

    private static final DataGimbalGetPushParams INSTANCE = new DataGimbalGetPushParams();

    public static DataGimbalGetPushParams getInstance() {
        return INSTANCE;
    }

    /**
     * Raw tenths of a degree: a pitch of -900 is -90.0 degrees, so divide by 10 to get degrees.
     */
    public int getPitch(int senderId) {
        return get(senderId, "pitch", 0);
    }

    public int getRoll(int senderId) {
        return get(senderId, "roll", 0);
    }

    public int getYaw(int senderId) {
        return get(senderId, "yaw", 0);
    }

    public int getYawAngle(int senderId) {
        return get(senderId, "yawAngle", 0);
    }

    public int getRollAdjust(int senderId) {
        return get(senderId, "rollAdjust", 0);
    }

    public int getPitchAdjust(int senderId) {
        return get(senderId, "pitchAdjust", 0);
    }

    /**
     * Reads the mode as an int code, with OTHER's code 100 as the fallback, then maps it with
     * find: 2 gives YawFollow, and 100 or any unknown code gives OTHER.
     */
    public DataGimbalControl.MODE getMode(int senderId) {
        return DataGimbalControl.MODE.find(get(senderId, "mode", DataGimbalControl.MODE.OTHER.value()));
    }

    /**
     * This flag and each one below fall back to false.
     */
    public boolean isPitchInLimit(int senderId) {
        return get(senderId, "pitchInLimit", false);
    }

    public boolean isRollInLimit(int senderId) {
        return get(senderId, "rollInLimit", false);
    }

    public boolean isYawInLimit(int senderId) {
        return get(senderId, "yawInLimit", false);
    }

    public boolean isTopPosition(int senderId) {
        return get(senderId, "topPosition", false);
    }

    public boolean isAutoCalibration(int senderId) {
        return get(senderId, "autoCalibration", false);
    }
}
