package dji.sdk.gimbal;

/**
 * The gimbals of a product with two (M210): the product makes one per index.
 */
public class DualGimbal extends AircraftGimbal {
}
