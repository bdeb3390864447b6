/*
 * Fetches one time-lapse file's preview from the camera at cameraIndex and gives it to a
 * DownloadListener as a Bitmap. fetchTimelapsePreviewImage posts the start notice and sends a
 * DataCameraGetPreviewImage command addressed by camera, file index and sub-index. On reply it
 * decodes the pixels and posts progress and then success; on an error code it posts the failure.
 * destroy only sets a flag, and both reply paths check it before posting.
 */
package dji.sdk.camera;

import android.graphics.Bitmap;

import dji.common.error.DJIError;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.midware.callback.DataCallback;
import dji.midware.data.config.P3.Ccode;
import dji.midware.data.model.P3.DataCameraGetPreviewImage;

/**
 * Fetches files' images from the camera of one index.
 */
public class MediaManager {

    private final int cameraIndex;
    /**
     * Volatile so that the value written by destroy is seen by the command callbacks, whichever
     * thread runs them.
     */
    private volatile boolean destroyed;

    public MediaManager(int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }

    /**
     * Fetches the preview image of a time-lapse file and hands it to the listener as a Bitmap.
     */
    public void fetchTimelapsePreviewImage(MediaFile mediaFile, final DownloadListener<Bitmap> listener) {
        MainThreadDispatcher.postDownloadStart(listener);
        final DataCameraGetPreviewImage command = new DataCameraGetPreviewImage()
                .setReceiverIndex(cameraIndex)
                .setFileIndex(mediaFile.getIndex())
                .setSubIndex(mediaFile.getSubIndex());
        command.start(new DataCallback() {
            @Override
            public void onSuccess(Object data) {
                // A manager destroyed meanwhile drops what arrives.
                if (destroyed) {
                    return;
                }
                byte[] pixels = command.getPixels();
                // The reply arrives whole, so progress is posted once as complete: a 4800-byte
                // reply posts 4800 of 4800.
                MainThreadDispatcher.postDownloadProgress(listener, pixels.length, pixels.length);
                MainThreadDispatcher.postDownloadSuccess(listener, decode(command.getWidth(), command.getHeight(), pixels));
            }

            @Override
            public void onFailure(Ccode ccode) {
                if (!destroyed) {
                    MainThreadDispatcher.postDownloadFailure(listener, DJIError.getDJIError(ccode));
                }
            }
        });
    }

    private static Bitmap decode(int width, int height, byte[] pixels) {
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            // Each pixel takes four bytes in order, as the alpha, red, green and blue of an
            // ARGB_8888 int. Masking with 0xFF stops a negative Java byte from filling the higher
            // bits. pixels must hold at least 4 × width × height bytes.
            colors[i] = (pixels[4 * i] & 0xFF) << 24 | (pixels[4 * i + 1] & 0xFF) << 16
                    | (pixels[4 * i + 2] & 0xFF) << 8 | (pixels[4 * i + 3] & 0xFF);
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    public void destroy() {
        destroyed = true;
    }
}
