/*
 * Holds the landing gear's mode and state in volatile fields, both starting as UNKNOWN, so values
 * set on one thread reach getters on another. The two values are set independently and never
 * checked against each other.
 */
package dji.sdk.flightcontroller;

import dji.common.flightcontroller.LandingGearMode;
import dji.common.flightcontroller.LandingGearState;

/**
 * The aircraft's movable landing gear, as the flight controller last reported it.
 */
public class LandingGear {

    private volatile LandingGearMode mode = LandingGearMode.UNKNOWN;
    private volatile LandingGearState state = LandingGearState.UNKNOWN;

    public LandingGearMode getMode() {
        return mode;
    }

    public void setMode(LandingGearMode mode) {
        this.mode = mode;
    }

    public LandingGearState getState() {
        return state;
    }

    public void setState(LandingGearState state) {
        this.state = state;
    }
}
