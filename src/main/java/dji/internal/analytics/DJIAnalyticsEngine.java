/*
 * track is the way in: it stores a copy of the event, posts it through MainThreadDispatcher, and
 * queues a send on one background thread. Sends run one at a time, and each one takes the whole
 * pending list, so a single send can carry many events and the sends queued after it then find
 * nothing. The pending list is the only shared state, and it is touched only inside synchronized
 * blocks or methods.
 */
package dji.internal.analytics;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dji.internal.analytics.listener.DJIAnalyticsEventListener;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.internal.network.DJIAnalyticsEvent;
import dji.internal.network.ServerRequest;
import dji.log.DJILog;

/**
 * Takes the SDK's analytics events and keeps them until they are sent. Each tracked event is told
 * to the listener; then the events gathered so far go to the analytics server as one log, and the
 * listener hears their labels and the name the server gave the log. Events the server does not
 * take wait for the next send.
 */
public class DJIAnalyticsEngine {

    private static final String TAG = "DJIAnalyticsEngine";
    /** The analytics server's path below the servers' base URL. */
    public static final String PATH = "/analytics";

    private static final DJIAnalyticsEngine INSTANCE = new DJIAnalyticsEngine();

    /** The analytics server's answer: the name it stored the log under. */
    private static class Reply {
        String logFile;
    }

    private final List<DJIAnalyticsEvent> pending = new ArrayList<>();
    /**
     * One daemon thread: sends never overlap, and the thread does not keep the process alive at
     * exit.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "dji-analytics");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Volatile and read at each post, so a listener set later hears only the events that come
     * after it. It is null until it is set.
     */
    private volatile DJIAnalyticsEventListener listener;

    public static DJIAnalyticsEngine getInstance() {
        return INSTANCE;
    }

    public void setEventListener(DJIAnalyticsEventListener listener) {
        this.listener = listener;
    }

    public void track(String type, String label, Map<String, Object> payload) {
        // Copied at once on the caller's thread, so later changes to the caller's map do not reach
        // the event.
        DJIAnalyticsEvent event = new DJIAnalyticsEvent(type, label, copy(payload));
        synchronized (this) {
            pending.add(event);
        }
        MainThreadDispatcher.postEventGenerated(listener, type, label, event);
        // Every track queues a send; if an earlier send has already taken this event, this one
        // finds the list empty and returns.
        sender.execute(this::send);
    }

    /**
     * The lists in a payload are copied too, as callers clear theirs for the next event.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> payload) {
        Map<String, Object> copy = new HashMap<>();
        if (payload != null) {
            for (Map.Entry<String, Object> entry : payload.entrySet()) {
                Object value = entry.getValue();
                // Copies one level only: a List value is copied, but lists or maps inside it are
                // shared. For example, {"ids": [1, 2]} keeps [1, 2] after the caller clears its
                // own list.
                copy.put(entry.getKey(), value instanceof List ? new ArrayList<>((List<Object>) value) : value);
            }
        }
        return copy;
    }

    /**
     * Hands over the events tracked since the last call, for sending.
     */
    private synchronized List<DJIAnalyticsEvent> takePendingEvents() {
        // Copy and clear under one lock, so an event tracked at the same time goes wholly to this
        // send or wholly to the next.
        List<DJIAnalyticsEvent> events = new ArrayList<>(pending);
        pending.clear();
        return events;
    }

    private void send() {
        List<DJIAnalyticsEvent> events = takePendingEvents();
        if (events.isEmpty()) {
            return;
        }
        try {
            Gson gson = new Gson();
            // Gson gives null for an empty body, hence the null check on reply below.
            Reply reply = gson.fromJson(ServerRequest.postJson(PATH, gson.toJson(events)), Reply.class);
            List<String> labels = new ArrayList<>();
            for (DJIAnalyticsEvent event : events) {
                labels.add(event.label);
            }
            MainThreadDispatcher.postEventSent(listener, labels, reply == null ? null : reply.logFile);
        } catch (Exception e) {
            DJILog.d(TAG, "Events kept for the next send: " + e.getMessage());
            synchronized (this) {
                // Any exception in the try block puts the events back at the front, in their order
                // and ahead of any tracked since. They go out with the next send, and only the
                // next track call queues one.
                pending.addAll(0, events);
            }
        }
    }
}
