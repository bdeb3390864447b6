package dji.sdk.gimbal;

/**
 * The gimbal of the Inspire 2 and M200.
 */
public class Inspire2Gimbal extends AircraftGimbal {
}
