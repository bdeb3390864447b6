/*
 * Maps the RemoteController API onto the SDK cache. Setters, getters and actions each build a
 * RemoteController cache key from a fixed name and wrap the caller's callback in the shared Util
 * adapters. The constructor subscribes to EventBus and destroy unsubscribes. In between, RC push
 * packets arrive on an EventBus background thread, update state or build value objects, and go
 * straight to the stored callbacks on that same thread. Master searching is the one stateful flow:
 * a successful start installs a cache listener on the master list, and the next start,
 * stopMasterSearching or destroy removes it.
 */
package dji.sdk.remotecontroller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dji.common.error.DJIError;
import dji.common.error.DJIRemoteControllerError;
import dji.common.remotecontroller.AircraftMapping;
import dji.common.remotecontroller.AircraftMappingStyle;
import dji.common.remotecontroller.AuthorizationInfo;
import dji.common.remotecontroller.ChargeMobileMode;
import dji.common.remotecontroller.ChargeRemaining;
import dji.common.remotecontroller.ConnectToMasterResult;
import dji.common.remotecontroller.Credentials;
import dji.common.remotecontroller.CustomButtonTags;
import dji.common.remotecontroller.FocusControllerState;
import dji.common.remotecontroller.GPSData;
import dji.common.remotecontroller.GimbalAxis;
import dji.common.remotecontroller.GimbalControlSpeedCoefficient;
import dji.common.remotecontroller.GimbalMapping;
import dji.common.remotecontroller.GimbalMappingStyle;
import dji.common.remotecontroller.HardwareState;
import dji.common.remotecontroller.Information;
import dji.common.remotecontroller.PairingState;
import dji.common.remotecontroller.RCMode;
import dji.common.remotecontroller.RequestGimbalControlResult;
import dji.common.remotecontroller.ResponseForGimbalControl;
import dji.common.util.CommonCallbacks;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.internal.util.ConnectivityUtil;
import dji.internal.util.Util;
import dji.midware.component.DJIComponentManager;
import dji.midware.data.model.P3.DataRcGetPushBatteryInfo;
import dji.midware.data.model.P3.DataRcGetPushFocusControllerStatus;
import dji.midware.data.model.P3.DataRcGetPushGimbalControlRequest;
import dji.midware.data.model.P3.DataRcGetPushGpsInfo;
import dji.midware.data.model.P3.DataRcGetPushParams;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

/**
 * The concrete base of the remote controllers: its operations go to the RemoteController keys of
 * the cache, and the RC's pushes feed the stored callbacks. An action with an outcome (connecting
 * to a master, asking for gimbal control) leaves the outcome under its own key.
 */
public class CommonRemoteController extends RemoteController {

    /** Every part starts absent; the subclass constructors mark what the model has. */
    protected HardwareState hardwareState = new HardwareState();

    /**
     * At most one listener is held at a time, guarded by this object's lock through the
     * synchronized listen and stop methods.
     */
    private DJIParamAccessListener masterListListener;

    public CommonRemoteController() {
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * True for the controllers with a pause button in place of playback.
     */
    protected boolean isPauseSupported() {
        // Asked on every push, so it follows the RC type connected at that moment rather than a
        // value fixed at construction.
        switch (DJIComponentManager.getInstance().getRcComponentType()) {
            case P4P:
            case P4A:
            case Spark:
            case FoldingDrone:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isConnected() {
        // Reads a shared static flag, so every instance gives the same answer.
        return ConnectivityUtil.isRemoteControllerConnected;
    }

    private static DJISDKCacheKey key(String paramKey) {
        // Every cache call in this class goes through this helper, so all the names below are
        // RemoteController keys.
        return KeyHelper.getRemoteControllerKey(paramKey);
    }

    private static void set(String paramKey, Object value, CommonCallbacks.CompletionCallback callback) {
        DJISDKCache.getInstance().setValue(key(paramKey), value, Util.getDefaultSetCallback(callback));
    }

    private static <T> void get(String paramKey, CommonCallbacks.CompletionCallbackWith<T> callback) {
        DJISDKCache.getInstance().getValue(key(paramKey), Util.<T>getDefaultGetCallback(callback));
    }

    private static void action(String paramKey, CommonCallbacks.CompletionCallback callback, Object... args) {
        // The args are passed unchanged as the action's parameters, for example the response
        // object for a gimbal control request.
        DJISDKCache.getInstance().performAction(key(paramKey), Util.getDefaultActionCallback(callback), args);
    }

    /**
     * Runs an action whose outcome the RC leaves under the action's key, and answers that outcome.
     */
    private static <T> void actionWithResult(final String paramKey, final CommonCallbacks.CompletionCallbackWith<T> callback, Object... args) {
        DJISDKCache.getInstance().performAction(key(paramKey), new DJIActionCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess() {
                // The action's outcome is read from the cache afterwards under the same key; a
                // missing value yields a success with null data, not a failure.
                DJISDKCacheParamValue value = DJISDKCache.getInstance().getAvailableValue(key(paramKey));
                // Unchecked cast: the cached data must already have the callback's type, for
                // example ConnectToMasterResult for connectToMaster.
                MainThreadDispatcher.postSuccess(callback, value == null ? null : (T) value.getData());
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postFailure(callback, error);
            }
        }, args);
    }

    private static boolean availableBoolean(String paramKey) {
        DJISDKCacheParamValue value = DJISDKCache.getInstance().getAvailableValue(key(paramKey));
        // Only a cached Boolean.TRUE gives true; a missing value, FALSE or data of another type
        // all give false.
        return value != null && Boolean.TRUE.equals(value.getData());
    }

    @Override
    public boolean isMasterSlaveModeSupported() {
        // Answers false until the cache holds this value, so a call made before the RC reports it
        // gets false.
        return availableBoolean("IsMasterSlaveModeSupported");
    }

    @Override
    public boolean isFocusControllerSupported() {
        return availableBoolean("IsFocusControllerSupported");
    }

    @Override
    public void setName(@NonNull String name, @Nullable CommonCallbacks.CompletionCallback callback) {
        set("Name", name, callback);
    }

    @Override
    public void getName(@NonNull CommonCallbacks.CompletionCallbackWith<String> callback) {
        get("Name", callback);
    }

    @Override
    public void setPassword(@NonNull String password, @Nullable CommonCallbacks.CompletionCallback callback) {
        set("Password", password, callback);
    }

    @Override
    public void getPassword(@NonNull CommonCallbacks.CompletionCallbackWith<String> callback) {
        get("Password", callback);
    }

    @Override
    public void setAircraftMappingStyle(@NonNull AircraftMappingStyle aircraftMappingStyle, @Nullable CommonCallbacks.CompletionCallback callback) {
        set("AircraftMappingStyle", aircraftMappingStyle, callback);
    }

    @Override
    public void getAircraftMappingStyle(@NonNull CommonCallbacks.CompletionCallbackWith<AircraftMappingStyle> callback) {
        get("AircraftMappingStyle", callback);
    }

    /**
     * The cache key is AircraftCustomMapping, and getCustomAircraftMapping reads the same key.
     */
    @Override
    public void setCustomAircraftMapping(@NonNull AircraftMapping aircraftMapping, @Nullable CommonCallbacks.CompletionCallback callback) {
        set("AircraftCustomMapping", aircraftMapping, callback);
    }

    @Override
    public void getCustomAircraftMapping(@NonNull CommonCallbacks.CompletionCallbackWith<AircraftMapping> callback) {
        get("AircraftCustomMapping", callback);
    }

    /**
     * Reports only whether the action was accepted; the pairing progress is read separately
     * through getPairingState.
     */
    @Override
    public void startPairing(@Nullable CommonCallbacks.CompletionCallback callback) {
        action("StartPairing", callback);
    }

    @Override
    public void stopPairing(@Nullable CommonCallbacks.CompletionCallback callback) {
        action("StopPairing", callback);
    }

    @Override
    public void getPairingState(@NonNull CommonCallbacks.CompletionCallbackWith<PairingState> callback) {
        get("PairingState", callback);
    }

    @Override
    public void setLeftWheelGimbalControlAxis(@NonNull GimbalAxis gimbalAxis, @Nullable CommonCallbacks.CompletionCallback callback) {
        set("LeftWheelGimbalControlAxis", gimbalAxis, callback);
    }

    @Override
    public void getLeftWheelGimbalControlAxis(@NonNull CommonCallbacks.CompletionCallbackWith<GimbalAxis> callback) {
        get("LeftWheelGimbalControlAxis", callback);
    }

    @Override
    public void setCustomButtonTags(@NonNull CustomButtonTags customButtonTags, @Nullable CommonCallbacks.CompletionCallback callback) {
        set("CustomButtonTags", customButtonTags, callback);
    }

    @Override
    public void getCustomButtonTags(@NonNull CommonCallbacks.CompletionCallbackWith<CustomButtonTags> callback) {
        get("CustomButtonTags", callback);
    }

    @Override
    public void setMode(@NonNull RCMode rcMode, @Nullable CommonCallbacks.CompletionCallback callback) {
        set("Mode", rcMode, callback);
    }

    @Override
    public void getMode(@NonNull CommonCallbacks.CompletionCallbackWith<RCMode> callback) {
        get("Mode", callback);
    }

    /**
     * Sends the credentials as the action's single argument and answers with the
     * ConnectToMasterResult left under the same key.
     */
    @Override
    public void connectToMaster(@NonNull Credentials credentials, @Nullable CommonCallbacks.CompletionCallbackWith<ConnectToMasterResult> callback) {
        actionWithResult("connectToMaster", callback, credentials);
    }

    @Override
    public void getConnectedMasterCredentials(@NonNull CommonCallbacks.CompletionCallbackWith<Credentials> callback) {
        get("ConnectedMasterCredentials", callback);
    }

    /**
     * Reads the same AvailableMasters key that the search listener watches, for a single answer
     * instead of updates.
     */
    @Override
    public void getAvailableMasters(@NonNull CommonCallbacks.CompletionCallbackWith<Information[]> callback) {
        get("AvailableMasters", callback);
    }

    @Override
    public void startMasterSearching(@NonNull final MasterSearchingCallback callback) {
        // Uses its own callback instead of action(), so that a success can install the master list
        // listener before the result is posted.
        DJISDKCache.getInstance().performAction(key("StartSearchMaster"), new DJIActionCallback() {
            @Override
            public void onSuccess() {
                // Listening starts before the result is posted, so an update that arrives at once
                // can reach onMasterListUpdate before onResult(null).
                listenToMasterList(callback);
                postSearchResult(callback, null);
            }

            @Override
            public void onFails(DJIError error) {
                // On failure, any listener left from an earlier search stays as it is.
                postSearchResult(callback, error);
            }
        });
    }

    private static void postSearchResult(final MasterSearchingCallback callback, final DJIError error) {
        // Posted to the main thread, like the results that Util delivers.
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(error);
            }
        });
    }

    /** The masters found while searching go to the searching callback. */
    private synchronized void listenToMasterList(final MasterSearchingCallback callback) {
        // Removes the previous search's listener first, so repeated starts never stack listeners
        // on the master list.
        stopListeningToMasterList();
        masterListListener = new DJIParamAccessListener() {
            @Override
            public void onValueChange(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, final DJISDKCacheParamValue newValue) {
                // Null values and data that is not an Information array are dropped, so only real
                // master lists reach the callback.
                if (newValue != null && newValue.getData() instanceof Information[]) {
                    MainThreadDispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs later on the main thread and reads the captured newValue, not
                            // whatever the cache holds by then.
                            callback.onMasterListUpdate((Information[]) newValue.getData());
                        }
                    });
                }
            }
        };
        DJISDKCache.getInstance().startListeningForUpdates(key("AvailableMasters"), masterListListener, false);
    }

    private synchronized void stopListeningToMasterList() {
        // Does nothing when no listener is installed, so stopMasterSearching and destroy may both
        // call it.
        if (masterListListener != null) {
            DJISDKCache.getInstance().stopListening(masterListListener);
            masterListListener = null;
        }
    }

    @Override
    public void stopMasterSearching(@Nullable CommonCallbacks.CompletionCallback callback) {
        // The listener is removed before the action is sent and whatever its outcome, so the old
        // callback gets no more updates even if stopping fails.
        stopListeningToMasterList();
        action("StopMasterSearching", callback);
    }

    @Override
    public void getMasterSearchingState(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        get("MasterSearchingState", callback);
    }

    @Override
    public void getSlaveList(@NonNull CommonCallbacks.CompletionCallbackWith<Information[]> callback) {
        get("SlaveList", callback);
    }

    @Override
    public void setGimbalMappingStyle(@NonNull GimbalMappingStyle gimbalMappingStyle, @Nullable CommonCallbacks.CompletionCallback callback) {
        set("GimbalMappingStyle", gimbalMappingStyle, callback);
    }

    @Override
    public void getGimbalMappingStyle(@NonNull CommonCallbacks.CompletionCallbackWith<GimbalMappingStyle> callback) {
        get("GimbalMappingStyle", callback);
    }

    @Override
    public void setCustomGimbalMapping(@NonNull GimbalMapping gimbalMapping, @Nullable CommonCallbacks.CompletionCallback callback) {
        set("CustomGimbalMapping", gimbalMapping, callback);
    }

    @Override
    public void getCustomGimbalMapping(@NonNull CommonCallbacks.CompletionCallbackWith<GimbalMapping> callback) {
        get("CustomGimbalMapping", callback);
    }

    @Override
    public void setGimbalControlSpeedCoefficient(@NonNull GimbalControlSpeedCoefficient gimbalControlSpeedCoefficient, @Nullable CommonCallbacks.CompletionCallback callback) {
        set("GimbalControlSpeedCoefficient", gimbalControlSpeedCoefficient, callback);
    }

    @Override
    public void getGimbalControlSpeedCoefficient(@NonNull CommonCallbacks.CompletionCallbackWith<GimbalControlSpeedCoefficient> callback) {
        get("GimbalControlSpeedCoefficient", callback);
    }

    @Override
    public void requestGimbalControl(@NonNull CommonCallbacks.CompletionCallbackWith<RequestGimbalControlResult> callback) {
        // Takes no arguments; the RequestGimbalControlResult is read from the same key after
        // success.
        actionWithResult("RequestGimbalControl", callback);
    }

    @Override
    public void respondToRequestForGimbalControl(ResponseForGimbalControl response) {
        // Passes a null callback, so the caller never learns whether the response was delivered.
        DJISDKCache.getInstance().performAction(key("ResponseToRequestForGimbalControl"), null, response);
    }

    @Override
    public void getChargeMobileMode(@NonNull CommonCallbacks.CompletionCallbackWith<ChargeMobileMode> callback) {
        get("ChargeMobileMode", callback);
    }

    @Override
    public void setChargeMobileMode(@NonNull ChargeMobileMode newMode, @Nullable CommonCallbacks.CompletionCallback callback) {
        set("ChargeMobileMode", newMode, callback);
    }

    @Override
    public void setMasterAuthorizationCode(@NonNull String authCode, @Nullable CommonCallbacks.CompletionCallback callback) {
        // Always fails with COMMON_UNSUPPORTED through the callback; the authorization code is
        // ignored.
        MainThreadDispatcher.postCompletionFailure(callback, DJIRemoteControllerError.COMMON_UNSUPPORTED);
    }

    @Override
    public void connectToMaster(@NonNull AuthorizationInfo info, @Nullable CommonCallbacks.CompletionCallback callback) {
        // Always fails with COMMON_UNSUPPORTED; the info is ignored and the Credentials overload
        // above is the one that reaches the cache.
        MainThreadDispatcher.postCompletionFailure(callback, DJIRemoteControllerError.COMMON_UNSUPPORTED);
    }

    @Override
    public void getMasters(@NonNull CommonCallbacks.CompletionCallbackWith<String[]> callback) {
        // Always fails with COMMON_UNSUPPORTED; master lists come from getAvailableMasters
        // instead.
        MainThreadDispatcher.postFailure(callback, DJIRemoteControllerError.COMMON_UNSUPPORTED);
    }

    private static HardwareState.FiveDButtonDirection direction(int value) {
        // Only the sign counts: for example 5 gives POSITIVE, -1 gives NEGATIVE and 0 gives
        // MIDDLE.
        return value > 0 ? HardwareState.FiveDButtonDirection.POSITIVE
                : value < 0 ? HardwareState.FiveDButtonDirection.NEGATIVE : HardwareState.FiveDButtonDirection.MIDDLE;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataRcGetPushParams params) {
        // The object held in hardwareState is updated in place and handed to the callback on every
        // push, so a listener that keeps it will see later pushes overwrite it.
        HardwareState state = hardwareState;
        // Raw stick values are centered on 1024: for example, rudder 1684 and throttle 364 become
        // 660 and -660.
        state.getLeftStick().setPositions(params.getRudder() - 1024, params.getThrottle() - 1024);
        // Uses aileron, then elevator, with the same 1024 offset.
        state.getRightStick().setPositions(params.getAileron() - 1024, params.getElevator() - 1024);
        state.setLeftWheel(params.getGyroValue());
        state.getRightWheel().setValue(params.getWheelOffset());
        state.getRightWheel().setClicked(params.isWheelClick());
        // Mode 2 maps to THREE and 1 to TWO; any other value, including 0, maps to ONE.
        int mode = params.getMode();
        state.setFlightModeSwitch(mode == 2 ? HardwareState.FlightModeSwitch.THREE
                : mode == 1 ? HardwareState.FlightModeSwitch.TWO : HardwareState.FlightModeSwitch.ONE);
        // Only a footstool value of 1 means DEPLOY; every other value reads as RETRACT.
        state.getTransformationSwitch().setState(params.getFootStool() == 1
                ? HardwareState.TransformationSwitchState.DEPLOY : HardwareState.TransformationSwitchState.RETRACT);
        state.getGoHomeButton().setClicked(params.isGoHome());
        state.getRecordButton().setClicked(params.isRecord());
        state.getShutterButton().setClicked(params.isShutter());
        // One button reports both: pause where the model has it, playback otherwise.
        (isPauseSupported() ? state.getPauseButton() : state.getPlaybackButton()).setClicked(params.isPlayback());
        state.getC1Button().setClicked(params.isCustom1());
        state.getC2Button().setClicked(params.isCustom2());
        state.getFiveDButton().setDirections(direction(params.getFiveDHorizontal()), direction(params.getFiveDVertical()));
        state.getFiveDButton().setClicked(params.isFiveDPress());
        // Read once into a local, so a callback cleared on another thread between the check and
        // the call cannot lead to a call on null; the callback runs on the EventBus background
        // thread.
        HardwareState.HardwareStateCallback callback = hardwareStateCallback;
        if (callback != null) {
            callback.onUpdate(state);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataRcGetPushGpsInfo gps) {
        GPSData.Callback callback = gpsDataCallback;
        if (callback != null) {
            // A new GPSData is built for each push, so unlike the hardware state, a listener may
            // keep it.
            callback.onUpdate(new GPSData(gps.getLatitude(), gps.getLongitude(), gps.getSatelliteCount(), gps.getAccuracy(), gps.isValid()));
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataRcGetPushBatteryInfo battery) {
        ChargeRemaining.Callback callback = chargeRemainingCallback;
        if (callback != null) {
            // Energy and percentage are passed through as the RC reports them.
            callback.onUpdate(new ChargeRemaining(battery.getRemainEnergy(), battery.getRemainPercent()));
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataRcGetPushGimbalControlRequest request) {
        Information.ControlRequestCallback callback = controlRequestCallback;
        if (callback != null) {
            // Only the requester's id and name come from the push.
            callback.onReceive(new Information(request.getRequesterId(), request.getRequesterName(), null, 0));
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataRcGetPushFocusControllerStatus status) {
        FocusControllerState.FocusControllerStateCallback callback = focusControllerStateCallback;
        if (callback != null) {
            FocusControllerState.ControlType[] types = FocusControllerState.ControlType.values();
            // A type from 0 up to the second-to-last index picks that constant; any other value,
            // negative or larger, gives UNKNOWN.
            int type = status.getControlType();
            // Direction 0 is CLOCKWISE and 1 is COUNTER_CLOCKWISE; anything else is UNKNOWN.
            int direction = status.getDirection();
            callback.onUpdate(new FocusControllerState(status.isWorking(),
                    type >= 0 && type < types.length - 1 ? types[type] : FocusControllerState.ControlType.UNKNOWN,
                    direction == 0 ? FocusControllerState.Direction.CLOCKWISE
                            : direction == 1 ? FocusControllerState.Direction.COUNTER_CLOCKWISE : FocusControllerState.Direction.UNKNOWN));
        }
    }

    @Override
    protected void destroy() {
        // After the superclass cleanup, removes the master list listener and the EventBus
        // subscription, so later pushes and list updates no longer reach this instance.
        super.destroy();
        stopListeningToMasterList();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
