/*
 * Reports whether the fly-zone parameters were obtained, without passing data.
 */
package dji.pilot.flyunlimit.callback;

public interface NfzParamsCallback {
    void onSuccess();

    void onFailure();
}
