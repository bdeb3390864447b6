/*
 * Bundles an analytics event with the clock time at which it was built; all fields are public,
 * final and filled once by the constructor.
 */
package dji.internal.network;

import java.util.Map;

/**
 * An analytics event: its type, label, payload and the time it was made.
 */
public class DJIAnalyticsEvent {

    public final String type;
    public final String label;
    public final Map<String, Object> payload;
    /** Milliseconds since the epoch. */
    public final long time;

    public DJIAnalyticsEvent(String type, String label, Map<String, Object> payload) {
        this.type = type;
        this.label = label;
        // The caller's map is kept, not copied, so later edits to it show in the event.
        this.payload = payload;
        this.time = System.currentTimeMillis();
    }
}
