package dji.sdk.battery;

/**
 * The battery of the Spark: a multi-battery of one.
 */
public class SparkBattery extends MultiBatteryV2 {
}
