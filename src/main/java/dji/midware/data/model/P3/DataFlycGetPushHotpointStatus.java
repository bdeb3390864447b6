/*
 * Reads the hotpoint state (running, paused and the current radius) through the inherited get of
 * DataBase, from one shared instance.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The aircraft's hotpoint status push.
 */
public class DataFlycGetPushHotpointStatus extends DataBase {

    private static final DataFlycGetPushHotpointStatus INSTANCE = new DataFlycGetPushHotpointStatus();

    public static DataFlycGetPushHotpointStatus getInstance() {
        return INSTANCE;
    }

    /**
     * Running and paused are separate keys, each with false as its fallback.
     */
    public boolean isRunning() {
        return get("running", false);
    }

    public boolean isPaused() {
        return get("paused", false);
    }

    /** Metres from the hotpoint. */
    public float getCurrentRadius() {
        return get("currentRadius", 0f);
    }
}
