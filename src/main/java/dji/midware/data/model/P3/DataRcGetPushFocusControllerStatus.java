/*
 * Reads the focus controller push from one shared instance: whether it is working, what it
 * controls and which way it turns.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The state of a focus controller attached to the remote controller.
 */
public class DataRcGetPushFocusControllerStatus extends DataBase {

    private static final DataRcGetPushFocusControllerStatus INSTANCE = new DataRcGetPushFocusControllerStatus();

    public static DataRcGetPushFocusControllerStatus getInstance() {
        return INSTANCE;
    }

    public boolean isWorking() {
        return get("working", false);
    }

    /** 0 aperture, 1 focal length, 2 focus distance. */
    public int getControlType() {
        // The fallback 255 lies outside the codes 0 to 2, so it matches none of them.
        return get("controlType", 255);
    }

    /** 0 clockwise, 1 counter-clockwise. */
    public int getDirection() {
        // Here too the fallback 255 matches neither direction code.
        return get("direction", 255);
    }
}
