/*
 * Starts the fly-forbid event manager with the SDK's context, so that the engine follows the
 * connected aircraft. Calling init again just asks FlyforbidEventManager for its instance with the
 * same context.
 */
package dji.internal.geofeature.flyforbid;

import android.content.Context;

import dji.pilot.flyforbid.FlyforbidEventManager;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * Joins the fly-forbid engine to the SDK: once initialised, the engine follows the connected
 * aircraft.
 */
public class SDKPublicReflect {

    private static final SDKPublicReflect INSTANCE = new SDKPublicReflect();

    public static SDKPublicReflect getInstance() {
        return INSTANCE;
    }

    public void init() {
        Context context = DJISDKManager.getInstance().getContext();
        // Without a context from DJISDKManager, nothing is started, and init can be called again
        // later.
        if (context != null) {
            FlyforbidEventManager.getInstance(context);
        }
    }
}
