/*
 * Adds no members to FlightControllerBase; all behavior comes from there.
 */
package dji.sdk.flightcontroller;

public class M600FlightController extends FlightControllerBase {
}
