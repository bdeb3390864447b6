/*
 * Derives the phone-to-product link from ServiceManager's connection and remote-controller flags,
 * together with the platform type from DJIComponentManager. getConnectMode combines these checks,
 * and every answer reflects the link at the moment of the call. Nothing is cached, and the Context
 * arguments are not read.
 */
package dji.logic.manager;

import android.content.Context;

import dji.midware.component.DJIComponentManager;
import dji.midware.data.config.P3.ProductType;
import dji.midware.data.manager.P3.ServiceManager;

/**
 * How the phone reaches the product, as the link tells: through a remote controller on USB, or on
 * the product's own Wi-Fi when no remote controller answers.
 */
public class DJIUSBWifiSwitchManager {

    public enum ConnectMode {
        None, USB, WIFI, USB_WIFI
    }

    private static final DJIUSBWifiSwitchManager INSTANCE = new DJIUSBWifiSwitchManager();

    public static DJIUSBWifiSwitchManager getInstance() {
        return INSTANCE;
    }

    public boolean isRemoteControllerConnected(Context context) {
        return ServiceManager.getInstance().isRemoteOK();
    }

    /**
     * The phone is on the product's Wi-Fi: the product answers with no remote controller.
     */
    public boolean isWifiConnected(Context context) {
        return ServiceManager.getInstance().isConnected() && !ServiceManager.getInstance().isRemoteOK();
    }

    public boolean isWifiMode() {
        // Passing null works because isWifiConnected ignores its context.
        return isWifiConnected(null);
    }

    /**
     * The phone is on USB to a remote controller that reaches the product over Wi-Fi (the Spark's).
     */
    public boolean isUsbWifiMode() {
        // Needs a remote controller, so it is never true at the same time as isWifiConnected.
        return ServiceManager.getInstance().isRemoteOK()
                && DJIComponentManager.getInstance().getPlatformType() == DJIComponentManager.PlatformType.Spark;
    }

    public ConnectMode getConnectMode(ProductType productType) {
        if (!ServiceManager.getInstance().isConnected()) {
            return ConnectMode.None;
        }
        // The Wi-Fi Phantom 3 is always reached over its Wi-Fi.
        if (productType == ProductType.litchiC || isWifiMode()) {
            return ConnectMode.WIFI;
        }
        // Example: connected, remote controller OK and platform Spark gives USB_WIFI; the same
        // link on a P4 gives USB.
        return isUsbWifiMode() ? ConnectMode.USB_WIFI : ConnectMode.USB;
    }
}
