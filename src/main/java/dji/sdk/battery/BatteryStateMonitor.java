/*
 * A singleton that registers itself on the EventBus when the class loads and receives each
 * smart-battery push on a background thread. A push is normal when its error status is 0.
 * Listeners hear only of changes from the last known state, which starts as normal.
 */
package dji.sdk.battery;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.midware.data.model.P3.DataFlycGetPushSmartBattery;

/**
 * Follows the battery pushes and tells its listeners when the battery turns abnormal (a fault is
 * reported) and when it turns normal again.
 */
public class BatteryStateMonitor {

    public interface Listener {
        void onBatteryStateChanged(Event event);

        void onBatteryAbnormal();
    }

    /**
     * A change of the battery's state.
     */
    public static class Event {
        private final boolean normal;
        private final int errorStatus;

        public Event(boolean normal, int errorStatus) {
            this.normal = normal;
            this.errorStatus = errorStatus;
        }

        public boolean isNormal() {
            return normal;
        }

        /** The fault bits reported, 0 when normal. */
        public int getErrorStatus() {
            return errorStatus;
        }
    }

    private static final BatteryStateMonitor INSTANCE = new BatteryStateMonitor();

    /**
     * Copy-on-write, so listeners may be added or removed while a push is being dispatched.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts as true, so a first push with status 0 tells nobody.
     */
    private volatile boolean batteryNormal = true;

    private BatteryStateMonitor() {
        EventBus.getDefault().register(this);
    }

    public static BatteryStateMonitor getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        // Duplicates are refused, so each listener hears each change once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isBatteryNormal() {
        return batteryNormal;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataFlycGetPushSmartBattery push) {
        int errorStatus = push.getErrorStatus();
        boolean normal = errorStatus == 0;
        // For example, statuses 0, 4, 4, 0 give two events: abnormal with 4, then normal with 0.
        if (normal == batteryNormal) {
            return;
        }
        batteryNormal = normal;
        Event event = new Event(normal, errorStatus);
        for (Listener listener : listeners) {
            listener.onBatteryStateChanged(event);
        }
    }
}
