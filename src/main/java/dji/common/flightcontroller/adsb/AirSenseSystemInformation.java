/*
 * Pairs an overall warning level with the airplanes seen, both fixed at construction and read back
 * unchanged. Callback receives each new instance.
 */
package dji.common.flightcontroller.adsb;

/**
 * The highest warning level of AirSense and the airplanes it sees.
 */
public class AirSenseSystemInformation {

    public interface Callback {
        void onUpdate(AirSenseSystemInformation information);
    }

    private final AirSenseWarningLevel warningLevel;
    private final AirSenseAirplaneState[] airplaneStates;

    public AirSenseSystemInformation(AirSenseWarningLevel warningLevel, AirSenseAirplaneState[] airplaneStates) {
        this.warningLevel = warningLevel;
        this.airplaneStates = airplaneStates;
    }

    public AirSenseWarningLevel getWarningLevel() {
        return warningLevel;
    }

    /**
     * Returns the array passed to the constructor, not a copy, so writes to its elements show
     * through to every holder.
     */
    public AirSenseAirplaneState[] getAirplaneStates() {
        return airplaneStates;
    }
}
