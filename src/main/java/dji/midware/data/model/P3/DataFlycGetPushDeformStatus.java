/*
 * Reads the landing gear state through the inherited get of DataBase, from the one instance that
 * getInstance returns. The mode and the status come back as enums. Each enum's find turns a raw
 * code into a constant, with OTHER for codes it lacks.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The movable landing gear's push: its mode, its position and whether it is protected.
 */
public class DataFlycGetPushDeformStatus extends DataBase {

    private static final DataFlycGetPushDeformStatus INSTANCE = new DataFlycGetPushDeformStatus();

    public static DataFlycGetPushDeformStatus getInstance() {
        return INSTANCE;
    }

    /**
     * A plain flag with false as its fallback; both enum getters below fall back to OTHER.
     */
    public boolean isDeformProtected() {
        return get("deformProtected", false);
    }

    public DEFORM_MODE getDeformMode() {
        return get("deformMode", DEFORM_MODE.OTHER);
    }

    public DEFORM_STATUS getDeformStatus() {
        return get("deformStatus", DEFORM_STATUS.OTHER);
    }

    /**
     * Mode codes start at 0, so find(0) gives Pack.
     */
    public enum DEFORM_MODE {
        Pack(0),
        Protect(1),
        Normal(2),
        OTHER(255);

        private final int data;

        DEFORM_MODE(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        public static DEFORM_MODE find(int value) {
            for (DEFORM_MODE mode : values()) {
                if (mode.data == value) {
                    return mode;
                }
            }
            return OTHER;
        }
    }

    /**
     * Status codes start at 1, so find(0) returns OTHER; 5 is the last known code.
     */
    public enum DEFORM_STATUS {
        FoldComplete(1),
        Folding(2),
        StretchComplete(3),
        Stretching(4),
        StopDeformation(5),
        OTHER(255);

        private final int data;

        DEFORM_STATUS(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        /**
         * Walks values() in declared order and returns the first match; a code such as 6 falls
         * through to OTHER.
         */
        public static DEFORM_STATUS find(int value) {
            for (DEFORM_STATUS status : values()) {
                if (status.data == value) {
                    return status;
                }
            }
            return OTHER;
        }
    }
}
