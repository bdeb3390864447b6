package dji.sdk.remotecontroller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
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
import dji.common.remotecontroller.MasterSlaveState;
import dji.common.remotecontroller.PairingState;
import dji.common.remotecontroller.RCMode;
import dji.common.remotecontroller.RequestGimbalControlResult;
import dji.common.remotecontroller.ResponseForGimbalControl;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

/**
 * Base Remote Controller class
 */
public abstract class RemoteController extends BaseComponent {
    private static final String TAG = RemoteController.class.getName();
    /**
     * Callback for Master searching results
     */
    public interface MasterSearchingCallback {
        /**
         * Provide real-time search results.
         *
         * @param masterSearchingResult
         */
        void onMasterListUpdate(Information[] masterSearchingResult);

        /**
         * Provide master searching operation result.
         *
         * @param error
         */
        void onResult(DJIError error);
    }

    /**
     * Each callback is held in one field, and null means no one is listening. Subclasses read
     * these fields when they deliver updates.
     */
    protected CommonCallbacks.CompletionCallbackWith<Information[]> masterSearchingCallback = null;
    protected HardwareState.HardwareStateCallback hardwareStateCallback = null;
    protected GPSData.Callback gpsDataCallback = null;
    protected ChargeRemaining.Callback chargeRemainingCallback = null;
    protected MasterSlaveState.Callback masterSlaveStateUpdateCallback = null;
    protected Information.ControlRequestCallback controlRequestCallback = null;
    protected FocusControllerState.FocusControllerStateCallback focusControllerStateCallback = null;

    /**
     * Returns whether master-slave mode is supported by remote controller.
     *
     * @return Master-slave mode support status.
     */
    public abstract boolean isMasterSlaveModeSupported();

    /**
     * Returns whether focus controller is supported by remote controller.
     *
     * @return Focus controller support status.
     */
    public abstract boolean isFocusControllerSupported();

    /**
     * add callback for current Hardware state
     *
     * @param callback
     */
    public void setHardwareStateCallback(@Nullable HardwareState.HardwareStateCallback callback) {
        // This replaces any previous hardware state callback rather than adding one, and null
        // clears it.
        hardwareStateCallback = callback;
    }

    /**
     * add callback for current GPS location
     *
     * @param callback
     */
    public void setGPSDataCallback(@Nullable GPSData.Callback callback) {
        // This replaces the previous GPS callback, and null stops delivery.
        this.gpsDataCallback = callback;
    }

    /**
     * add callback for the remaining charge of remote controller
     *
     * @param callback
     */
    public void setChargeRemainingCallback(@Nullable ChargeRemaining.Callback callback) {
        // Only one charge callback is kept, and a later call overwrites it.
        this.chargeRemainingCallback = callback;
    }

    /**
     * add callback for master slave state
     *
     * @param callback
     */
    public void setMasterSlaveStateCallback(@Nullable MasterSlaveState.Callback callback) {
        // This overwrites the previous master-slave callback. MasterSlaveRemoteController
        // overrides this setter to replay the latest status straight after storing it.
        this.masterSlaveStateUpdateCallback = callback;
    }

    /**
     * add callback for the control request notification from slave
     *
     * @param callback
     */
    public void setGimbalControlRequestFromSlaveCallback(@Nullable Information.ControlRequestCallback callback) {
        // This replaces the previous slave control request callback, and null clears it.
        this.controlRequestCallback = callback;
    }

    /**
     * add callback for the state of the focus controller
     *
     * @param focusControllerStateCallback
     */
    public void setFocusControllerStateCallback(@Nullable FocusControllerState.FocusControllerStateCallback focusControllerStateCallback) {
        // This replaces the previous focus controller callback, and null clears it.
        this.focusControllerStateCallback = focusControllerStateCallback;
    }

    /**
     * Sets name of remote controller.
     *
     * @param name     The new name.
     * @param callback The callback will receive the success or fail result.
     */
    public abstract void setName(@NonNull String name, @Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Gets name of remote controller.
     *
     * @param callback The callback will receive the value when succeeds or the reason why it
     *                 failed.
     */
    public abstract void getName(@NonNull CommonCallbacks.CompletionCallbackWith<String> callback);

    /**
     * Sets the password of remote controller.
     *
     * @param password The new password to replace the former one.
     * @param callback The callback will receive the success or fail result.
     */
    public abstract void setPassword(@NonNull String password, @Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Gets the password of remote controller.
     *
     * @param callback The callback will receive the value when succeeds or the reason why it
     *                 failed.
     */
    public abstract void getPassword(@NonNull CommonCallbacks.CompletionCallbackWith<String> callback);

    /**
     * Sets up the aircraft mapping style. See {@link AircraftMappingStyle}.
     *
     * @param aircraftMappingStyle The aircraft mapping style.
     * @param callback             The callback will receive the success or fail result.
     */
    public abstract void setAircraftMappingStyle(@NonNull AircraftMappingStyle aircraftMappingStyle, @Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Gets the aircraft mapping style. See {@link AircraftMappingStyle}.
     *
     * @param callback The callback will receive the value when succeeds or the reason why it
     *                 failed.
     */
    public abstract void getAircraftMappingStyle(@NonNull CommonCallbacks.CompletionCallbackWith<AircraftMappingStyle> callback);

    /**
     * Sets up the custom aircraft mapping.
     *
     * @param aircraftMapping The customized aircraft mapping.
     * @param callback        The callback will receive the success or fail result.
     */
    public abstract void setCustomAircraftMapping(@NonNull AircraftMapping aircraftMapping, @Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Gets the custom aircraft mapping.
     *
     * @param callback The callback will receive the value when succeeds or the reason why it
     *                 failed.
     */
    public abstract void getCustomAircraftMapping(@NonNull CommonCallbacks.CompletionCallbackWith<AircraftMapping> callback);

    /**
     * Starts pairing the remote controller and aircraft.
     *
     * @param callback The callback will receive the success or fail result.
     */
    public abstract void startPairing(@Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Stop the pairing between remote controller and aircraft.
     *
     * @param callback The callback will receive the success or fail result.
     */
    public abstract void stopPairing(@Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Gets the pairing state of remote controller.
     *
     * @param callback The callback will receive the value when succeeds or the reason why it
     *                 failed.
     */
    public abstract void getPairingState(@NonNull CommonCallbacks.CompletionCallbackWith<PairingState> callback);

    /**
     * Sets left wheel axis to control gimbal. Please see {@link GimbalAxis} for more information.
     *
     * @param gimbalAxis The gimbal axis mapping to wheel.
     * @param callback   The callback will receive the success or fail result.
     */
    public abstract void setLeftWheelGimbalControlAxis(@NonNull GimbalAxis gimbalAxis, @Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Gets left wheel axis to control gimbal. Please see {@link GimbalAxis} for more information.
     *
     * @param callback The callback will receive the value when succeeds or the reason why it
     *                 failed.
     */
    public abstract void getLeftWheelGimbalControlAxis(@NonNull CommonCallbacks.CompletionCallbackWith<GimbalAxis> callback);

    /**
     * Sets the tags for custom buttons. Please see {@link CustomButtonTags}
     *
     * @param customButtonTags All the customizable button tags.
     * @param callback         The callback will receive the success or fail result.
     */
    public abstract void setCustomButtonTags(@NonNull CustomButtonTags customButtonTags, @Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Get the tags of custom buttons. Please see {@link CustomButtonTags}
     *
     * @param callback The callback will receive the value when succeeds or the reason why it
     *                 failed.
     */
    public abstract void getCustomButtonTags(@NonNull CommonCallbacks.CompletionCallbackWith<CustomButtonTags> callback);

    /**
     * Sets RC mode of remote controller.
     *
     * @param rcMode
     * @param callback
     */
    public abstract void setMode(@NonNull RCMode rcMode, @Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Gets current RC mode of remote controller.
     *
     * @param callback
     */
    public abstract void getMode(@NonNull CommonCallbacks.CompletionCallbackWith<RCMode> callback);

    /**
     * Connect WiFi to master RC.
     *
     * @param credentials
     * @param callback
     */
    public abstract void connectToMaster(@NonNull Credentials credentials, @Nullable CommonCallbacks.CompletionCallbackWith<ConnectToMasterResult> callback);

    /**
     * Get master credentials that slave RC is going to connect with.
     *
     * @param callback
     */
    public abstract void getConnectedMasterCredentials(@NonNull CommonCallbacks.CompletionCallbackWith<Credentials> callback);

    /**
     * Get available master list.
     *
     * @param callback
     */
    public abstract void getAvailableMasters(@NonNull CommonCallbacks.CompletionCallbackWith<Information[]> callback);

    /**
     * In the master-slave mode, start master searching. The callback will receive the real-time
     * searching results.
     *
     * @param callback the operation result is notified from callback.onResult. Real-time search
     *                 result is notified from callback.onMasterListUpdate
     */
    public abstract void startMasterSearching(@NonNull MasterSearchingCallback callback);

    /**
     * Stop master searching.
     *
     * @param callback
     */
    public abstract void stopMasterSearching(@Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Get current master searching status.
     *
     * @param callback
     */
    public abstract void getMasterSearchingState(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> callback);

    /**
     * Get available slave list.
     *
     * @param callback
     */
    public abstract void getSlaveList(@NonNull CommonCallbacks.CompletionCallbackWith<Information[]> callback);

    /**
     * Set up the gimbal mapping style. See {@link GimbalMappingStyle}.
     *
     * @param gimbalMappingStyle
     * @param callback
     */
    public abstract void setGimbalMappingStyle(@NonNull GimbalMappingStyle gimbalMappingStyle, @Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Get the current gimbal mapping style. See {@link GimbalMappingStyle}.
     *
     * @param callback
     */
    public abstract void getGimbalMappingStyle(@NonNull CommonCallbacks.CompletionCallbackWith<GimbalMappingStyle> callback);

    /**
     * Set up the custom gimbal mapping.
     *
     * @param gimbalMapping
     * @param callback
     */
    public abstract void setCustomGimbalMapping(@NonNull GimbalMapping gimbalMapping, @Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Get the current custom gimbal mapping.
     *
     * @param callback
     */
    public abstract void getCustomGimbalMapping(@NonNull CommonCallbacks.CompletionCallbackWith<GimbalMapping> callback);

    /**
     * Sets the control speed coefficient of left/right gimbal wheel.
     *
     * @param gimbalControlSpeedCoefficient
     * @param callback
     */
    public abstract void setGimbalControlSpeedCoefficient(@NonNull GimbalControlSpeedCoefficient gimbalControlSpeedCoefficient, @Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Get current control speed coefficient of left/right gimbal wheel.
     *
     * @param callback
     */
    public abstract void getGimbalControlSpeedCoefficient(@NonNull CommonCallbacks.CompletionCallbackWith<GimbalControlSpeedCoefficient> callback);

    /**
     * request the gimbal control
     *
     * @param callback callback function for result of sending a request
     */
    public abstract void requestGimbalControl(@NonNull CommonCallbacks.CompletionCallbackWith<RequestGimbalControlResult> callback);

    /**
     * Responds to a gimbal control request from a slave RC.
     *
     * @param response
     */
    public abstract void respondToRequestForGimbalControl(ResponseForGimbalControl response);

    /**
     * Get the charge mobile mode of the remote controller.
     *
     * @param callback
     */
    public abstract void getChargeMobileMode(@NonNull CommonCallbacks.CompletionCallbackWith<ChargeMobileMode> callback);

    /**
     * Set the charge mobile mode of the remote controller.
     *
     * @param newMode
     * @param callback
     */
    public abstract void setChargeMobileMode(@NonNull ChargeMobileMode newMode, @Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Set master's authorization code.
     *
     * @param authCode
     * @param callback
     */
    public abstract void setMasterAuthorizationCode(@NonNull String authCode, @Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Ask slave RC to connect master RC with authorization code in master-slave mode.
     *
     * @param info
     * @param callback
     */
    public abstract void connectToMaster(@NonNull AuthorizationInfo info, @Nullable CommonCallbacks.CompletionCallback callback);

    /**
     * Get master list in master-slave mode.
     *
     * @param callback
     */
    public abstract void getMasters(@NonNull CommonCallbacks.CompletionCallbackWith<String[]> callback);

    @Override
    protected void destroy() {

    }
}
