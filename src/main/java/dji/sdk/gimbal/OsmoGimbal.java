package dji.sdk.gimbal;

/**
 * The gimbal of the handheld OSMO products.
 */
public class OsmoGimbal extends AircraftGimbal {
}
