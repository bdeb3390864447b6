/*
 * Receives the result of a read: the value wrapped in a DJISDKCacheParamValue on success, or a
 * DJIError.
 */
package dji.sdksharedlib.listener;

import dji.common.error.DJIError;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

public interface DJIGetCallback {
    void onSuccess(DJISDKCacheParamValue value);

    void onFails(DJIError error);
}
