/*
 * Remote controller variant that marks C1/C2, go-home, playback, record and shutter buttons, the
 * right wheel and the transformation switch as present, and implements master-slave calls through
 * "RemoteController" SDK cache keys. The authorization code is written as a value, connecting is
 * an action carrying the AuthorizationInfo, and the master list is read and checked to be a
 * String[]. Pushed master-slave status events are copied into one reused MasterSlaveState and
 * handed to the callback stored in the base class, and setting a callback replays the latest push
 * at once.
 */
package dji.sdk.remotecontroller;

import android.support.annotation.NonNull;

import dji.common.error.DJIError;
import dji.common.error.DJIRemoteControllerError;
import dji.common.remotecontroller.AuthorizationInfo;
import dji.common.remotecontroller.MasterSlaveState;
import dji.common.remotecontroller.RCMode;
import dji.common.util.CommonCallbacks;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.internal.util.Util;
import dji.midware.data.model.P3.DataWifiGetPushMasterSlaveStatus;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Master-slave capable remote controller with the transformation switch.
 */
public class MasterSlaveRemoteController extends CommonRemoteController {

    /**
     * Created on the first push and then changed in place on each later push, so a callback
     * receives the same object each time.
     */
    private MasterSlaveState masterSlaveState;

    @Override
    public void setMasterAuthorizationCode(@NonNull String authCode, CommonCallbacks.CompletionCallback callback) {
        DJISDKCache.getInstance().setValue(new DJISDKCacheKey.Builder().component("RemoteController").paramKey("SetMasterAuthCode").build(), authCode, Util.getDefaultSetCallback(callback));
    }

    @Override
    public void connectToMaster(@NonNull AuthorizationInfo info, CommonCallbacks.CompletionCallback callback) {
        DJISDKCache.getInstance().performAction(new DJISDKCacheKey.Builder().component("RemoteController").paramKey("connectToMasterWithID").build(), Util.getDefaultActionCallback(callback), info);
    }

    @Override
    public void getMasters(@NonNull final CommonCallbacks.CompletionCallbackWith<String[]> callback) {
        // Only a non-null String[] payload counts as success; anything else is reported as
        // COMMON_EXECUTION_FAILED, and both outcomes are posted through MainThreadDispatcher.
        DJISDKCache.getInstance().getValue(new DJISDKCacheKey.Builder().component("RemoteController").paramKey("MasterList").build(), new DJIGetCallback() {
            @Override
            public void onSuccess(final DJISDKCacheParamValue result) {
                if (result != null && result.getData() != null && result.getData() instanceof String[]) {
                    MainThreadDispatcher.postSuccess(callback, (String[]) result.getData());
                } else {
                    MainThreadDispatcher.postFailure(callback, DJIRemoteControllerError.COMMON_EXECUTION_FAILED);
                }
            }

            @Override
            public void onFails(final DJIError error) {
                MainThreadDispatcher.postFailure(callback, error);
            }
        });
    }

    @Override
    public boolean isMasterSlaveModeSupported() {
        // Reads only the cached value without querying the device; a missing value counts as
        // unsupported.
        DJISDKCacheParamValue value = DJISDKCache.getInstance().getAvailableValue
                (
                        new DJISDKCacheKey.Builder()
                                .component("RemoteController")
                                .paramKey("IsMasterSlaveModeV2Supported").build()
                );
        if (null != value) {
            return (boolean) value.getData();
        } else {
            return false;
        }
    }

    @Override
    public void setMasterSlaveStateCallback(final MasterSlaveState.Callback callback) {
        super.setMasterSlaveStateCallback(callback);
        // Feeds the shared push instance straight to the handler, on the caller's thread, so the
        // new callback gets the current state without waiting for the next push.
        onEvent3BackgroundThread(DataWifiGetPushMasterSlaveStatus.getInstance());
    }

    public MasterSlaveRemoteController() {
        hardwareState.getC1Button().setPresent(true);
        hardwareState.getC2Button().setPresent(true);
        hardwareState.getGoHomeButton().setPresent(true);
        hardwareState.getPlaybackButton().setPresent(true);
        hardwareState.getRecordButton().setPresent(true);
        hardwareState.getRightWheel().setPresent(true);
        hardwareState.getShutterButton().setPresent(true);
        hardwareState.getTransformationSwitch().setPresent(true);
    }

    /**
     * EventBus BACKGROUND mode runs this on a background thread, or on the posting thread if that
     * isn't the main thread; the callback is invoked on that same thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataWifiGetPushMasterSlaveStatus masterSlaveStatus) {
        if (masterSlaveState == null) {
            masterSlaveState = new MasterSlaveState();
        }
        masterSlaveState.setMasterId(masterSlaveStatus.getMasterId());
        masterSlaveState.setSlaveId(masterSlaveStatus.getSlaveId());
        masterSlaveState.setAuthorizationCode(masterSlaveStatus.getAuthCode());
        // Connected only when the connect state string equals "on"; calling equals on the literal
        // also covers a null state.
        masterSlaveState.setIsConnected("on".equals(masterSlaveStatus.getConnectState()));
        masterSlaveState.setFreqPoint(masterSlaveStatus.getFreqPoint());
        // Maps the status mode's numeric value to an RCMode through RCMode.find.
        masterSlaveState.setRcMode(RCMode.find(masterSlaveStatus.getStatusMode().getValue()));
        masterSlaveState.setSendFreq(masterSlaveStatus.getSendFreq());
        masterSlaveState.setReceiveFreq(masterSlaveStatus.getRecvFreq());
        masterSlaveState.setRssi(masterSlaveStatus.getRssi());

        if (masterSlaveStateUpdateCallback != null) {
            masterSlaveStateUpdateCallback.onUpdate(masterSlaveState);
        }
    }


}
