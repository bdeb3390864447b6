package dji.sdk.camera;

/**
 * Plays back the camera's files on the camera; made once the camera reports playback support.
 */
public class PlaybackManager {

    /**
     * Holds nothing of its own to release.
     */
    public void destroy() {
    }
}
