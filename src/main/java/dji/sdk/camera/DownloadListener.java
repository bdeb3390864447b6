/*
 * E is the type handed to onSuccess. Progress figures are longs, so sizes above 2 GB fit.
 */
package dji.sdk.camera;

import dji.common.error.DJIError;

/**
 * Hears how a download from the camera goes.
 */
public interface DownloadListener<E> {

    void onStart();

    void onRateUpdate(long total, long current, long persize);

    void onProgress(long total, long current);

    void onSuccess(E result);

    void onFailure(DJIError error);
}
