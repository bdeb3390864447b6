/*
 * Holds an immutable snapshot of gimbal state: attitude, fine-tune angles, mode, per-axis stop
 * flags, mounting, yaw offset from the aircraft heading, and calibration status. Values are
 * collected on a mutable Builder and copied field by field in the private constructor, so a built
 * state never changes. Listeners receive snapshots through Callback.
 */
package dji.common.gimbal;

/**
 * A snapshot of the gimbal's state, made by its {@link Builder}.
 */
public class GimbalState {

    /**
     * Null when the builder never received an attitude, because no default is supplied.
     */
    private final Attitude attitudeInDegrees;
    private final float rollFineTuneInDegrees;
    private final float pitchFineTuneInDegrees;
    private final GimbalMode mode;
    private final boolean isAttitudeReset;
    private final boolean isPitchAtStop;
    private final boolean isRollAtStop;
    private final boolean isYawAtStop;
    private final boolean isMountedUpwards;
    private final float yawRelativeToAircraftHeading;
    /**
     * isCalibrationSuccessful and isCalibrating are independent flags, and nothing keeps them
     * consistent, so both may be true at once.
     */
    private final boolean isCalibrationSuccessful;
    /**
     * Stored as given, so any int is possible; no range is enforced.
     */
    private final int calibrationProgress;
    private final boolean isCalibrating;

    /**
     * Reads every builder field once, when the builder builds. Later builder calls do not reach a
     * state that is already built.
     */
    private GimbalState(Builder b) {
        attitudeInDegrees = b.attitudeInDegrees;
        rollFineTuneInDegrees = b.rollFineTuneInDegrees;
        pitchFineTuneInDegrees = b.pitchFineTuneInDegrees;
        mode = b.mode;
        isAttitudeReset = b.isAttitudeReset;
        isPitchAtStop = b.isPitchAtStop;
        isRollAtStop = b.isRollAtStop;
        isYawAtStop = b.isYawAtStop;
        isMountedUpwards = b.isMountedUpwards;
        yawRelativeToAircraftHeading = b.yawRelativeToAircraftHeading;
        isCalibrationSuccessful = b.isCalibrationSuccessful;
        calibrationProgress = b.calibrationProgress;
        isCalibrating = b.isCalibrating;
    }

    public Attitude getAttitudeInDegrees() {
        return attitudeInDegrees;
    }

    public float getRollFineTuneInDegrees() {
        return rollFineTuneInDegrees;
    }

    public float getPitchFineTuneInDegrees() {
        return pitchFineTuneInDegrees;
    }

    public GimbalMode getMode() {
        return mode;
    }

    public boolean isAttitudeReset() {
        return isAttitudeReset;
    }

    public boolean isPitchAtStop() {
        return isPitchAtStop;
    }

    public boolean isRollAtStop() {
        return isRollAtStop;
    }

    public boolean isYawAtStop() {
        return isYawAtStop;
    }

    public boolean isMountedUpwards() {
        return isMountedUpwards;
    }

    public float getYawRelativeToAircraftHeading() {
        return yawRelativeToAircraftHeading;
    }

    public boolean isCalibrationSuccessful() {
        return isCalibrationSuccessful;
    }

    public int getCalibrationProgress() {
        return calibrationProgress;
    }

    public boolean isCalibrating() {
        return isCalibrating;
    }

    /**
     * Receives each new snapshot. The interface has no error path.
     */
    public interface Callback {
        void onUpdate(GimbalState state);
    }

    /**
     * Builds states; a builder keeps its values between builds.
     */
    public static class Builder {
        /**
         * Starts null, and build() does not require it to be set.
         */
        private Attitude attitudeInDegrees;
        private float rollFineTuneInDegrees;
        private float pitchFineTuneInDegrees;
        /**
         * Defaults to UNKNOWN, so a state built without mode() has no null mode unless null is
         * passed explicitly.
         */
        private GimbalMode mode = GimbalMode.UNKNOWN;
        private boolean isAttitudeReset;
        private boolean isPitchAtStop;
        private boolean isRollAtStop;
        private boolean isYawAtStop;
        private boolean isMountedUpwards;
        private float yawRelativeToAircraftHeading;
        private boolean isCalibrationSuccessful;
        /**
         * Starts at 0 and accepts any int, including values outside 0 to 100.
         */
        private int calibrationProgress;
        private boolean isCalibrating;

        public Builder attitudeInDegrees(Attitude attitude) {
            this.attitudeInDegrees = attitude;
            return this;
        }

        public Builder rollFineTuneInDegrees(float value) {
            this.rollFineTuneInDegrees = value;
            return this;
        }

        public Builder pitchFineTuneInDegrees(float value) {
            this.pitchFineTuneInDegrees = value;
            return this;
        }

        public Builder mode(GimbalMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder isAttitudeReset(boolean value) {
            this.isAttitudeReset = value;
            return this;
        }

        public Builder isPitchAtStop(boolean value) {
            this.isPitchAtStop = value;
            return this;
        }

        public Builder isRollAtStop(boolean value) {
            this.isRollAtStop = value;
            return this;
        }

        public Builder isYawAtStop(boolean value) {
            this.isYawAtStop = value;
            return this;
        }

        public Builder isMountedUpwards(boolean value) {
            this.isMountedUpwards = value;
            return this;
        }

        /**
         * Feeds the field read by getYawRelativeToAircraftHeading, so search for both names when
         * you change either one.
         */
        public Builder yawRelativeAicraftHeading(float value) {
            this.yawRelativeToAircraftHeading = value;
            return this;
        }

        public Builder isCalibrationSuccessful(boolean value) {
            this.isCalibrationSuccessful = value;
            return this;
        }

        public Builder calibrationProgress(int value) {
            this.calibrationProgress = value;
            return this;
        }

        public Builder isCalibrating(boolean value) {
            this.isCalibrating = value;
            return this;
        }

        /**
         * Each call creates a new state from the builder's current values, so one builder can
         * produce a series of snapshots, each carrying over every field not changed since the last
         * build.
         */
        public GimbalState build() {
            return new GimbalState(this);
        }
    }
}
