/*
 * Holds one mutable virtual-stick command as four floats with a getter and a setter each. Nothing
 * is final and nothing is range-checked, so any value is stored unchanged. One instance can be
 * reused by setting new values between commands.
 */
package dji.common.flightcontroller.virtualstick;

/**
 * One virtual-stick command: the meaning of each value follows the control modes in force.
 */
public class FlightControlData {

    private float pitch;
    private float roll;
    private float yaw;
    private float verticalThrottle;

    public FlightControlData(float pitch, float roll, float yaw, float verticalThrottle) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
        this.verticalThrottle = verticalThrottle;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getVerticalThrottle() {
        return verticalThrottle;
    }

    public void setVerticalThrottle(float verticalThrottle) {
        this.verticalThrottle = verticalThrottle;
    }
}
