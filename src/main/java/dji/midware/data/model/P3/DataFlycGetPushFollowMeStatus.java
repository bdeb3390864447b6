/*
 * Reads whether Follow Me runs and the ground distance to its target, through the inherited get,
 * from one shared instance.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The aircraft's Follow Me status push.
 */
public class DataFlycGetPushFollowMeStatus extends DataBase {

    private static final DataFlycGetPushFollowMeStatus INSTANCE = new DataFlycGetPushFollowMeStatus();

    public static DataFlycGetPushFollowMeStatus getInstance() {
        return INSTANCE;
    }

    /**
     * Falls back to false, and the distance below falls back to 0.
     */
    public boolean isRunning() {
        return get("running", false);
    }

    /** Metres from the aircraft to the target, over the ground. */
    public float getHorizontalDistance() {
        return get("horizontalDistance", 0f);
    }
}
