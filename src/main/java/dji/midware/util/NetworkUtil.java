/*
 * Checks connectivity through FlyZoneUtil with the SDK's context, returning false without calling
 * it when that context is null; isAvailable is a second name for the same check.
 */
package dji.midware.util;

import android.content.Context;

import dji.internal.util.FlyZoneUtil;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * Whether the device has a connected network, asked of the SDK's context; false before
 * registerApp gave one.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        Context context = DJISDKManager.getInstance().getContext();
        return context != null && FlyZoneUtil.isNetworkAvailable(context);
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }
}
