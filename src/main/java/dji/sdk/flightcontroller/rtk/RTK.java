package dji.sdk.flightcontroller.rtk;

/**
 * The aircraft's RTK positioning module; present only while the aircraft reports one.
 */
public class RTK {
}
