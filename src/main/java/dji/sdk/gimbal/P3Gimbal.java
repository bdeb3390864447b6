package dji.sdk.gimbal;

/**
 * The gimbal of the Phantom 3 products.
 */
public class P3Gimbal extends AircraftGimbal {
}
