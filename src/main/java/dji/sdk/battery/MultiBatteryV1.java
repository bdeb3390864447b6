/*
 * A battery type that adds nothing to Battery's behaviour.
 */
package dji.sdk.battery;

public class MultiBatteryV1 extends Battery {
}
