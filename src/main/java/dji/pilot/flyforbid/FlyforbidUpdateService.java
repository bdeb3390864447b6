/*
 * Holds only FlyforbidCheckEvent, the events that report why the fly-zone data cannot be kept
 * current.
 */
package dji.pilot.flyforbid;

public class FlyforbidUpdateService {

    /**
     * Posted on the EventBus when the fly-zone data cannot be kept up to date.
     */
    public enum FlyforbidCheckEvent {
        /** The servers no longer serve this app version. */
        appExpired,
        /** The storage is too full for the fly-zone databases. */
        DISK_FULL_FOR_SQL
    }
}
