/*
 * Holds an immutable snapshot of the camera's activity: eleven flags, two counters and the camera
 * mode. Code fills a SystemState.Builder one field at a time, calls build to freeze the current
 * values into a new SystemState, and passes that snapshot to a Callback listener. The builder
 * keeps its values between builds, so one builder can be updated piecemeal and built again
 * whenever something changes. Snapshots already handed out stay as they were.
 */
package dji.common.camera;

import dji.common.camera.SettingsDefinitions.CameraMode;

/**
 * What the camera is doing. The builder keeps each value until it is set again, so several
 * sources can each fill their own part.
 */
public class SystemState {

    /**
     * Receives each new snapshot; a SystemState never changes, so a listener can keep the object
     * it was given without copying it.
     */
    public interface Callback {
        void onUpdate(SystemState state);
    }

    /**
     * All fields are final and are set only by the private constructor, so Builder.build is the
     * only way to get a SystemState.
     */
    private final boolean shootingRAWBurstPhoto;
    private final boolean shootingRawPhoto;
    private final boolean shootingIntervalPhoto;
    private final boolean shootingBurstPhoto;
    private final boolean shootingSinglePhoto;
    private final boolean recording;
    private final boolean overHeating;
    private final boolean error;
    private final boolean photoStoring;
    private final boolean shootingPanoramaPhoto;
    private final boolean shootingShallowFocusPhoto;
    private final int currentVideoRecordingTimeInSeconds;
    private final int currentPanoramaPhotoCount;
    private final CameraMode mode;

    /**
     * Copies every builder field once; the values are primitives or an enum constant, so later
     * setter calls on the same builder never reach a snapshot already built.
     */
    private SystemState(Builder builder) {
        shootingRAWBurstPhoto = builder.shootingRAWBurstPhoto;
        shootingRawPhoto = builder.shootingRawPhoto;
        shootingIntervalPhoto = builder.shootingIntervalPhoto;
        shootingBurstPhoto = builder.shootingBurstPhoto;
        shootingSinglePhoto = builder.shootingSinglePhoto;
        recording = builder.recording;
        overHeating = builder.overHeating;
        error = builder.error;
        photoStoring = builder.photoStoring;
        shootingPanoramaPhoto = builder.shootingPanoramaPhoto;
        shootingShallowFocusPhoto = builder.shootingShallowFocusPhoto;
        currentVideoRecordingTimeInSeconds = builder.currentVideoRecordingTimeInSeconds;
        currentPanoramaPhotoCount = builder.currentPanoramaPhotoCount;
        mode = builder.mode;
    }

    public boolean isShootingRAWBurstPhoto() {
        return shootingRAWBurstPhoto;
    }

    public boolean isShootingRawPhoto() {
        return shootingRawPhoto;
    }

    public boolean isShootingIntervalPhoto() {
        return shootingIntervalPhoto;
    }

    public boolean isShootingBurstPhoto() {
        return shootingBurstPhoto;
    }

    public boolean isShootingSinglePhoto() {
        return shootingSinglePhoto;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isOverHeating() {
        return overHeating;
    }

    public boolean hasError() {
        return error;
    }

    public boolean isStoringPhoto() {
        return photoStoring;
    }

    public boolean isShootingPanoramaPhoto() {
        return shootingPanoramaPhoto;
    }

    public boolean isShootingShallowFocusPhoto() {
        return shootingShallowFocusPhoto;
    }

    public int getCurrentVideoRecordingTimeInSeconds() {
        return currentVideoRecordingTimeInSeconds;
    }

    public int getCurrentPanoramaPhotoCount() {
        return currentPanoramaPhotoCount;
    }

    public CameraMode getMode() {
        return mode;
    }

    /**
     * Flags start false, both counters start at 0 and the mode starts at UNKNOWN, so a fresh
     * builder builds an idle state. Every setter returns the builder itself for chaining and does
     * no checking.
     */
    public static class Builder {
        private boolean shootingRAWBurstPhoto;
        private boolean shootingRawPhoto;
        private boolean shootingIntervalPhoto;
        private boolean shootingBurstPhoto;
        private boolean shootingSinglePhoto;
        private boolean recording;
        private boolean overHeating;
        private boolean error;
        private boolean photoStoring;
        private boolean shootingPanoramaPhoto;
        private boolean shootingShallowFocusPhoto;
        private int currentVideoRecordingTimeInSeconds;
        private int currentPanoramaPhotoCount;
        /**
         * The only field with a non-default start value; a snapshot built before any mode is set
         * reports UNKNOWN rather than null.
         */
        private CameraMode mode = CameraMode.UNKNOWN;

        public Builder isShootingRAWBurstPhoto(boolean value) {
            shootingRAWBurstPhoto = value;
            return this;
        }

        public Builder isShootingRawPhoto(boolean value) {
            shootingRawPhoto = value;
            return this;
        }

        public Builder isShootingIntervalPhoto(boolean value) {
            shootingIntervalPhoto = value;
            return this;
        }

        public Builder isShootingBurstPhoto(boolean value) {
            shootingBurstPhoto = value;
            return this;
        }

        public Builder isShootingSinglePhoto(boolean value) {
            shootingSinglePhoto = value;
            return this;
        }

        public Builder isRecording(boolean value) {
            recording = value;
            return this;
        }

        public Builder isOverHeating(boolean value) {
            overHeating = value;
            return this;
        }

        public Builder hasError(boolean value) {
            error = value;
            return this;
        }

        public Builder isPhotoStoring(boolean value) {
            photoStoring = value;
            return this;
        }

        public Builder isShootingPanoramaPhoto(boolean value) {
            shootingPanoramaPhoto = value;
            return this;
        }

        public Builder isShootingShallowFocusPhoto(boolean value) {
            shootingShallowFocusPhoto = value;
            return this;
        }

        /**
         * Stored as given with no range check, so a negative value passes through unchanged.
         */
        public Builder currentVideoRecordingTimeInSeconds(int value) {
            currentVideoRecordingTimeInSeconds = value;
            return this;
        }

        public Builder currentPanoramaPhotoCount(int value) {
            currentPanoramaPhotoCount = value;
            return this;
        }

        /**
         * Null is accepted and replaces UNKNOWN, so getMode on the resulting snapshot returns
         * null.
         */
        public Builder mode(CameraMode value) {
            mode = value;
            return this;
        }

        /**
         * Returns a new object on each call, so building twice without changes gives two distinct
         * snapshots with equal values; SystemState does not override equals, so compare their
         * fields rather than the objects.
         */
        public SystemState build() {
            return new SystemState(this);
        }
    }
}
