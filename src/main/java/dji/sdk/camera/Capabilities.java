/*
 * Keeps only the camera index it was made for. setCameraComponentIndex points it at another
 * camera.
 */
package dji.sdk.camera;

/**
 * What the camera of one index can do.
 */
public class Capabilities {

    private int cameraComponentIndex;

    public Capabilities(int cameraComponentIndex) {
        this.cameraComponentIndex = cameraComponentIndex;
    }

    public void setCameraComponentIndex(int cameraComponentIndex) {
        this.cameraComponentIndex = cameraComponentIndex;
    }

    /**
     * Holds nothing of its own to release.
     */
    public void destroy() {
    }
}
