/*
 * Adapts the cache's set, action and get callbacks to the public completion callbacks, so the
 * outcome of a cache call reaches the app through MainThreadDispatcher. Each factory returns a new
 * adapter per call. An adapter keeps no state beyond the callback it wraps.
 */
package dji.internal.util;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.listener.DJISetCallback;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

public class Util {

    /**
     * A cache callback that answers a completion callback through MainThreadDispatcher.
     */
    public static DJISetCallback getDefaultSetCallback(final CommonCallbacks.CompletionCallback callback) {
        return new DJISetCallback() {
            @Override
            public void onSuccess() {
                // Success and failure go through the same dispatcher call; success passes a null
                // error.
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postCompletionFailure(callback, error);
            }
        };
    }

    /**
     * Works like getDefaultSetCallback, but for action calls: a null error marks success.
     */
    public static DJIActionCallback getDefaultActionCallback(final CommonCallbacks.CompletionCallback callback) {
        return new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postCompletionFailure(callback, error);
            }
        };
    }

    /**
     * A cache get callback that answers the value's data, or the error, through MainThreadDispatcher.
     */
    @SuppressWarnings("unchecked")
    public static <T> DJIGetCallback getDefaultGetCallback(final CommonCallbacks.CompletionCallbackWith<T> callback) {
        return new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                // The cast is unchecked, so data of a type other than T passes here and fails only
                // where it is used as T. A null value gives null.
                MainThreadDispatcher.postSuccess(callback, value == null ? null : (T) value.getData());
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postFailure(callback, error);
            }
        };
    }
}
