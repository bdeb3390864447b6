/*
 * Describes one gimbal rotation request. The Builder assembles it and the private constructor
 * freezes it.
 */
package dji.common.gimbal;

/**
 * A rotation of the gimbal: its mode, the angles of each axis in degrees, and the time to take in
 * seconds. An axis left unset (Float.MAX_VALUE) does not move.
 */
public class Rotation {

    private final RotationMode mode;
    private final float pitch;
    private final float roll;
    private final float yaw;
    /**
     * The duration in seconds as a double. It stays 0 when the builder never sets it.
     */
    private final double time;

    private Rotation(Builder builder) {
        mode = builder.mode;
        pitch = builder.pitch;
        roll = builder.roll;
        yaw = builder.yaw;
        time = builder.time;
    }

    public RotationMode getMode() {
        return mode;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getYaw() {
        return yaw;
    }

    public double getTime() {
        return time;
    }

    public static class Builder {
        /**
         * Null until mode() is called, and build() does not check it.
         */
        private RotationMode mode;
        /**
         * Only the three angles start at the sentinel; mode starts null and time starts at 0. A
         * caller that sets only pitch leaves roll and yaw at Float.MAX_VALUE.
         */
        private float pitch = Float.MAX_VALUE;
        private float roll = Float.MAX_VALUE;
        private float yaw = Float.MAX_VALUE;
        private double time;

        public Builder mode(RotationMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder pitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Builder roll(float roll) {
            this.roll = roll;
            return this;
        }

        public Builder yaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public Builder time(double time) {
            this.time = time;
            return this;
        }

        /**
         * Nothing is validated, so a rotation can be built with a null mode, a negative time or
         * any angle.
         */
        public Rotation build() {
            return new Rotation(this);
        }
    }
}
