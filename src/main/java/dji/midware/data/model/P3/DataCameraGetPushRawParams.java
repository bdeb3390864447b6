/*
 * A push singleton over the SSD values. Every getter reads the sender selected last through
 * DataBase.get and answers 0 or false until a push arrives. None takes a sender, so reading
 * another camera needs swapValidData first.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The push of the camera's SSD, per camera: the disk and the video it records.
 */
public class DataCameraGetPushRawParams extends DataBase {

    private static final DataCameraGetPushRawParams INSTANCE = new DataCameraGetPushRawParams();

    public static DataCameraGetPushRawParams getInstance() {
        return INSTANCE;
    }

    public int getDiskStatusValue() {
        return get("diskStatus", 0);
    }

    public boolean isDiskConnected() {
        return get("diskConnected", false);
    }

    public int getDiskCapacity() {
        return get("diskCapacity", 0);
    }

    public int getDiskAvailableTime() {
        return get("diskAvailableTime", 0);
    }

    public long getAvailableCapacity() {
        // The 0L default makes the value a Long, so the push must store a Long under this name.
        return get("availableCapacity", 0L);
    }

    public int getResolution() {
        return get("resolution", 0);
    }

    public int getFps() {
        return get("fps", 0);
    }

    public int getCurrentRawBurstCount() {
        return get("currentRawBurstCount", 0);
    }
}
