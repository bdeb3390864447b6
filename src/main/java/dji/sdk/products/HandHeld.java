/*
 * Answers every name request with COMMON_UNSUPPORTED, posted through the main-thread dispatcher,
 * so callers get the failure through their callback as they would for any other product.
 */
package dji.sdk.products;

import android.support.annotation.NonNull;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.sdk.base.BaseProduct;

/**
 * A handheld product. It has no flight controller, so it keeps no name.
 */
public class HandHeld extends BaseProduct {

    @Override
    public void setName(@NonNull String name, CommonCallbacks.CompletionCallback callback) {
        // The given name is ignored; only the callback hears of the call.
        MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
    }

    @Override
    public void getName(CommonCallbacks.CompletionCallbackWith<String> callback) {
        MainThreadDispatcher.postFailure(callback, DJIError.COMMON_UNSUPPORTED);
    }
}
