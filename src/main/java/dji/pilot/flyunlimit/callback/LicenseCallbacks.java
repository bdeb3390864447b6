/*
 * Groups the two callback shapes of licence jobs: a single result that is null on success, or data
 * with a separate failure.
 */
package dji.pilot.flyunlimit.callback;

import dji.common.DJIFlyForbidError;

public class LicenseCallbacks {

    /**
     * The result of a licence job: null on success.
     */
    public interface ResultCallback {
        void onResult(DJIFlyForbidError error);
    }

    public interface DataCallback<T> {
        void onSuccess(T data);

        void onFailure(DJIFlyForbidError error);
    }
}
