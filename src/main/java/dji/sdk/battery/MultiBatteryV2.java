/*
 * Adds nothing to Battery's behaviour; SparkBattery builds on it.
 */
package dji.sdk.battery;

public class MultiBatteryV2 extends Battery {
}
