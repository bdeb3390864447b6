/*
 * Reads the vision system's multi-shot photo state through the inherited get of DataBase, from the
 * one instance that getInstance returns. The mission state and the camera mode come back as the
 * enums below, each with a find that maps a raw code, and the capture value comes back as a plain
 * int. No getter takes a sender id.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The vision system's push of the multi-shot photos it runs (panorama, shallow focus).
 */
public class DataEyeGetPushPseudoCameraParams extends DataBase {

    private static final DataEyeGetPushPseudoCameraParams INSTANCE = new DataEyeGetPushPseudoCameraParams();

    public static DataEyeGetPushPseudoCameraParams getInstance() {
        return INSTANCE;
    }

    /**
     * Passes IDLE, not OTHER, as the fallback, so a missing state reads as no mission running.
     */
    public PseudoCameraMissionState getMissionState() {
        return get("missionState", PseudoCameraMissionState.PSEUDO_CAMERA_MISSION_STATE_IDLE);
    }

    /**
     * Unlike the mission state, the mode falls back to OTHER, not NORMAL.
     */
    public PseudoCameraMode getCameraMode() {
        return get("cameraMode", PseudoCameraMode.OTHER);
    }

    /**
     * Returned as a raw int with 0 as its fallback; no enum maps it.
     */
    public int getCaptureDone() {
        return get("captureDone", 0);
    }

    /**
     * States stop at PROCESSING, code 2, so find(3) gives OTHER.
     */
    public enum PseudoCameraMissionState {
        PSEUDO_CAMERA_MISSION_STATE_IDLE(0), PSEUDO_CAMERA_MISSION_STATE_SHOOTING(1), PSEUDO_CAMERA_MISSION_STATE_PROCESSING(2), OTHER(255);

        private final int data;

        PseudoCameraMissionState(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        public static PseudoCameraMissionState find(int value) {
            for (PseudoCameraMissionState item : values()) {
                if (item.data == value) {
                    return item;
                }
            }
            return OTHER;
        }
    }

    /**
     * Codes 0 to 5 are the known modes: find(4) gives PANO_3x3, and find(6) gives OTHER.
     */
    public enum PseudoCameraMode {
        PSEUDO_CAMERA_MODE_NORMAL(0), PSEUDO_CAMERA_MODE_BOKEH(1), PSEUDO_CAMERA_MODE_PANO_1x3(2), PSEUDO_CAMERA_MODE_PANO_3x1(3), PSEUDO_CAMERA_MODE_PANO_3x3(4), PSEUDO_CAMERA_MODE_PANO_180(5), OTHER(255);

        private final int data;

        PseudoCameraMode(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        public static PseudoCameraMode find(int value) {
            for (PseudoCameraMode item : values()) {
                if (item.data == value) {
                    return item;
                }
            }
            return OTHER;
        }
    }
}
