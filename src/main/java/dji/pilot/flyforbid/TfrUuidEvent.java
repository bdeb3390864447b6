/*
 * An immutable event object whose one field is set in the constructor.
 */
package dji.pilot.flyforbid;

/**
 * Posted with the uuid of the polygon TFR data that the aircraft holds or is about to get.
 */
public class TfrUuidEvent {
    public final String uuid;

    public TfrUuidEvent(String uuid) {
        this.uuid = uuid;
    }
}
