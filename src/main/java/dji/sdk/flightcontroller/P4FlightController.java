/*
 * An empty FlightControllerBase subclass; its behavior is entirely inherited.
 */
package dji.sdk.flightcontroller;

public class P4FlightController extends FlightControllerBase {
}
