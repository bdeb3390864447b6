/*
 * Builds a gimbal angle command through chained setters that each return this: three angles, and
 * three flags that mark an axis to leave alone.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The command that turns the gimbal to absolute angles (tenths of a degree); an axis marked invalid
 * does not move.
 */
public class DataGimbalAbsAngleControl extends DataBase {

    /**
     * Angles are tenths of a degree in a short: 90.0 degrees is 900, and a short holds at most
     * 32767, which is 3276.7 degrees.
     */
    private short pitch;
    private short roll;
    private short yaw;
    /**
     * Each flag starts false, so every axis counts as valid, and an angle left unset stays at 0.
     */
    private boolean pitchInvalid;
    private boolean rollInvalid;
    private boolean yawInvalid;

    public DataGimbalAbsAngleControl setPitch(short pitch) {
        this.pitch = pitch;
        return this;
    }

    public DataGimbalAbsAngleControl setRoll(short roll) {
        this.roll = roll;
        return this;
    }

    public DataGimbalAbsAngleControl setYaw(short yaw) {
        this.yaw = yaw;
        return this;
    }

    public DataGimbalAbsAngleControl setPitchInvalid(boolean pitchInvalid) {
        this.pitchInvalid = pitchInvalid;
        return this;
    }

    public DataGimbalAbsAngleControl setRollInvalid(boolean rollInvalid) {
        this.rollInvalid = rollInvalid;
        return this;
    }

    public DataGimbalAbsAngleControl setYawInvalid(boolean yawInvalid) {
        this.yawInvalid = yawInvalid;
        return this;
    }
}
