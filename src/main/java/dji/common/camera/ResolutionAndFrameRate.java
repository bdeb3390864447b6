/*
 * Pairs a video resolution with a frame rate in one immutable value. Neither is checked, so either
 * may be null or UNKNOWN, just as the caller passed it.
 */
package dji.common.camera;

import dji.common.camera.SettingsDefinitions.VideoFrameRate;
import dji.common.camera.SettingsDefinitions.VideoResolution;

public class ResolutionAndFrameRate {

    private final VideoResolution resolution;
    private final VideoFrameRate frameRate;

    public ResolutionAndFrameRate(VideoResolution resolution, VideoFrameRate frameRate) {
        this.resolution = resolution;
        this.frameRate = frameRate;
    }

    public VideoResolution getResolution() {
        return resolution;
    }

    public VideoFrameRate getFrameRate() {
        return frameRate;
    }
}
