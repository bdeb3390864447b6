package dji.sdk.gimbal;

/**
 * The Ronin gimbal.
 */
public class RoninGimbal extends AircraftGimbal {
}
