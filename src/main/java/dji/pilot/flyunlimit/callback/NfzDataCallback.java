/*
 * Reports which fly-zone data source was set up, or that setting it up failed.
 */
package dji.pilot.flyunlimit.callback;

import dji.midware.data.forbid.DJIFlyForbidController;

public interface NfzDataCallback {
    void onSuccess(DJIFlyForbidController.FlyforbidDataSourceType type);

    void onFailure();
}
