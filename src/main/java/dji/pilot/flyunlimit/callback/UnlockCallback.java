/*
 * Reports the outcome of an unlock request; onFailed gets the exception's message.
 */
package dji.pilot.flyunlimit.callback;

public interface UnlockCallback {
    void onSuccess();

    void onFailed(String error);

    /**
     * The zones to unlock are not in the local zone data.
     */
    void onLocalNotExistUnlockData();
}
