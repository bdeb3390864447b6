/*
 * Holds three per-axis values set once by the constructor. The 0-to-100 range in the class comment
 * is not enforced: any int is stored and returned unchanged, and each axis is kept apart from the
 * others.
 */
package dji.common.remotecontroller;

/**
 * How fast the wheels turn the gimbal, per axis (0 to 100).
 */
public class GimbalControlSpeedCoefficient {

    private final int pitchSpeedCoefficient;
    private final int rollSpeedCoefficient;
    private final int yawSpeedCoefficient;

    public GimbalControlSpeedCoefficient(int pitchSpeedCoefficient, int rollSpeedCoefficient, int yawSpeedCoefficient) {
        this.pitchSpeedCoefficient = pitchSpeedCoefficient;
        this.rollSpeedCoefficient = rollSpeedCoefficient;
        this.yawSpeedCoefficient = yawSpeedCoefficient;
    }

    public int getPitchSpeedCoefficient() {
        return pitchSpeedCoefficient;
    }

    public int getRollSpeedCoefficient() {
        return rollSpeedCoefficient;
    }

    public int getYawSpeedCoefficient() {
        return yawSpeedCoefficient;
    }
}
