/*
 * Holds two final flags, one for manual focus and one for auto focus, each set once in the
 * constructor and never changed afterwards.
 */
package dji.common.camera;

/**
 * Whether the focus assistant helps in manual and in auto focus.
 */
public class FocusAssistantSettings {

    private final boolean enabledMF;
    private final boolean enabledAF;

    public FocusAssistantSettings(boolean enabledMF, boolean enabledAF) {
        this.enabledMF = enabledMF;
        this.enabledAF = enabledAF;
    }

    public boolean isEnabledMF() {
        return enabledMF;
    }

    public boolean isEnabledAF() {
        return enabledAF;
    }
}
