/*
 * Tracks whether the app has finished real-name activation with the flight controller, and tells
 * registered listeners when that state changes. start() resets all state and registers listeners
 * with UidManagerService for the UID string and UID state, and with the SDK cache for the
 * "RealNameSupported" key. While support is true, it also watches "RealNameSystemHasWrittenUID",
 * and it asks for the real-name system to be enabled when the cached enabled flag is false or
 * missing. Every change from these sources flows into writeUidIfNeeded, which pushes the UID until
 * the flight controller reports it written, and into updateActivationState, which derives the
 * public state. stop() detaches everything and cancels any pending retry.
 */
package dji.sdk.realname.uid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import dji.common.error.DJIError;
import dji.common.realname.AppActivationState;
import dji.common.util.CommonCallbacks;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.internal.util.Util;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.extension.ValueUtils;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import dji.sdksharedlib.thread.CallbackExecutor;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class RealNameUidManager {

    private static final String TAG = "UIDWriter";

    private String uid;
    /**
     * Null means support is not yet known, which maps to UNKNOWN in updateActivationState.
     */
    private Boolean realNameSupported;

    AppActivationState activationState;
    /**
     * Once true, writeUidIfNeeded stops writing, and a supported aircraft derives ACTIVATED.
     */
    boolean uidWritten = false;
    private UIDState uidState;
    /**
     * Guards registration of writtenStatusListener so that start and stop stay balanced.
     */
    private boolean listeningForWriteStatus = false;
    /**
     * Holds the pending retry timer; scheduleRetry cancels the previous one first, so at most one
     * is pending.
     */
    private Subscription uidSubscription;

    /**
     * A copy-on-write list lets updateActivationState iterate a snapshot while other threads add
     * or remove listeners.
     */
    private final List<AppActivationState.AppActivationStateListener> listeners = new CopyOnWriteArrayList<>();

    public static RealNameUidManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * When support turns true, starts the written-status watch and checks that the real-name
     * system is enabled; on false or null it stops that watch; it always recomputes the state.
     */
    private DJIParamAccessListener realNameSupportedListener = new DJIParamAccessListener() {
        @Override
        public void onValueChange(final DJISDKCacheKey key, final DJISDKCacheParamValue oldValue, final DJISDKCacheParamValue newValue) {
            boolean shouldKeepListening = false;
            if (null != newValue) {
                realNameSupported = (Boolean) newValue.getData();
                if (null != realNameSupported && realNameSupported) {
                    shouldKeepListening = true;
                    startListeningWrittenStatus();
                    checkRealNameEnabled();
                }
            } else {
                realNameSupported = null;
            }
            // Keeps the written-status subscription alive only while support is true.
            if (!shouldKeepListening) {
                stopListeningWrittenStatus();
            }
            updateActivationState();
        }
    };

    // Tracks whether the flight controller reports the UID as written.
    private DJIParamAccessListener writtenStatusListener = (key, oldValue, newValue) -> {
        if (null != newValue) {
            // If the controller now reports the UID as written, the write attempt below does
            // nothing.
            uidWritten = ValueUtils.toBoolean(newValue.getData());
            writeUidIfNeeded();
            updateActivationState();
        }
    };

    private UidManagerService.UidStateListener uidStateListener = new UidManagerService.UidStateListener() {
        @Override
        public void onStateChanged(final UIDState state) {
            uidState = state;
            updateActivationState();
        }
    };

    private UidManagerService.UidStringListener uidListener = new UidManagerService.UidStringListener() {

        @Override
        public void onUidChanged(final String uid) {
            // An empty UID is stored but never written, since shouldWriteUid rejects it.
            RealNameUidManager.this.uid = uid;
            writeUidIfNeeded();
            updateActivationState();
        }
    };

    /**
     * Only instance comes from InstanceHolder, created on the first getInstance call.
     */
    private RealNameUidManager() {
    }

    public void addListener(@NonNull final AppActivationState.AppActivationStateListener appActivationStateListener) {
        if (!listeners.contains(appActivationStateListener)) {
            listeners.add(appActivationStateListener);
        }
    }

    public boolean removeListener(@NonNull AppActivationState.AppActivationStateListener appActivationStateListener) {
        return listeners.remove(appActivationStateListener);
    }

    public AppActivationState getActivationState() {
        return activationState;
    }

    /**
     * Resets to UNKNOWN first, so the final updateActivationState notifies only if the derived
     * state differs; for example, supported, not written and not IN_CHINA_NOT_LOGGED_IN stays
     * UNKNOWN silently.
     */
    public void start() {
        activationState = AppActivationState.UNKNOWN;
        uidState = UIDState.NOT_INITIALIZED;
        uid = "";
        uidWritten = false;
        realNameSupported = null;

        // Each listener is registered before its current value is read, so a change between the
        // two calls is not lost.
        UidManagerService.getInstance().setUidStateListener(uidStateListener);
        uidState = UidManagerService.getInstance().getUidState();
        UidManagerService.getInstance().setUidStringListener(uidListener);
        uid = UidManagerService.getInstance().getUid();

        final DJISDKCacheKey supportRealNameKey = KeyHelper.getFlightControllerKey("RealNameSupported");
        // Registered with false, unlike the written-status watch; the current value is read
        // separately on the next line.
        DJISDKCache.getInstance().startListeningForUpdates(supportRealNameKey, realNameSupportedListener, false);
        final DJISDKCacheParamValue supportedValue = DJISDKCache.getInstance().getAvailableValue(supportRealNameKey);
        if (supportedValue != null) {
            realNameSupported = (Boolean) supportedValue.getData();
        }
        // Boolean.TRUE.equals treats a null, unknown support as false.
        if (Boolean.TRUE.equals(realNameSupported)) {
            startListeningWrittenStatus();
        }
        checkRealNameEnabled();
        writeUidIfNeeded();
        updateActivationState();
    }

    /**
     * Also empties the listener list, so callers must add listeners again after the next start;
     * activationState keeps its last value.
     */
    public void stop() {
        clearListeners();
        stopListeningWrittenStatus();
        DJISDKCache.getInstance().stopListening(realNameSupportedListener);
        UidManagerService.getInstance().setUidStateListener(null);
        UidManagerService.getInstance().setUidStringListener(null);
        cancelScheduled();
    }

    private void clearListeners() {
        if (!listeners.isEmpty()) {
            listeners.clear();
        }
    }

    private void startListeningWrittenStatus() {
        // The guard keeps the written-status listener from being registered twice. The current
        // value, if any, is heard at once.
        if (!listeningForWriteStatus) {
            DJISDKCache.getInstance().startListeningForUpdates(KeyHelper.getFlightControllerKey("RealNameSystemHasWrittenUID"), writtenStatusListener, true);
            listeningForWriteStatus = true;
        }
    }

    private void stopListeningWrittenStatus() {
        if (listeningForWriteStatus) {
            DJISDKCache.getInstance().stopListening(writtenStatusListener);
            listeningForWriteStatus = false;
        }
    }

    /**
     * Runs retry once on the computation scheduler after the given seconds.
     */
    private synchronized void scheduleRetry(final Runnable retry, final long seconds) {
        cancelScheduled();
        uidSubscription = Observable
                .timer(seconds, TimeUnit.SECONDS, Schedulers.computation())
                .subscribe(tick -> retry.run());
    }

    private synchronized void cancelScheduled() {
        if (null != uidSubscription && !uidSubscription.isUnsubscribed()) {
            uidSubscription.unsubscribe();
        }
    }

    /**
     * TextUtils.isEmpty treats a null UID as empty.
     */
    private boolean shouldWriteUid() {
        return !uidWritten && !TextUtils.isEmpty(uid);
    }

    private void writeUid(final String uid, final CommonCallbacks.CompletionCallback callback) {
        DJISDKCache.getInstance().setValue(KeyHelper.getFlightControllerKey("RealNameSystemUID"), uid, Util.getDefaultSetCallback(callback));
    }

    final synchronized void writeUidIfNeeded() {
        if (shouldWriteUid()) {
            writeUid(uid, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(final DJIError djiError) {
                    // Only a timeout retries, one second later and again on each further timeout;
                    // other errors end the attempts until the UID or written status changes.
                    if (djiError == DJIError.COMMON_TIMEOUT) {
                        scheduleRetry(() -> writeUidIfNeeded(), 1);
                    }
                }
            });
        }
    }

    /**
     * Null support gives UNKNOWN, false gives NOT_SUPPORTED, supported and written gives
     * ACTIVATED, and supported but not written gives LOGIN_REQUIRED only for
     * IN_CHINA_NOT_LOGGED_IN; otherwise the previous state is kept. Listeners are notified through
     * CallbackExecutor, and only on a change.
     */
    final synchronized void updateActivationState() {
        final AppActivationState previousState = this.activationState;
        AppActivationState newState = previousState;
        if (realNameSupported == null) {
            newState = AppActivationState.UNKNOWN;
        } else if (!realNameSupported) {
            newState = AppActivationState.NOT_SUPPORTED;
        } else {
            if (!uidWritten) {
                if (uidState == UIDState.IN_CHINA_NOT_LOGGED_IN) {
                    newState = AppActivationState.LOGIN_REQUIRED;
                }
            } else {
                newState = AppActivationState.ACTIVATED;
            }
        }
        if (newState != previousState) {
            activationState = newState;
            if (!listeners.isEmpty()) {
                for (AppActivationState.AppActivationStateListener listener : listeners) {
                    if (listener != null) {
                        CallbackExecutor.post(() -> listener.onUpdate(activationState), false);
                    }
                }
            }
        }
    }

    /**
     * Enables when the cached flag is false or has not yet been cached; no result is reported.
     */
    private void checkRealNameEnabled() {
        final DJISDKCacheParamValue enabledValue = DJISDKCache.getInstance()
                .getAvailableValue(KeyHelper.getFlightControllerKey(
                        "RealNameSystemEnabled"));
        if (enabledValue != null) {
            boolean enabled = ValueUtils.toBoolean(enabledValue.getData());
            if (!enabled) {
                enableRealName(null);
            }
        } else {
            enableRealName(null);
        }
    }

    private void enableRealName(@Nullable final CommonCallbacks.CompletionCallback callback) {
        DJISDKCache.getInstance().performAction(KeyHelper.getFlightControllerKey("RealNameSystemEnabled"), new DJIActionCallback() {

            @Override
            public void onSuccess() {
                // Success is passed on as a null error.
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(final DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    private static class InstanceHolder {
        private static final RealNameUidManager INSTANCE = new RealNameUidManager();
    }
}
