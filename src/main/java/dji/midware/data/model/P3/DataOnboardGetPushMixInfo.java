/*
 * Reads two fields of the onboard mix push from one shared instance: whether the remote controller
 * steers both gimbals together, and which single gimbal it steers.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The onboard mix push: which gimbals the remote controller moves.
 */
public class DataOnboardGetPushMixInfo extends DataBase {

    private static final DataOnboardGetPushMixInfo INSTANCE = new DataOnboardGetPushMixInfo();

    public static DataOnboardGetPushMixInfo getInstance() {
        return INSTANCE;
    }

    /** True when the remote controller moves both gimbals at once. */
    public boolean isSimultaneousControlGimbal() {
        return get("simultaneousControlGimbal", false);
    }

    /** The gimbal the remote controller moves alone: 0 left, 1 right. */
    public int getMappedGimbal() {
        // The fallback handed to get is 0, the left gimbal.
        return get("mappedGimbal", 0);
    }
}
