/*
 * Declares nothing of its own beyond extending FlightControllerBase.
 */
package dji.sdk.flightcontroller;

public class UnknownDroneFlightController extends FlightControllerBase {
}
