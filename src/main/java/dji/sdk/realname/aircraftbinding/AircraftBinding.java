/*
 * Tracks the real-name binding state of the connected aircraft. It listens to flight-controller
 * cache keys for the serial number, real-name support, binding state and location, then derives
 * the state that listeners and getBindingState see. start registers the event bus, feature-flag
 * and cache listeners and reads their current values, and stop releases them. Once a serial
 * number, support and a binding state are known, activate starts tracking location and the locally
 * cached object for that serial number, and syncCache reconciles that object with the aircraft,
 * writing back through the binding-state key. Each path that changes serialNumber, bindingState,
 * syncState or silentMode ends in notifyStateListeners, which recomputes derivedState and posts it
 * to each listener.
 */
package dji.sdk.realname.aircraftbinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import dji.common.error.DJIError;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.model.LocationCoordinate2D;
import dji.common.realname.AircraftBindingState;
import dji.common.util.CommonCallbacks;
import dji.common.util.LocationUtils;
import dji.internal.logics.FeatureFlagLogic;
import dji.internal.util.Util;
import dji.midware.broadcastReceivers.DJINetWorkReceiver;
import dji.midware.util.NetworkUtil;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.dispatch.TaskDispatcher;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.extension.ValueHelper;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Used as a singleton: the private constructor leaves getInstance as the way to obtain it, and the
 * package's listener classes all act on that one instance.
 */
public class AircraftBinding {

    private final static String TAG = "ServerHandler";
    private ServerBindingClient bindingServer;

    /**
     * Its cached value is an Object[] whose first element is an AircraftBindingState and whose
     * second is a phone number string, the same shape setBindingValue writes.
     */
    private DJISDKCacheKey bindingStateKey = KeyHelper.getFlightControllerKey("BindingState");

    @NonNull
    private final List<AircraftBindingState.AircraftBindingStateListener> listeners = new CopyOnWriteArrayList<>();
    private DJISDKCacheKey serialNumberKey = KeyHelper.getFlightControllerKey("SerialNumber");
    private DJISDKCacheKey realNameSupportedKey = KeyHelper.getFlightControllerKey("RealNameSupported");
    private DJISDKCacheKey aircraftLocationKey = KeyHelper.getFlightControllerKey("AircraftLocation");
    @NonNull
    String serialNumber = "";
    @NonNull
    AircraftBindingState bindingState = AircraftBindingState.UNKNOWN;
    /**
     * The state derived from bindingState, as the listeners last heard it.
     */
    @NonNull
    private volatile AircraftBindingState derivedState = AircraftBindingState.UNKNOWN;
    @NonNull
    private LocationCoordinate2D location = new LocationCoordinate2D(Double.MIN_VALUE, Double.MIN_VALUE);
    @NonNull
    private CacheObjectSyncState syncState = CacheObjectSyncState.UNKNOWN;
    boolean realNameSupported;
    boolean silentMode;
    /**
     * Only read by canSync; turning it off makes an unbound aircraft report
     * UNBOUND_BUT_CANNOT_SYNC at the next notification.
     */
    private boolean enabled = true;

    /**
     * True while the location and cached object of the current aircraft are tracked.
     */
    private boolean active;
    /**
     * Guards against registering bindingStateListener twice, since refreshBindingState runs on
     * every serial or support change.
     */
    private boolean listeningBindingState;

    /**
     * Smallest latitude or longitude difference, in degrees, that replaces the cached object's
     * stored location.
     */
    private final static double LOCATION_EPSILON = Math.pow(10, -6);
    /**
     * A new reading replaces location only when it lies more than 1000 m from the current one.
     */
    private final static double MAX_LOCATION_DISTANCE_METERS = Math.pow(10, 3);

    private static class InstanceHolder {
        private static final AircraftBinding instance = new AircraftBinding();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DJINetWorkReceiver.DJINetWorkStatusEvent event) {
        notifyStateListeners();
    }

    @Nullable
    SerialNumberCallback listener;


    /**
     * Listen cache location change here
     */
    private DJIParamAccessListener locationListener = RealNameSupportedListener.create(this);


    /**
     * Listen real name support of the aircraft.
     */
    private DJIParamAccessListener realNameSupportedListener = new DJIParamAccessListener() {
        @Override
        public void onValueChange(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue) {
            // A null value means the key was cleared, which is handled like losing the aircraft.
            if (null != newValue) {
                realNameSupported = ValueHelper.toBoolean(newValue.getData());
                refreshBindingState();
            } else {
                clearSerialNumber();
            }
        }
    };
    private DJIParamAccessListener serialNumberListener = SerialNumberChangeListener.create(this);

    /**
     * Listen binding state changed here.
     */
    private DJIParamAccessListener bindingStateListener = BindingStateListener.create(this);
    /**
     * Listen silent mode of dynamic feature flag.
     */
    private FeatureFlagLogic.FeatureFlagListner silentModeListener = SilentModeListener.create(this);

    /**
     * 监听缓存的对象数据发生变化
     */
    private SerialNumberMonitor.SerialNumberObserver objectChangeObserver = new SerialNumberMonitor.SerialNumberObserver() {
        @Override
        public void onObjectChanged(String sn) {
            onObjectSyncChanged(sn);
        }
    };

    public static AircraftBinding getInstance() {
        // The holder class is initialized only on first call, so the instance is built lazily and
        // once under the JVM's class-initialization lock.
        return InstanceHolder.instance;
    }

    private AircraftBinding() {
    }

    /**
     * Each listener is registered before its current value is read, so an update arriving in
     * between still reaches the listener; refreshBindingState then runs with both values in place.
     */
    public void start() {
        enabled = true;
        registerEventBus();
        listenFeatureFlags();
        DJISDKCache.getInstance().startListeningForUpdates(serialNumberKey, serialNumberListener, false);
        DJISDKCacheParamValue value = DJISDKCache.getInstance().getAvailableValue(serialNumberKey);
        // An absent serial value leaves the previous serialNumber in place.
        if (null != value) serialNumber = (String) value.getData();

        DJISDKCache.getInstance().startListeningForUpdates(realNameSupportedKey, realNameSupportedListener, false);
        DJISDKCacheParamValue realNameSupportedKeyValue = DJISDKCache.getInstance().getAvailableValue(realNameSupportedKey);
        if (null != realNameSupportedKeyValue) {
            realNameSupported = ValueHelper.toBoolean(realNameSupportedKeyValue.getData());
        }
        // Notifies listeners in every branch, so they hear a state right after start.
        refreshBindingState();
    }

    public void stop() {
        // Binding-state listeners are dropped here, so callers must add them again after a later
        // start; the notification from deactivate then only updates derivedState.
        unregisterEventBus();
        clearListeners();
        stopFeatureFlags();

        DJISDKCache.getInstance().stopListening(serialNumberListener);
        DJISDKCache.getInstance().stopListening(realNameSupportedListener);
        deactivate();
        // Also when it never activated, as refreshBindingState listens first.
        stopListeningBindingState();
    }

    public void setEnabled(boolean enabled) {
        // Takes effect at the next notifyStateListeners call; nothing is recomputed here.
        this.enabled = enabled;
    }

    protected void setListener(SerialNumberCallback listener) {
        this.listener = listener;
    }


    @NonNull
    public AircraftBindingState getBindingState() {
        return derivedState;
    }


    /**
     * The local reset to INITIAL runs whatever the server reports, and the callback only gets the
     * result of the cache write; without a network the server step is skipped.
     */
    public void resetBinding(@Nullable CommonCallbacks.CompletionCallback callback) {
        final Object[] values = new Object[]{AircraftBindingState.INITIAL, ""};
        if (NetworkUtil.isNetworkAvailable()) {
            if (null == bindingServer) {
                bindingServer = new ServerBindingClient();
            }
            // The server is asked with the serial number current at call time.
            bindingServer.resetBinding(serialNumber, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    setBindingValue(values, callback);
                    markCacheSyncNeeded();
                }
            });
        } else {
            setBindingValue(values, callback);
            markCacheSyncNeeded();
        }
    }

    /**
     * Does nothing when no object is cached for the serial number; otherwise the cached object
     * restarts at INITIAL and is flagged for the next sync.
     */
    private void markCacheSyncNeeded() {
        // reset local cached object to INITIAL and update sync flag
        CachedObject object = CacheObjectManager.getInstance().getObjectWithSn(serialNumber);
        if (null != object) {
            object.aircraftBindingState = AircraftBindingState.INITIAL;
            object.syncState = CacheObjectSyncState.SYNC_NEEDED;
            CacheObjectManager.getInstance().save();
        }
    }

    public void markBound(@Nullable CommonCallbacks.CompletionCallback callback) {
        // Writes BOUND with an empty phone number; unlike setBindingState it changes neither
        // bindingState nor the cached objects directly.
        final Object[] values = new Object[]{AircraftBindingState.BOUND, ""};
        setBindingValue(values, callback);
    }

    public void addBindingStateListener(@NonNull AircraftBindingState.AircraftBindingStateListener listener) {
        // Adding the same listener twice keeps one entry, so it gets one update per notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean removeBindingStateListener(@NonNull AircraftBindingState.AircraftBindingStateListener listener) {
        // Returns false when the listener was not registered.
        return listeners.remove(listener);
    }

    private void clearListeners() {
        if (!listeners.isEmpty()) {
            listeners.clear();
        }
    }


    private void setBindingValue(@NonNull Object[] values, @Nullable CommonCallbacks.CompletionCallback callback) {
        // The array must have the shape described for bindingStateKey, state first.
        DJISDKCache.getInstance().setValue(KeyHelper.getFlightControllerKey("BindingState"), values,
                Util.getDefaultSetCallback(callback));
    }


    private void registerEventBus() {
        // EventBus rejects a second registration of the same subscriber, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Clears the serial number and binding state when the aircraft value is gone.
     */
    final synchronized void clearSerialNumber() {
        serialNumber = "";
        bindingState = AircraftBindingState.UNKNOWN;
        // deactivate notifies in both of its branches, so listeners hear UNKNOWN for the empty
        // serial number.
        deactivate();
    }


    private boolean canSync() {
        // Both a network and enabled are needed before an unbound aircraft can report UNBOUND.
        return NetworkUtil.isNetworkAvailable() && enabled;
    }

    private boolean isLocationInvalid() {
        // True for no location, for the Double.MIN_VALUE marker, and for any coordinate the
        // coordinate class rejects as invalid.
        return (null == location)
                || location.equals(new LocationCoordinate2D(Double.MIN_VALUE, Double.MIN_VALUE))
                || !location.isValid();
    }

    private void listenFeatureFlags() {
        // The current flag is read before the listener is added, since SilentModeListener only
        // acts when the value changes.
        silentMode = FeatureFlagLogic.getInstance().isSilentMode();
        FeatureFlagLogic.getInstance().addFeatureFlagListener(silentModeListener);
    }

    private void stopFeatureFlags() {
        FeatureFlagLogic.getInstance().removeListener(silentModeListener);
    }

    /**
     * Reset location to the invalid marker and sync state to unknown.
     */
    private void resetLocation() {
        location = new LocationCoordinate2D(Double.MIN_VALUE, Double.MIN_VALUE);
        syncState = CacheObjectSyncState.UNKNOWN;
    }

    private void notifyListener() {
        // The runnable reads serialNumber and the callback when it runs, not when it is posted.
        if (null != listener) {
            TaskDispatcher.post(NotifyListenerRunnable.create(this), false);
        }
    }


    /**
     * Refresh binding state from the cache.
     */
    final synchronized void refreshBindingState() {
        // Listening starts even when the state can't be used yet, so a later binding value still
        // arrives.
        startListeningBindingState();

        DJISDKCacheParamValue value = DJISDKCache.getInstance().getAvailableValue(bindingStateKey);
        // Listeners still get a state derived from what is known, e.g. a serial number with
        // support off gives NOT_SUPPORTED.
        if (TextUtils.isEmpty(serialNumber) || !realNameSupported || value == null) {
            notifyStateListeners();
            return;
        }

        Object[] values = null;
        if (null != value) {
            values = (Object[]) value.getData();
        }
        // A missing array or a first element that is not a state falls back to UNKNOWN.
        if (null != values && values[0] instanceof AircraftBindingState)
            bindingState = (AircraftBindingState) values[0];
        else
            bindingState = AircraftBindingState.UNKNOWN;

        // A fresh activation already notifies through syncCache or deactivate, so only the
        // already-active case notifies here.
        if (!activate()) {
            notifyStateListeners();
        }
    }

    private void startListeningBindingState() {
        if (!listeningBindingState) {
            DJISDKCache.getInstance().startListeningForUpdates(bindingStateKey, bindingStateListener, false);
            listeningBindingState = true;
        }
    }

    /**
     * Starts tracking the location and cached object of the current aircraft.
     *
     * @return true when activated now, false when already active.
     */
    final synchronized boolean activate() {
        if (active) return false;

        active = true;
        // Resetting location first makes the first reading count as changed in isLocationChanged,
        // whatever its distance.
        resetLocation();
        // observe changes of cached objects
        SerialNumberMonitor.getInstance().setObserver(objectChangeObserver);
        // reset sync state of local cached object by aircraft
        CachedObject object = CacheObjectManager.getInstance().getObjectWithSn(serialNumber);
        if (null == object) {
            // No cached object yet, so syncCache will create one for this serial number.
            syncState = CacheObjectSyncState.UNKNOWN;
        } else {
            syncState = object.syncState;
        }
        DJISDKCache.getInstance().startListeningForUpdates(aircraftLocationKey, locationListener, false);
        DJISDKCacheParamValue value = DJISDKCache.getInstance().getAvailableValue(aircraftLocationKey);
        // isNotify false forces the cached-object location check even when no reading is
        // available.
        updateLocation(value, false);
        // Runs at once so the new aircraft's state is reconciled with its cached object and
        // listeners are notified.
        syncCache();
        return true;
    }

    /**
     * With isNotify true, as from locationListener, the cached object is touched only when the
     * reading moved more than 1000 m or is the first valid one; e.g. a move of 0.0005 degrees of
     * latitude, about 55 m, is ignored.
     */
    synchronized void updateLocation(DJISDKCacheParamValue value, boolean isNotify) {
        // Note:
        // 1：location was changed, set notify dirty to true
        // 2：force refresh location, set notify dirty to true
        boolean isNotifyDirty = !isNotify;

        LocationCoordinate2D location2D = null;
        if (value != null && value.getData() != null) {
            LocationCoordinate3D coordinate3D = (LocationCoordinate3D) value.getData();
            // Height is dropped; only latitude and longitude are compared.
            location2D = new LocationCoordinate2D(coordinate3D.getLatitude(), coordinate3D.getLongitude());
        }

        // case 1
        if (isLocationChanged(location2D)) {
            location = location2D;
            isNotifyDirty = true;
        }

        if (isNotifyDirty) {
            boolean locationDirty = false;
            // With syncState UNKNOWN there is no cached object to update yet.
            if (CacheObjectSyncState.UNKNOWN != syncState) {
                CachedObject object = CacheObjectManager.getInstance().getObjectWithSn(serialNumber);
                // With no reading yet, the stored location stays.
                if (null != object && !isLocationInvalid()) {
                    // E.g. cached latitude 22.500000 and current 22.500002 differ by 0.000002,
                    // above 0.000001, so the object is rewritten and flagged for sync.
                    if (Math.abs(object.location.getLatitude() - location.getLatitude()) > LOCATION_EPSILON
                            || Math.abs(object.location.getLongitude() - location.getLongitude()) > LOCATION_EPSILON) {
                        object.location = location;
                        object.syncState = CacheObjectSyncState.SYNC_NEEDED;
                        locationDirty = true;
                        CacheObjectManager.getInstance().save();
                    }
                }
                // Only SYNCED is demoted; INITIAL keeps its state.
                if (locationDirty && CacheObjectSyncState.SYNCED == syncState) {
                    syncState = CacheObjectSyncState.SYNC_NEEDED;
                }
            }

            if (locationDirty) {
                // The serial-number callback hears only about a rewritten cached location, not
                // about every reading.
                notifyListener();
            }
        }
    }

    private boolean isLocationChanged(LocationCoordinate2D location2D) {
        // A null reading never counts as a change.
        if (null == location2D) return false;
        if (isLocationInvalid()) return true;
        double distance = LocationUtils.getDistanceInMeterFromTwoGPSLocations(location.getLatitude(), location.getLongitude(),
                location2D.getLatitude(), location2D.getLongitude());
        return distance > MAX_LOCATION_DISTANCE_METERS;
    }


    private void deactivate() {
        // Even when not active, listeners are told the current state, which clearSerialNumber and
        // stop rely on.
        if (!active) {
            notifyStateListeners();
            return;
        }
        active = false;
        SerialNumberMonitor.getInstance().setObserver(null);// remove global callback
        DJISDKCache.getInstance().stopListening(locationListener);
        // refreshBindingState registers this listener again on the next serial or support change.
        stopListeningBindingState();
        notifyStateListeners();
    }

    private void stopListeningBindingState() {
        if (listeningBindingState) {
            DJISDKCache.getInstance().stopListening(bindingStateListener);
            listeningBindingState = false;
        }
    }


    private void setBindingState(final AircraftBindingState state, final String phoneNum, final String serialNumber) {
        final Object[] values = new Object[]{state, phoneNum};
        setBindingValue(values, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError error) {
                // A failed write changes nothing locally.
                if (null == error) {
                    // The captured serial number keeps a late result from being applied to a
                    // different aircraft connected meanwhile.
                    if (serialNumber.equals(AircraftBinding.this.serialNumber)) {
                        bindingState = state;
                    }

                    // 如果更新成绑定成功，需要删除缓存的数据
                    if (state == AircraftBindingState.BOUND) {
                        CacheObjectManager.getInstance().removeObjectWithSN(serialNumber);
                        CacheObjectManager.getInstance().save();
                        // The serial-number callback is told the cached object is gone.
                        notifyListener();
                    }
                }
            }
        });
    }


    /**
     * This is a simple listener to {@link CacheObjectManager}
     */
    private synchronized void onObjectSyncChanged(String sn) {
        // Events for other aircraft, or arriving with no serial number, are ignored.
        if (TextUtils.isEmpty(serialNumber) || !serialNumber.equals(sn))
            return;

        CachedObject object = null;
        boolean changed = false;
        CacheObjectSyncState tempSyncState = CacheObjectSyncState.UNKNOWN;
        object = CacheObjectManager.getInstance().getObjectWithSn(serialNumber);
        // A removed object counts as UNKNOWN, so removal also registers as a change.
        if (null != object) {
            tempSyncState = object.syncState;
        }

        // E.g. syncState SYNC_NEEDED with the cached object now SYNCED is a change, after which an
        // unbound aircraft can report UNBOUND.
        if (tempSyncState != syncState) {
            syncState = tempSyncState;
            changed = true;
        }

        if (changed) {
            if (null != DJISDKCache.getInstance().getAvailableValue(bindingStateKey)) {
                // 只有在第一次体验了数据才需要进行同步
                syncCache();
            } else {
                notifyStateListeners();
            }
        }
    }


    /**
     * Sync binding state of active cache object with aircraft
     */
    final synchronized void syncCache() {
        // A bound aircraft needs no cached record: it is removed and tracking stops, and
        // deactivate notifies listeners, so the rest is skipped.
        if (bindingState == AircraftBindingState.BOUND) {
            if (CacheObjectManager.getInstance().removeObjectWithSN(serialNumber)) {
                CacheObjectManager.getInstance().save();
                notifyListener();
            }
            deactivate();
            return;
        }

        switch (syncState) {
            case UNKNOWN: {
                // First sight of this aircraft: a cached object records its current state and
                // location, while syncState itself stays UNKNOWN here.
                CachedObject object = new CachedObject(serialNumber, bindingState);
                object.location = location;
                CacheObjectManager.getInstance().addObject(object);
                CacheObjectManager.getInstance().save();
                notifyListener();
                break;
            }
            case INITIAL:
            case SYNCED:
            case SYNC_NEEDED: {
                // The cached object's state wins over the aircraft's when they differ and the
                // cached one is known.
                AircraftBindingState localBindingState = AircraftBindingState.UNKNOWN;
                String localPhoneNum = "";
                if (null != CacheObjectManager.getInstance().getObjectWithSn(serialNumber)) {
                    localBindingState = CacheObjectManager.getInstance().getObjectWithSn(serialNumber).aircraftBindingState;
                    localPhoneNum = CacheObjectManager.getInstance().getObjectWithSn(serialNumber).phoneNum;
                    if (null == localPhoneNum) localPhoneNum = "";
                }

                // when binding is not set previously, AC is bound automatically when in silent mode.
                if (silentMode && (localBindingState == AircraftBindingState.UNBOUND
                        || localBindingState == AircraftBindingState.UNBOUND_BUT_CANNOT_SYNC
                        || localBindingState == AircraftBindingState.UNKNOWN)) {
                    // E.g. silent mode with cached UNBOUND and aircraft UNBOUND: local becomes
                    // NOT_REQUIRED, which differs, so NOT_REQUIRED with the feature flag's phone
                    // number is written to the aircraft.
                    localBindingState = AircraftBindingState.NOT_REQUIRED;
                    localPhoneNum = FeatureFlagLogic.getInstance().getPhoneNum();
                }

                // bindingState changes only in the write's callback, once it reports success.
                if (localBindingState != AircraftBindingState.UNKNOWN && bindingState != localBindingState) {
                    setBindingState(localBindingState, localPhoneNum, serialNumber);
                }
                break;
            }
            default:
                break;
        }
        // Reached for every sync state except BOUND, which returned after deactivate notified.
        notifyStateListeners();
    }


    /**
     * Notify binding state change
     */
    final synchronized void notifyStateListeners() {
        AircraftBindingState tempState = bindingState;
        // Order matters: a missing serial number beats missing support, which beats an unknown raw
        // state; e.g. no serial with support off still gives UNKNOWN.
        if (TextUtils.isEmpty(serialNumber)) {
            tempState = AircraftBindingState.UNKNOWN;
        } else if (!realNameSupported) {
            tempState = AircraftBindingState.NOT_SUPPORTED;
        } else if (TextUtils.isEmpty(serialNumber) || bindingState == AircraftBindingState.UNKNOWN) {
            tempState = AircraftBindingState.UNKNOWN;
        } else {
            switch (bindingState) {
                // E.g. network up, enabled and syncState SYNC_NEEDED gives
                // UNBOUND_BUT_CANNOT_SYNC; silent mode turns UNBOUND into NOT_REQUIRED before that
                // check.
                case UNBOUND:
                    tempState = AircraftBindingState.UNBOUND;
                    if (silentMode) {
                        tempState = AircraftBindingState.NOT_REQUIRED;
                    } else if (!canSync() || CacheObjectSyncState.SYNCED != syncState) {
                        tempState = AircraftBindingState.UNBOUND_BUT_CANNOT_SYNC;
                    }
                    break;
                case BOUND:
                    tempState = AircraftBindingState.BOUND;
                    break;
                case NOT_REQUIRED:
                    tempState = AircraftBindingState.NOT_REQUIRED;
                    break;
                case INITIAL:
                    tempState = AircraftBindingState.INITIAL;
                    break;
                // Any other raw state passes through unchanged from bindingState.
                default:
                    break;
            }
        }

        // bindingState keeps the aircraft's state; getBindingState answers the derived one.
        final AircraftBindingState state = tempState;
        // Volatile so getBindingState on any thread sees this value; it is set before posting, so
        // a caller may read it before listeners run.
        derivedState = state;

        // Every call posts to every listener, even when the state is unchanged.
        if (!listeners.isEmpty()) {
            for (final AircraftBindingState.AircraftBindingStateListener listener : listeners) {
                if (null != listener) {
                    // Each listener gets its own posted task.
                    TaskDispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener)
                                listener.onUpdate(state);
                        }
                    }, false);
                }
            }
        }
    }

    /**
     * Set through setListener; called with the current serial number after cached objects change.
     */
    public interface SerialNumberCallback {
        void onSerialNumberChanged(String sn);
    }
}
