/*
 * Holds an immutable SSD snapshot made through the nested Builder: setters chain, build copies
 * every value into final fields, and Callback passes each finished state to a listener. Enum parts
 * default to their UNKNOWN constants and numbers to zero. A partly filled builder therefore still
 * yields a state without nulls, unless a setter was given null.
 */
package dji.common.camera;

import dji.common.camera.SettingsDefinitions.VideoFrameRate;
import dji.common.camera.SettingsDefinitions.VideoResolution;

/**
 * The state of the camera's SSD: what it does, its size and room, and the video it records.
 */
public class SSDState {

    /**
     * Called with a full snapshot each time; the state holds only final fields, so a listener may
     * keep it.
     */
    public interface Callback {
        void onUpdate(SSDState state);
    }

    private final SSDOperationState operationState;
    private final boolean connected;
    private final SSDCapacity capacity;
    /**
     * Read through getAvailableRecordingTimeInSeconds and set through the builder's remainingTime,
     * so the two names refer to this one value.
     */
    private final int remainingTime;
    private final long remainingSpaceInMB;
    private final VideoResolution videoResolution;
    private final VideoFrameRate videoFrameRate;
    private final int burstPhotoShootCount;

    /**
     * Copies the builder's values once, so later builder calls leave this state as it is.
     */
    private SSDState(Builder builder) {
        operationState = builder.operationState;
        connected = builder.connected;
        capacity = builder.capacity;
        remainingTime = builder.remainingTime;
        remainingSpaceInMB = builder.remainingSpaceInMB;
        videoResolution = builder.videoResolution;
        videoFrameRate = builder.videoFrameRate;
        burstPhotoShootCount = builder.burstPhotoShootCount;
    }

    public SSDOperationState getSSDOperationState() {
        return operationState;
    }

    public boolean isConnected() {
        return connected;
    }

    public SSDCapacity getCapacity() {
        return capacity;
    }

    public int getAvailableRecordingTimeInSeconds() {
        return remainingTime;
    }

    public long getRemainingSpaceInMB() {
        return remainingSpaceInMB;
    }

    public VideoResolution getVideoResolution() {
        return videoResolution;
    }

    public VideoFrameRate getVideoFrameRate() {
        return videoFrameRate;
    }

    public int getBurstPhotoShootCount() {
        return burstPhotoShootCount;
    }

    public static class Builder {
        private SSDOperationState operationState = SSDOperationState.UNKNOWN;
        private boolean connected;
        private SSDCapacity capacity = SSDCapacity.UNKNOWN;
        private int remainingTime;
        private long remainingSpaceInMB;
        private VideoResolution videoResolution = VideoResolution.UNKNOWN;
        private VideoFrameRate videoFrameRate = VideoFrameRate.UNKNOWN;
        private int burstPhotoShootCount;

        /**
         * Named ssdState, though it sets the operation state that getSSDOperationState returns.
         */
        public Builder ssdState(SSDOperationState value) {
            operationState = value;
            return this;
        }

        public Builder isConnected(boolean value) {
            connected = value;
            return this;
        }

        public Builder capacity(SSDCapacity value) {
            capacity = value;
            return this;
        }

        public Builder remainingTime(int value) {
            remainingTime = value;
            return this;
        }

        public Builder remainingSpaceInMB(long value) {
            remainingSpaceInMB = value;
            return this;
        }

        public Builder videoResolution(VideoResolution value) {
            videoResolution = value;
            return this;
        }

        public Builder videoFrameRate(VideoFrameRate value) {
            videoFrameRate = value;
            return this;
        }

        public Builder burstPhotoShootCount(int value) {
            burstPhotoShootCount = value;
            return this;
        }

        /**
         * Every call yields a new state from the current values, and the builder can go on being
         * changed and reused for the next snapshot.
         */
        public SSDState build() {
            return new SSDState(this);
        }
    }
}
