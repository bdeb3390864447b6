/*
 * Holds an immutable SD card snapshot assembled through the nested Builder, whose setters chain
 * and whose build copies every value into final fields. It carries nine status flags plus space,
 * shot count and recording time, and Callback hands each built snapshot to a listener. Nothing
 * checks the flags against each other, so a state can be both full and formatting if the builder
 * says so.
 */
package dji.common.camera;

/**
 * The state of the camera's SD card; sizes in MB, recording time in seconds.
 */
public class SDCardState {

    /**
     * Receives a whole snapshot each time; because every field is final, a listener can keep it
     * without copying.
     */
    public interface Callback {
        void onUpdate(SDCardState state);
    }

    private final boolean initializing;
    private final boolean error;
    private final boolean readOnly;
    private final boolean invalidFormat;
    private final boolean formatted;
    private final boolean formatting;
    private final boolean full;
    private final boolean verified;
    private final boolean inserted;
    /**
     * Sizes are whole megabytes in an int, so fractions of a MB are lost; only the shot count is a
     * long.
     */
    private final int totalSpace;
    private final int remainingSpace;
    private final long availableCaptureCount;
    private final int availableRecordingTime;

    /**
     * Copies the builder's values once, so a builder still in use afterwards cannot change this
     * state.
     */
    private SDCardState(Builder builder) {
        initializing = builder.initializing;
        error = builder.error;
        readOnly = builder.readOnly;
        invalidFormat = builder.invalidFormat;
        formatted = builder.formatted;
        formatting = builder.formatting;
        full = builder.full;
        verified = builder.verified;
        inserted = builder.inserted;
        totalSpace = builder.totalSpace;
        remainingSpace = builder.remainingSpace;
        availableCaptureCount = builder.availableCaptureCount;
        availableRecordingTime = builder.availableRecordingTime;
    }

    public boolean isInitializing() {
        return initializing;
    }

    public boolean hasError() {
        return error;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isInvalidFormat() {
        return invalidFormat;
    }

    public boolean isFormatted() {
        return formatted;
    }

    public boolean isFormatting() {
        return formatting;
    }

    public boolean isFull() {
        return full;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isInserted() {
        return inserted;
    }

    public int getTotalSpaceInMB() {
        return totalSpace;
    }

    public int getRemainingSpaceInMB() {
        return remainingSpace;
    }

    public long getAvailableCaptureCount() {
        return availableCaptureCount;
    }

    public int getAvailableRecordingTimeInSeconds() {
        return availableRecordingTime;
    }

    /**
     * Every field starts at the Java default of false or 0, so a state built with no setters reads
     * as not inserted, with no space and no recording time.
     */
    public static class Builder {
        private boolean initializing;
        private boolean error;
        private boolean readOnly;
        private boolean invalidFormat;
        private boolean formatted;
        private boolean formatting;
        private boolean full;
        private boolean verified;
        private boolean inserted;
        private int totalSpace;
        private int remainingSpace;
        private long availableCaptureCount;
        private int availableRecordingTime;

        /**
         * Each setter overwrites the previous value and returns this builder, so calls chain and
         * the last call for a field wins.
         */
        public Builder isInitializing(boolean value) {
            initializing = value;
            return this;
        }

        public Builder hasError(boolean value) {
            error = value;
            return this;
        }

        public Builder isReadOnly(boolean value) {
            readOnly = value;
            return this;
        }

        public Builder isInvalidFormat(boolean value) {
            invalidFormat = value;
            return this;
        }

        public Builder isFormatted(boolean value) {
            formatted = value;
            return this;
        }

        public Builder isFormatting(boolean value) {
            formatting = value;
            return this;
        }

        public Builder isFull(boolean value) {
            full = value;
            return this;
        }

        public Builder isVerified(boolean value) {
            verified = value;
            return this;
        }

        public Builder isInserted(boolean value) {
            inserted = value;
            return this;
        }

        /**
         * Expects megabytes to match getTotalSpaceInMB, and no conversion happens, so a value in
         * another unit is stored as is; the same holds for remainingSpace.
         */
        public Builder totalSpace(int value) {
            totalSpace = value;
            return this;
        }

        public Builder remainingSpace(int value) {
            remainingSpace = value;
            return this;
        }

        public Builder availableCaptureCount(long value) {
            availableCaptureCount = value;
            return this;
        }

        /**
         * Expects seconds to match getAvailableRecordingTimeInSeconds; nothing converts the value
         * on the way.
         */
        public Builder availableRecordingTime(int value) {
            availableRecordingTime = value;
            return this;
        }

        /**
         * Each call makes a new SDCardState from the current builder values, so one builder can
         * yield a series of snapshots.
         */
        public SDCardState build() {
            return new SDCardState(this);
        }
    }
}
