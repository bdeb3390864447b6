/*
 * Runs as a singleton whose sync requests all go to one daemon worker thread, so cache reads,
 * server calls and saves never overlap with one another. Each trigger only queues a task; the
 * gating flags are read when the task runs, not when it is queued. start, stop and setEnabled only
 * flip volatile flags and attach or detach the callbacks, so a task queued before stop still runs
 * but returns at once.
 */
package dji.sdk.realname.aircraftbinding;

import android.support.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dji.midware.broadcastReceivers.DJINetWorkReceiver;
import dji.midware.util.NetworkUtil;

/**
 * Keeps the cached binding objects in step with the binding server. Each object waiting for a sync
 * (INITIAL or SYNC_NEEDED) goes to the server with its location and state, takes the server's
 * binding and is marked SYNCED; the observer then hears its serial number. A sync runs on one
 * worker thread when AircraftBinding reports a serial number through its callback, when the network
 * comes back, and at start and when enabled again, which first mark every unbound object
 * SYNC_NEEDED, so that the server is asked again. It runs only while started, enabled and online,
 * once a real-name aircraft is known; an object the server cannot answer waits for the next sync.
 */
public class SerialNumberMonitor {

    public interface SerialNumberObserver {
        void onObjectChanged(String sn);
    }

    private static final SerialNumberMonitor INSTANCE = new SerialNumberMonitor();

    /**
     * A daemon thread, so a pending sync never keeps the process alive; a single thread also runs
     * syncs in the order they were requested.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "dji-binding-sync");
        thread.setDaemon(true);
        return thread;
    });
    private final ServerBindingClient client = new ServerBindingClient();
    private final AircraftBinding.SerialNumberCallback serialNumberCallback = new AircraftBinding.SerialNumberCallback() {
        @Override
        public void onSerialNumberChanged(String sn) {
            sync();
        }
    };
    @Nullable
    private volatile SerialNumberObserver observer;
    private volatile boolean enabled = true;
    private volatile boolean started;
    private volatile boolean resyncNeeded;

    public static SerialNumberMonitor getInstance() {
        return INSTANCE;
    }

    private SerialNumberMonitor() {
    }

    public void start() {
        started = true;
        // Consumed by the next syncObjects run, which resets the cache's objects to SYNC_NEEDED
        // before syncing.
        resyncNeeded = true;
        AircraftBinding.getInstance().setListener(serialNumberCallback);
        // Guarded because EventBus refuses a second registration of the same subscriber, which
        // repeated start calls would otherwise cause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sync();
    }

    public void stop() {
        started = false;
        // Detaches the serial number callback; the worker thread stays alive for a later start.
        AircraftBinding.getInstance().setListener(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setEnabled(boolean enabled) {
        // Only a change from false to true counts, so enabling twice in a row queues one forced
        // resync, not two.
        boolean resumed = enabled && !this.enabled;
        this.enabled = enabled;
        if (resumed) {
            resyncNeeded = true;
            sync();
        }
    }

    public void setObserver(@Nullable SerialNumberObserver observer) {
        this.observer = observer;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DJINetWorkReceiver.DJINetWorkStatusEvent event) {
        // Other network events, such as a disconnect, are ignored; objects left unsynced while
        // offline are picked up here.
        if (event == DJINetWorkReceiver.DJINetWorkStatusEvent.CONNECT_OK) {
            sync();
        }
    }

    private void sync() {
        // Callers on any thread only queue; the work itself always runs on the worker.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                syncObjects();
            }
        });
    }

    private void syncObjects() {
        // Checked on the worker when the task runs; a refused sync is not retried until the next
        // trigger, and resyncNeeded stays set for that run.
        if (!started || !enabled || !AircraftBinding.getInstance().realNameSupported || !NetworkUtil.isNetworkAvailable()) {
            return;
        }
        CacheObjectManager cache = CacheObjectManager.getInstance();
        if (resyncNeeded) {
            // Cleared before the reset, so a request that sets it again during the reset is kept
            // for a later run.
            resyncNeeded = false;
            // Saves only when the reset reports that it changed something.
            if (cache.resetObjectsToSyncNeeded()) {
                cache.save();
            }
        }
        for (CachedObject object : cache.getObjectsToSync()) {
            ServerBindingClient.Binding binding = client.sync(object);
            // The first object the server cannot answer ends the whole run, leaving it and the
            // rest of the list for the next trigger.
            if (binding == null) {
                return;
            }
            object.aircraftBindingState = binding.state;
            // Stores an empty string for a missing phone number, so the field is never null once
            // an object is synced.
            object.phoneNum = binding.phoneNum == null ? "" : binding.phoneNum;
            object.syncState = CacheObjectSyncState.SYNCED;
            // Saved after each object, so objects synced before a later failure keep their SYNCED
            // state.
            cache.save();
            // Read once into a local, so a setObserver(null) from another thread cannot clear it
            // between the check and the call; the observer runs on the worker thread.
            SerialNumberObserver current = observer;
            if (current != null) {
                current.onObjectChanged(object.sn);
            }
        }
    }
}
