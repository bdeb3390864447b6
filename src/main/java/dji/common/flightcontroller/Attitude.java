/*
 * Holds pitch, roll and yaw as public final fields, so an Attitude never changes; no range is
 * enforced.
 */
package dji.common.flightcontroller;

/**
 * The aircraft's attitude in degrees.
 */
public class Attitude {

    public final double pitch;
    public final double roll;
    public final double yaw;

    public Attitude(double pitch, double roll, double yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }
}
