/*
 * Holds an immutable focus snapshot made through the nested Builder. Callers set only the parts
 * they know and call build, and the private constructor copies every builder field into final
 * fields. Callback hands each finished snapshot to a listener, and since every field is final a
 * listener may keep it without copying.
 */
package dji.common.camera;

import dji.common.camera.SettingsDefinitions.FocusMode;
import dji.common.camera.SettingsDefinitions.FocusStatus;

/**
 * The camera's focus: lens, switch, mode, status and the focus assistant.
 */
public class FocusState {

    public interface Callback {
        void onUpdate(FocusState state);
    }

    private final boolean lensMounted;
    private final boolean afSwitchOn;
    private final FocusStatus focusStatus;
    private final FocusMode focusMode;
    private final boolean focusAssistantWorking;
    private final boolean focusAssistantEnabledForAF;
    private final boolean focusAssistantEnabledForMF;

    /**
     * Copies by value at build time, so changing the builder afterwards never alters a state
     * already built.
     */
    private FocusState(Builder builder) {
        lensMounted = builder.lensMounted;
        afSwitchOn = builder.afSwitchOn;
        focusStatus = builder.focusStatus;
        focusMode = builder.focusMode;
        focusAssistantWorking = builder.focusAssistantWorking;
        focusAssistantEnabledForAF = builder.focusAssistantEnabledForAF;
        focusAssistantEnabledForMF = builder.focusAssistantEnabledForMF;
    }

    public boolean isLensMounted() {
        return lensMounted;
    }

    public boolean isAFSwitchOn() {
        return afSwitchOn;
    }

    public FocusStatus getFocusStatus() {
        return focusStatus;
    }

    public FocusMode getFocusMode() {
        return focusMode;
    }

    public boolean isFocusAssistantWorking() {
        return focusAssistantWorking;
    }

    public boolean isFocusAssistantEnabledForAF() {
        return focusAssistantEnabledForAF;
    }

    public boolean isFocusAssistantEnabledForMF() {
        return focusAssistantEnabledForMF;
    }

    /**
     * Each setter overwrites its field and returns the same builder, so calls chain and the last
     * call for a field wins. A builder can be reused to make several states, each taking the
     * values set so far.
     */
    public static class Builder {
        private boolean lensMounted;
        private boolean afSwitchOn;
        /**
         * Both enum fields start at UNKNOWN and the booleans at false, so a state built without
         * them holds no null; passing null to a setter still stores null.
         */
        private FocusStatus focusStatus = FocusStatus.UNKNOWN;
        private FocusMode focusMode = FocusMode.UNKNOWN;
        private boolean focusAssistantWorking;
        private boolean focusAssistantEnabledForAF;
        private boolean focusAssistantEnabledForMF;

        public Builder isLensMounted(boolean value) {
            lensMounted = value;
            return this;
        }

        public Builder isAFSwitchOn(boolean value) {
            afSwitchOn = value;
            return this;
        }

        public Builder focusStatus(FocusStatus value) {
            focusStatus = value;
            return this;
        }

        public Builder focusMode(FocusMode value) {
            focusMode = value;
            return this;
        }

        public Builder isFocusAssistantWorking(boolean value) {
            focusAssistantWorking = value;
            return this;
        }

        public Builder isFocusAssistantEnabledForAF(boolean value) {
            focusAssistantEnabledForAF = value;
            return this;
        }

        public Builder isFocusAssistantEnabledForMF(boolean value) {
            focusAssistantEnabledForMF = value;
            return this;
        }

        /**
         * Can be called any number of times, and every call returns a fresh FocusState from the
         * current builder values.
         */
        public FocusState build() {
            return new FocusState(this);
        }
    }
}
