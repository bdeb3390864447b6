/*
 * Reports the Wi-Fi link through one shared instance, answering isConnected from
 * DJIUSBWifiSwitchManager's mode rather than from a socket of its own.
 */
package dji.midware.sockets.P3;

import dji.logic.manager.DJIUSBWifiSwitchManager;

/**
 * The socket connection to a product over its own Wi-Fi, the alternative to the remote
 * controller's USB link.
 */
public class SocketConnection {

    private static final SocketConnection INSTANCE = new SocketConnection();

    public static SocketConnection getInstance() {
        return INSTANCE;
    }

    /**
     * True while the phone reaches the product on the product's Wi-Fi.
     */
    public boolean isConnected() {
        return DJIUSBWifiSwitchManager.getInstance().isWifiMode();
    }
}
