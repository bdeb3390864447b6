/*
 * Immutable value object for three gimbal angles, with equals, hashCode and toString built on the
 * float fields.
 */
package dji.common.gimbal;

/**
 * The attitude of a gimbal in degrees: pitch, roll and yaw. Equal by the three angles.
 */
public class Attitude {

    private final float pitch;
    private final float roll;
    private final float yaw;

    public Attitude(float pitch, float roll, float yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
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

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Attitude)) {
            return false;
        }
        Attitude a = (Attitude) o;
        // Float.compare is used instead of == so that NaN equals NaN and 0.0f differs from -0.0f,
        // which matches the floatToIntBits values in hashCode.
        return Float.compare(pitch, a.pitch) == 0 && Float.compare(roll, a.roll) == 0 && Float.compare(yaw, a.yaw) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the bit patterns as 31*(31*p + r) + y, and int overflow wraps; all three angles
        // at zero give 0.
        return 31 * (31 * Float.floatToIntBits(pitch) + Float.floatToIntBits(roll)) + Float.floatToIntBits(yaw);
    }

    @Override
    public String toString() {
        return "Attitude{pitch=" + pitch + ", roll=" + roll + ", yaw=" + yaw + "}";
    }
}
