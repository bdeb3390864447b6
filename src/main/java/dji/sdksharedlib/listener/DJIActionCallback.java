/*
 * Reports how an action that returns no value turned out: success, or the DJIError it failed with.
 */
package dji.sdksharedlib.listener;

import dji.common.error.DJIError;

public interface DJIActionCallback {
    void onSuccess();

    void onFails(DJIError error);
}
