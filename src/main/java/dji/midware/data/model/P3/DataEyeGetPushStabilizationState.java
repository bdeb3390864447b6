/*
 * Reads vision stabilization through the inherited get of DataBase, from the one instance that
 * getInstance returns: two flags for on and paused, and a reason code that PauseReason maps to a
 * constant.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The vision system's push of vision stabilization: on, paused and why.
 */
public class DataEyeGetPushStabilizationState extends DataBase {

    private static final DataEyeGetPushStabilizationState INSTANCE = new DataEyeGetPushStabilizationState();

    public static DataEyeGetPushStabilizationState getInstance() {
        return INSTANCE;
    }

    public boolean getStateIsTurnOn() {
        return get("turnOn", false);
    }

    public boolean getStateIsPaused() {
        return get("paused", false);
    }

    /**
     * Passes NONE, code 0, as the fallback, not OTHER.
     */
    public PauseReason getPauseReason() {
        return get("pauseReason", PauseReason.NONE);
    }

    public enum PauseReason {
        NONE(0), AIRCRAFT_MOVING(1), LOW_LIGHT(2), POOR_TEXTURE(3), OTHER(255);

        private final int data;

        PauseReason(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        /**
         * Any code outside 0 to 3 returns OTHER, as does 255 itself.
         */
        public static PauseReason find(int value) {
            for (PauseReason item : values()) {
                if (item.data == value) {
                    return item;
                }
            }
            return OTHER;
        }
    }
}
