/*
 * Both entry points are synchronized on the single instance, so a connection change and a state
 * never interleave. Three flags carry over between calls: the connection status seen last, whether
 * a refresh of the product information is owed, and the motors' state at the last refresh.
 */
package dji.internal.analytics.listener;

import dji.common.flightcontroller.FlightControllerState;
import dji.internal.analytics.helper.DJIAnalyticsFlightStatusManager;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * Hears the product's connection and flight-controller state for the flight analytics, and hands
 * them to DJIAnalyticsFlightStatusManager: a connection or disconnection when the status changes,
 * and each state. The product's information is read again at the first state after a connection
 * (once the product is in place) and whenever the motors start or stop, so that the flight events
 * carry the levels of that moment.
 */
public class ProductLifecycleListener {

    private static final ProductLifecycleListener INSTANCE = new ProductLifecycleListener();

    private volatile boolean isProductConnected;
    private volatile boolean productInformationNeeded;
    private volatile boolean motorsOn;

    public static ProductLifecycleListener getInstance() {
        return INSTANCE;
    }

    public synchronized void refreshProductConnectionStatus(boolean isConnected) {
        // Repeated reports of the same status do nothing, so markProductConnect and
        // markProductDisconnect run once per change. Starting from false, a first report of false
        // is ignored.
        if (isConnected == this.isProductConnected) {
            return;
        }
        this.isProductConnected = isConnected;
        if (isConnected) {
            DJIAnalyticsFlightStatusManager.getInstance().markProductConnect();
            productInformationNeeded = true;
        } else {
            DJIAnalyticsFlightStatusManager.getInstance().markProductDisconnect();
        }
    }

    public synchronized void flightControllerStateChanged(FlightControllerState state) {
        // States heard while no product is connected come from the components of one that went.
        if (state == null || !isProductConnected) {
            return;
        }
        // Refreshes when one is owed or the motors have flipped since the last refresh. For
        // example, motors off at the first state after a connection, then on at the next: both
        // states refresh. With no product yet, the flag stays set and motorsOn is left as it was,
        // so the next state tries again.
        if ((productInformationNeeded || state.areMotorsOn() != motorsOn) && DJISDKManager.getInstance().getProduct() != null) {
            productInformationNeeded = false;
            motorsOn = state.areMotorsOn();
            DJIAnalyticsFlightStatusManager.getInstance().refreshProductInformation();
        }
        // Runs for every state once connected, whether or not a refresh happened above.
        DJIAnalyticsFlightStatusManager.getInstance().notifyCurrentFlightControllerStateChange(state);
    }
}
