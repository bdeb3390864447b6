package dji.sdk.gimbal;

/**
 * The gimbal of the Spark.
 */
public class SparkGimbal extends AircraftGimbal {
}
