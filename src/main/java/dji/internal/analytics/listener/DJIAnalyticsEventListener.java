/*
 * onEventGenerated hears each event as it is tracked, and onEventSent hears each batch after the
 * server has replied.
 */
package dji.internal.analytics.listener;

import java.util.List;

import dji.internal.network.DJIAnalyticsEvent;

public interface DJIAnalyticsEventListener {
    void onEventGenerated(String type, String label, DJIAnalyticsEvent event);

    void onEventSent(List<String> labels, String logFile);
}
