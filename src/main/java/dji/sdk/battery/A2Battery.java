/*
 * A battery type that adds nothing to Battery's behaviour.
 */
package dji.sdk.battery;

public class A2Battery extends Battery {
}
