/*
 * Builds cache keys whose component strings match the handler names and DJISDKManager's cleared
 * components.
 */
package dji.sdksharedlib.extension;

import dji.sdksharedlib.keycatalog.DJISDKCacheKey;

/**
 * Builds the cache keys of the components.
 */
public class KeyHelper {

    /**
     * Sub-component name used by the flight controller's intelligent flight assistant keys.
     */
    public static final String INTELLIGENT_FLIGHT_ASSISTANT = "IntelligentFlightAssistant";

    /**
     * Sub-component stays null, so the path has no sub part: getProductKey("X") gives
     * "Product/0/X".
     */
    public static DJISDKCacheKey get(String component, int index, String paramKey) {
        return new DJISDKCacheKey.Builder().component(component).index(index).paramKey(paramKey).build();
    }

    public static DJISDKCacheKey getProductKey(String paramKey) {
        return get("Product", 0, paramKey);
    }

    public static DJISDKCacheKey getFlightControllerKey(String paramKey) {
        return get("FlightController", 0, paramKey);
    }

    public static DJISDKCacheKey getRemoteControllerKey(String paramKey) {
        return get("RemoteController", 0, paramKey);
    }

    public static DJISDKCacheKey getCameraKey(int index, String paramKey) {
        return get("Camera", index, paramKey);
    }

    public static DJISDKCacheKey getGimbalKey(int index, String paramKey) {
        return get("Gimbal", index, paramKey);
    }

    /**
     * Defaults to gimbal 0.
     */
    public static DJISDKCacheKey getGimbalKey(String paramKey) {
        return getGimbalKey(0, paramKey);
    }

    /**
     * A key of the flight controller's intelligent flight assistant.
     */
    public static DJISDKCacheKey getIntelligentFlightAssistantKey(String paramKey) {
        // Gives the path "FlightController/0/IntelligentFlightAssistant/0/X" and shares the
        // FlightController handler; these keys are cleared along with that component.
        return new DJISDKCacheKey.Builder().component("FlightController")
                .index(0)
                .subComponent(INTELLIGENT_FLIGHT_ASSISTANT)
                .subComponentIndex(0)
                .paramKey(paramKey)
                .build();
    }
}
