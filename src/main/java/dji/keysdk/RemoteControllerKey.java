/*
 * Supplies string parameter names for remote-controller values and turns them into
 * RemoteControllerKey objects, each wrapping a DJISDKCacheKey. The public create fixes the index
 * at 0 and forwards to a private overload. That overload gets the cache key from KeyHelper.get
 * with the component name "RemoteController" and passes it to createWithCacheKey, the only caller
 * of the private constructor. Each call yields a new key; for example, create(CHARGE_REMAINING)
 * ends in KeyHelper.get("RemoteController", 0, "ChargeRemaining").
 */
package dji.keysdk;

import android.support.annotation.CheckResult;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RemoteControllerKey extends DJIKey {

    /**
     * Marker annotation with no elements, placed on the paramKey parameters. CLASS retention keeps
     * it out of reach of reflection at run time, and no check ties the passed string to the
     * constants below.
     */
    @Retention(RetentionPolicy.CLASS)
    @interface RemoteControllerParamKey {
    }

    /**
     * Values here go to KeyHelper.get as the parameter name. SERIAL_NUMBER holds the same string
     * as FlightControllerKey.SERIAL_NUMBER, but it is paired with the "RemoteController" component
     * name, so the two keys are built differently.
     */
    public static final String DISPLAY_NAME = "DisplayName";
    public static final String SERIAL_NUMBER = "SerialNumber";
    public static final String LEFT_STICK_VALUE = "LeftStickValue";
    public static final String RIGHT_STICK_VALUE = "RightStickValue";
    public static final String LEFT_WHEEL = "LeftWheel";
    public static final String RIGHT_WHEEL = "RightWheel";
    public static final String TRANSFORMATION_SWITCH = "TransformationSwitch";
    public static final String FLIGHT_MODE_SWITCH_POSITION = "FlightModeSwitchPosition";
    public static final String GO_HOME_BUTTON = "GoHomeButton";
    public static final String RECORD_BUTTON = "RecordButton";
    public static final String SHUTTER_BUTTON = "ShutterButton";
    public static final String CUSTOM_BUTTON_1 = "CustomButton1";
    public static final String CUSTOM_BUTTON_2 = "CustomButton2";
    public static final String PAUSE_BUTTON = "PauseButton";
    public static final String PLAYBACK_BUTTON = "PlaybackButton";
    public static final String FIVE_D_BUTTON = "FiveDButton";
    public static final String GPS_DATA = "GPSData";
    public static final String CHARGE_REMAINING = "ChargeRemaining";
    public static final String FOCUS_CONTROLLER_IS_WORKING = "FocusControllerIsWorking";
    public static final String FOCUS_CONTROLLER_CONTROL_TYPE = "FocusControllerControlType";
    public static final String FOCUS_CONTROLLER_DIRECTION = "FocusControllerDirection";
    public static final String REQUEST_GIMBAL_CONTROL = "RequestGimbalControl";
    public static final String RESPONSE_TO_REQUEST_FOR_GIMBAL_CONTROL = "ResponseToRequestForGimbalControl";
    public static final String AIRCRAFT_MAPPING_STYLE = "AircraftMappingStyle";
    public static final String AIRCRAFT_CUSTOM_MAPPING = "AircraftCustomMapping";
    public static final String GIMBAL_MAPPING_STYLE = "GimbalMappingStyle";
    public static final String CUSTOM_GIMBAL_MAPPING = "CustomGimbalMapping";
    public static final String LEFT_WHEEL_GIMBAL_CONTROL_AXIS = "LeftWheelGimbalControlAxis";
    public static final String CUSTOM_BUTTON_TAGS = "CustomButtonTags";
    public static final String PAIRING_STATE = "PairingState";
    public static final String GIMBAL_CONTROL_SPEED_COEFFICIENT = "GimbalControlSpeedCoefficient";

    //==============================MASTER SLAVE==============================//
    public static final String NAME = "Name";
    /**
     * Like every other constant here, this is only a parameter name handed to KeyHelper, not a
     * credential value.
     */
    public static final String PASSWORD = "Password";
    public static final String AVAILABLE_MASTERS = "AvailableMasters";
    public static final String MASTER_SEARCHING_STATE = "MasterSearchingState";
    public static final String SLAVE_LIST = "SlaveList";
    public static final String START_PAIRING = "StartPairing";
    public static final String STOP_PAIRING = "StopPairing";
    public static final String MODE = "Mode";
    public static final String CONNECT_TO_MASTER = "connectToMaster";
    public static final String CONNECTED_MASTER_CREDENTIALS = "ConnectedMasterCredentials";
    public static final String START_SEARCH_MASTER = "StartSearchMaster";
    public static final String STOP_MASTER_SEARCHING = "StopMasterSearching";
    public static final String IS_MASTER_SLAVE_MODE_SUPPORTED = "IsMasterSlaveModeSupported";
    public static final String IS_FOCUS_CONTROLLER_SUPPORTED = "IsFocusControllerSupported";
    public static final String IS_MASTER_SLAVE_MODE_V2_SUPPORTED = "IsMasterSlaveModeV2Supported";
    public static final String SET_MASTER_AUTH_CODE = "SetMasterAuthCode";
    public static final String MASTER_LIST = "MasterList";
    public static final String GET_MASTER_AUTH_CODE = "GetMasterAuthCode";
    public static final String CONNECT_TO_MASTER_WITH_ID = "connectToMasterWithID";
    public static final String MASTER_SLAVE_STATE = "MasterSlaveState";
    public static final String CHARGE_MOBILE_MODE = "ChargeMobileMode";
    //============================MASTER SLAVE END============================//

    //=======================Professional RC=======================//
    public static final String BUTTON_EVENT_OF_PROFESSIONAL_RC = "buttonEventOfProfessionalRc";
    /**
     * The value is "commit_changes", which is shorter than the constant's name. As elsewhere, only
     * the value reaches KeyHelper, so renaming the constant leaves the key unchanged.
     */
    public static final String COMMIT_CHANGES_FOR_PROFESSIONAL_RC = "commit_changes";
    public static final String RESET_PROFESSIONAL_RC = "reset_professional_rc";
    public static final String GET_SINGLE_CONFIG_OF_PROFESSIONAL_RC = "get_single_config_of_professional_rc";
    public static final String SET_SINGLE_CONFIG_OF_PROFESSIONAL_RC = "set_single_config_of_professional_rc";
    public static final String GET_FULL_CONFIG_OF_PROFESSIONAL_RC = "get_full_config_of_professional_rc";
    //=======================Professional RC End=======================//

    public static RemoteControllerKey create(@RemoteControllerParamKey @NonNull String paramKey) {
        // The public API only ever passes index 0, so no other remote-controller index can be
        // reached through this class.
        return create(paramKey, 0);
    }

    /**
     * Only lint checks the 0..10 range on index. The component name, the index and the parameter
     * name go to KeyHelper.get, and the returned cache key is wrapped.
     */
    private static RemoteControllerKey create(@RemoteControllerParamKey @NonNull String paramKey,
                                              @IntRange(from = 0L, to = 10L) int index) {
        return createWithCacheKey(KeyHelper.get("RemoteController", index, paramKey));
    }

    /**
     * Private, so only createWithCacheKey makes instances, and the cache key is passed unchanged
     * to DJIKey.
     */
    private RemoteControllerKey(@NonNull DJISDKCacheKey cacheKey) {
        super(cacheKey);
    }

    @CheckResult
    private static RemoteControllerKey createWithCacheKey(@NonNull DJISDKCacheKey cacheKey) {
        return new RemoteControllerKey(cacheKey);
    }
}
