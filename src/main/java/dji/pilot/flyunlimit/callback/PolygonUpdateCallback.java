/*
 * Four outcomes, none with data, and a failure is kept apart from not being supported.
 */
package dji.pilot.flyunlimit.callback;

/**
 * The result of comparing the polygon TFR data of the app with the aircraft's.
 */
public interface PolygonUpdateCallback {
    void onNeedUpdate();

    void onNoNeedUpdate();

    void onNotSupported();

    void onFailure();
}
