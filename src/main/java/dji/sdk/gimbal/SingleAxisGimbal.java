package dji.sdk.gimbal;

/**
 * The gimbal of the Inspire, M100 and M600 products.
 */
public class SingleAxisGimbal extends AircraftGimbal {
}
