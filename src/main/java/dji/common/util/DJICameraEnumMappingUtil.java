/*
 * Instance methods that pass the raw code straight to the enums' find methods with no mapping of
 * their own, so what an unknown code returns depends on find.
 */
package dji.common.util;

import dji.common.camera.SettingsDefinitions.VideoFrameRate;
import dji.common.camera.SettingsDefinitions.VideoResolution;

/**
 * Turns the camera's video codes into the settings' constants.
 */
public class DJICameraEnumMappingUtil {

    public VideoResolution mapProtocolToResolution(int value) {
        return VideoResolution.find(value);
    }

    public VideoFrameRate mapProtocolToFrameRate(int value) {
        return VideoFrameRate.find(value);
    }
}
