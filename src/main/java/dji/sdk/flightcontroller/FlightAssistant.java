package dji.sdk.flightcontroller;

/**
 * The aircraft's intelligent flight assistant (vision sensors); present only where the aircraft
 * reports one.
 */
public class FlightAssistant {
}
