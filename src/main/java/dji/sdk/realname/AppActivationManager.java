package dji.sdk.realname;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.realname.AircraftBindingState;
import dji.common.realname.AppActivationState;
import dji.common.util.CommonCallbacks;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.sdk.realname.aircraftbinding.AircraftBinding;
import dji.sdk.realname.aircraftbinding.SerialNumberMonitor;
import dji.sdk.realname.uid.RealNameUidManager;
import dji.sdk.realname.uid.UidManagerService;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

/**
 * This is the class to manage the status of app activation and aircraft binding
 * of current product.
 */

public class AppActivationManager {

    /**
     * The holder is initialised only on first use of getInstance(), and class initialisation makes
     * that creation happen once.
     */
    private static class SingletonHolder {
        private static AppActivationManager instance = new AppActivationManager();
    }

    /**
     * Get the instance of AppActivationManager.
     *
     * @return Instance of AppActivationManager.
     */
    public static AppActivationManager getInstance() {
        return SingletonHolder.instance;
    }


    private AppActivationManager() {
    }

    /**
     * Init real name system manager.
     */
    public void init() {
        // Starts the real-name managers and then the binding managers. destroy() stops them in the
        // reverse order.
        RealNameUidManager.getInstance().start();
        UidManagerService.getInstance().start();

        AircraftBinding.getInstance().start();
        SerialNumberMonitor.getInstance().start();
    }

    /**
     * Stop the real name system managers.
     */
    public void destroy() {
        // Reverse of the order used in init(), so binding monitoring stops before the UID
        // managers.
        SerialNumberMonitor.getInstance().stop();
        AircraftBinding.getInstance().stop();
        UidManagerService.getInstance().stop();
        RealNameUidManager.getInstance().stop();
    }

    /**
     * Enable real name system.
     */
    public void enableRealNameSystem(@Nullable final CommonCallbacks.CompletionCallback callback) {
        // Runs as an action on the flight controller's "RealNameSystemEnabled" key. The callback
        // may be null and is invoked on the main thread.
        DJISDKCache.getInstance().performAction(KeyHelper.getFlightControllerKey("RealNameSystemEnabled"),
                new DJIActionCallback() {
                    @Override
                    public void onSuccess() {
                        MainThreadDispatcher.postCompletionFailure(callback, null);
                    }

                    @Override
                    public void onFails(DJIError error) {
                        MainThreadDispatcher.postCompletionFailure(callback, error);
                    }
                });
    }

    public void getRealNameSystemEnabled(@NonNull final CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        // Reads the same key that enableRealNameSystem acts on. The result is delivered on the
        // main thread.
        DJISDKCache.getInstance().getValue(KeyHelper.getFlightControllerKey("RealNameSystemEnabled"),
                new DJIGetCallback() {
                    @Override
                    public void onSuccess(DJISDKCacheParamValue value) {
                        if (value != null && value.getData() != null) {
                            MainThreadDispatcher.postSuccess(callback, (Boolean) value.getData());
                        } else {
                            MainThreadDispatcher.postFailure(callback, DJIError.COMMON_UNDEFINED);
                        }
                    }

                    @Override
                    public void onFails(DJIError error) {
                        MainThreadDispatcher.postFailure(callback, error);
                    }
                });
    }

    /**
     * Get the current app activation status.
     *
     * @return The app activation status of this application.
     */
    @NonNull
    public AppActivationState getAppActivationState() {
        // Delegates to RealNameUidManager, which also owns the activation listeners below.
        return RealNameUidManager.getInstance().getActivationState();
    }

    /**
     * Get the current aircraft binding status.
     *
     * @return The aircraft binding status of current connected aircraft.
     */
    @NonNull
    public AircraftBindingState getAircraftBindingState() {
        // Delegates to AircraftBinding, which also owns the binding listeners below.
        return AircraftBinding.getInstance().getBindingState();
    }

    public void resetBindingState(final CommonCallbacks.CompletionCallback callback) {
        AircraftBinding.getInstance().resetBinding(callback);
    }

    public void bindDevice(final CommonCallbacks.CompletionCallback callback) {
        AircraftBinding.getInstance().markBound(callback);
    }


    /**
     * Enable or disable the country code support.
     */
    public void setCountryCodeEnabled(boolean enabled) {
        // Both the serial number monitor and the binding manager get the same flag, so they stay
        // in step.
        SerialNumberMonitor.getInstance().setEnabled(enabled);
        AircraftBinding.getInstance().setEnabled(enabled);
    }

    /**
     * Add a listener to monitor the binding status change.
     *
     * @param listener The listener the change of the binding status.
     */
    public void addAircraftBindingStateListener(@NonNull AircraftBindingState.AircraftBindingStateListener listener) {
        AircraftBinding.getInstance().addBindingStateListener(listener);
    }

    /**
     * Add a listener to monitor the activation status change.
     *
     * @param listener The listener the change of the activation status.
     */
    public void addAppActivationStateListener(@NonNull AppActivationState.AppActivationStateListener listener) {
        RealNameUidManager.getInstance().addListener(listener);
    }

    /**
     * Remove the listener.
     *
     * @param listener Remove the listener monitor the binding status change.
     */
    public void removeAircraftBindingStateListener(@NonNull AircraftBindingState.AircraftBindingStateListener listener) {
        AircraftBinding.getInstance().removeBindingStateListener(listener);
    }

    /**
     * Remove the listener.
     *
     * @param listener Remove the listener monitor the activation status change.
     */
    public void removeAppActivationStateListener(@NonNull AppActivationState.AppActivationStateListener listener) {
        RealNameUidManager.getInstance().removeListener(listener);
    }

}
