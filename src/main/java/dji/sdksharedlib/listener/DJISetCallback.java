/*
 * Reports whether a write succeeded, or the DJIError it failed with.
 */
package dji.sdksharedlib.listener;

import dji.common.error.DJIError;

public interface DJISetCallback {
    void onSuccess();

    void onFails(DJIError error);
}
