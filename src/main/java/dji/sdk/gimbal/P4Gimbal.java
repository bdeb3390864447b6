package dji.sdk.gimbal;

/**
 * The gimbal of the Phantom 4 products and the folding drone.
 */
public class P4Gimbal extends AircraftGimbal {
}
