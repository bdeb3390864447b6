/*
 * Flight controller subclass with no members; everything is inherited from FlightControllerBase.
 */
package dji.sdk.flightcontroller;

public class LegacyFlightController extends FlightControllerBase {
}
