/*
 * Reads the aircraft's TFR status push from one shared instance; isPushLosed inverts
 * DataBase.isGetted, and the two feature flags fall back to false.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The aircraft's TFR status push: whether it takes polygon TFR data while connected and uses
 * TFR zones. Until the aircraft pushes it, the push counts as lost.
 */
public class TfrStatusManager extends DataBase {
    private static final TfrStatusManager INSTANCE = new TfrStatusManager();

    public static TfrStatusManager getInstance() {
        return INSTANCE;
    }

    /**
     * Check this before trusting the flags below, since their false fallbacks look like real
     * answers.
     */
    public boolean isPushLosed() {
        return !isGetted();
    }

    public boolean isDynamicUpdateSupported() {
        return get("dynamicUpdateSupported", false);
    }

    public boolean isTfrEnabled() {
        return get("tfrEnabled", false);
    }
}
