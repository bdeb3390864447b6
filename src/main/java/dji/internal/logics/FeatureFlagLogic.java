/*
 * Holds two feature flags, silent mode and a phone number, which a single daemon worker fetches as
 * JSON from the server's PATH. A fetch starts when the singleton is built, on every CONNECT_OK
 * network event and on each refresh. Fetches run one at a time. A failed or empty answer keeps the
 * flags as they were. Listeners hear only real changes of silent mode, and they hear them on the
 * worker thread.
 */
package dji.internal.logics;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dji.internal.network.ServerRequest;
import dji.log.DJILog;
import dji.midware.broadcastReceivers.DJINetWorkReceiver;

/**
 * The SDK's dynamic feature flags, fetched from the feature-flag server: silent mode (aircraft
 * need no binding) and the phone number that silent-mode bindings carry. They are fetched when this
 * is first used, when the network comes back and on refresh(); until then, and when the server
 * cannot be reached, the last flags stay (silent mode off at first). Listeners hear each change of
 * silent mode.
 */
public class FeatureFlagLogic {

    private static final String TAG = "FeatureFlagLogic";
    /** The feature-flag server's path below the servers' base URL. */
    public static final String PATH = "/featureflags";
    /**
     * The key passed to listeners; silent mode is the only flag they are told about.
     */
    public static final String KEY_SILENT_MODE = "silentMode";

    /**
     * OnUpdate runs on the worker thread, so UI work in it needs its own hand-off.
     */
    public interface FeatureFlagListner {
        void OnUpdate(String key, boolean value);
    }

    /** The server's answer. */
    private static class Flags {
        boolean silentMode;
        String phoneNum;
    }

    private static final FeatureFlagLogic INSTANCE = new FeatureFlagLogic();

    /**
     * Copy-on-write, so fetch can loop over the listeners on the worker while others are added or
     * removed.
     */
    private final List<FeatureFlagListner> listeners = new CopyOnWriteArrayList<>();
    /**
     * A single thread runs the fetches in order of request, so two answers never race; the daemon
     * flag keeps it from holding the process open.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "dji-feature-flags");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Volatile, because the worker writes these fields while other threads read them.
     */
    private volatile boolean silentMode;
    private volatile String phoneNum = "";

    private FeatureFlagLogic() {
        // Runs during class initialisation, so the first getInstance already subscribes to network
        // events and queues a fetch.
        EventBus.getDefault().register(this);
        refresh();
    }

    public static FeatureFlagLogic getInstance() {
        return INSTANCE;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void addFeatureFlagListener(FeatureFlagListner listener) {
        // Duplicates are ignored, so a listener added twice still hears each change once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FeatureFlagListner listener) {
        listeners.remove(listener);
    }

    /**
     * Fetches the flags again, in the background.
     */
    public void refresh() {
        // Returns at once; the flags change later, on the worker thread.
        worker.execute(this::fetch);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DJINetWorkReceiver.DJINetWorkStatusEvent event) {
        // Other network events are ignored; only a reconnect triggers a fetch.
        if (event == DJINetWorkReceiver.DJINetWorkStatusEvent.CONNECT_OK) {
            refresh();
        }
    }

    private void fetch() {
        Flags flags;
        try {
            // Any failure, from the request or from parsing, is logged and leaves both flags
            // unchanged.
            flags = new Gson().fromJson(ServerRequest.get(PATH), Flags.class);
        } catch (Exception e) {
            DJILog.d(TAG, "Flags kept: " + e.getMessage());
            return;
        }
        if (flags == null) {
            // Gson gives null for an empty answer, which is treated like a failure.
            return;
        }
        // Updated on every successful fetch, and a missing number becomes "", so getPhoneNum never
        // returns null.
        phoneNum = flags.phoneNum == null ? "" : flags.phoneNum;
        // Listeners are called only on a change: going from false to true calls
        // OnUpdate("silentMode", true) once, and a second true answer calls nothing.
        if (flags.silentMode != silentMode) {
            silentMode = flags.silentMode;
            for (FeatureFlagListner listener : listeners) {
                listener.OnUpdate(KEY_SILENT_MODE, flags.silentMode);
            }
        }
    }
}
