/*
 * Each method checks the callback for null and, when one is given, calls it at once, so a caller
 * can pass null to get no answer. The forms with no value all go through onResult, where a null
 * error means success. The Ccode form first turns the code into a DJIError with
 * DJIError.getDJIError.
 */
package dji.common.util;

import dji.common.error.DJIError;
import dji.midware.data.config.P3.Ccode;

/**
 * Null-safe answers to completion callbacks, on the caller's thread.
 */
public class CallbackUtils {

    public static void onSuccess(CommonCallbacks.CompletionCallback callback) {
        onResult(callback, null);
    }

    /**
     * A null error passed here reaches the receiver as success, since onResult treats the two
     * cases alike.
     */
    public static void onFailure(CommonCallbacks.CompletionCallback callback, DJIError error) {
        onResult(callback, error);
    }

    public static void onFailure(CommonCallbacks.CompletionCallback callback, Ccode ccode) {
        onResult(callback, DJIError.getDJIError(ccode));
    }

    public static void onResult(CommonCallbacks.CompletionCallback callback, DJIError error) {
        if (callback != null) {
            callback.onResult(error);
        }
    }

    /**
     * Calls only onSuccess, never onFailure, so each call gives the callback exactly one answer.
     */
    public static <T> void onSuccess(CommonCallbacks.CompletionCallbackWith<T> callback, T value) {
        if (callback != null) {
            callback.onSuccess(value);
        }
    }

    public static <T> void onFailure(CommonCallbacks.CompletionCallbackWith<T> callback, DJIError error) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }
}
