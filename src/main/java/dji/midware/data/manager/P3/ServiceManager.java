/*
 * A singleton that keeps the current ProductLink in a volatile field, so a link set on one thread
 * is seen by senders on others; with no link set, every query answers false.
 */
package dji.midware.data.manager.P3;

import dji.midware.callback.DataCallback;
import dji.midware.data.config.P3.Ccode;

/**
 * Holds the link to the connected product.
 */
public class ServiceManager {

    private static final ServiceManager INSTANCE = new ServiceManager();

    private volatile ProductLink link;

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public ProductLink getLink() {
        return link;
    }

    public void setLink(ProductLink link) {
        this.link = link;
    }

    public boolean isConnected() {
        // The field is read once into a local, so a link cleared between the null check and the
        // call cannot cause a NullPointerException.
        ProductLink current = link;
        return current != null && current.isConnected();
    }

    public boolean isRemoteOK() {
        ProductLink current = link;
        return current != null && current.isRemoteOK();
    }

    /**
     * Hands a command to the link; with no product connected it times out.
     */
    public void send(DataBase command, DataCallback callback) {
        ProductLink current = link;
        // A null callback is allowed, and the command is then dropped without notice, as
        // BatteryStatusCommand.send does with start(null).
        if (current == null || !current.isConnected()) {
            if (callback != null) {
                callback.onFailure(Ccode.TIMEOUT);
            }
            return;
        }
        current.send(command, callback);
    }
}
