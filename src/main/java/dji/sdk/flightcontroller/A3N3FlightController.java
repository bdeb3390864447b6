/*
 * Flight controller subclass that adds nothing; all of its behavior comes from
 * FlightControllerBase.
 */
package dji.sdk.flightcontroller;

public class A3N3FlightController extends FlightControllerBase {
}
