package dji.sdksharedlib.extension;

import dji.sdksharedlib.keycatalog.DJISDKCacheKey;

/**
 * Builds the cache keys of the components.
 */
public class KeyHelper {

    public static final String INTELLIGENT_FLIGHT_ASSISTANT = "IntelligentFlightAssistant";

    public static DJISDKCacheKey get(String component, int index, String paramKey) {
        return new DJISDKCacheKey.Builder().component(component).index(index).paramKey(paramKey).build();
    }

    /**
     * A key of the flight controller's intelligent flight assistant.
     */
    public static DJISDKCacheKey getIntelligentFlightAssistantKey(String paramKey) {
        return new DJISDKCacheKey.Builder().component("FlightController")
                .index(0)
                .subComponent(INTELLIGENT_FLIGHT_ASSISTANT)
                .subComponentIndex(0)
                .paramKey(paramKey)
                .build();
    }
}
