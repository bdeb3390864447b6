/*
 * Sets the contract between the data layer and the transport that reaches the product.
 * ServiceManager holds the current implementation, and DataBase.start goes through it. A Listener
 * gets the platform, camera, gimbal and remote-controller component types on connect, and a bare
 * notice on disconnect.
 */
package dji.midware.data.manager.P3;

import dji.midware.callback.DataCallback;
import dji.midware.component.DJIComponentManager;

/**
 * The link to the connected product: it carries the commands to the product and hands the
 * product's pushes to their singletons.
 */
public interface ProductLink {

    /**
     * Told when a product comes and goes.
     */
    interface Listener {
        void onProductConnected(DJIComponentManager.PlatformType platformType,
                                DJIComponentManager.CameraComponentType[] cameraTypes,
                                DJIComponentManager.GimbalComponentType gimbalType,
                                DJIComponentManager.RcComponentType rcType);

        void onProductDisconnected();
    }

    /**
     * Opens the link; the listener is told of the product once it answers.
     */
    void open(Listener listener);

    void close();

    /**
     * ServiceManager.send checks this before every command and fails the command with TIMEOUT when
     * it is false.
     */
    boolean isConnected();

    boolean isRemoteOK();

    /**
     * Sends a command: the product fills the command's reply and answers
     * {@code callback.onSuccess(command)}, or {@code onFailure} with its code.
     */
    void send(DataBase command, DataCallback callback);
}
