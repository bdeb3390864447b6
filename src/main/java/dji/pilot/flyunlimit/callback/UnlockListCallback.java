/*
 * DJIFlyUnlimitManager answers only through onSDKResultSuccess or onFailure, and it calls them on
 * the worker thread it starts, not on the main thread.
 */
package dji.pilot.flyunlimit.callback;

import java.util.List;

import dji.pilot.flyunlimit.jsonbean.SDKUnlockListItem;
import dji.pilot.flyunlimit.jsonbean.UnlockDetailShowItem;

public interface UnlockListCallback {
    /**
     * The list as the app shows it.
     */
    void onSuccess(List<UnlockDetailShowItem> list);

    /**
     * The list as the SDK reports it.
     */
    void onSDKResultSuccess(List<SDKUnlockListItem> list);

    void onFailure(String error);
}
