/*
 * Posted by notifyListener to hand the current serial number to the SerialNumberCallback; both are
 * read when the task runs, so either may have changed since posting.
 */
package dji.sdk.realname.aircraftbinding;

final class NotifyListenerRunnable implements Runnable {

    private final AircraftBinding manager;

    private NotifyListenerRunnable(AircraftBinding manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.listener != null) manager.listener.onSerialNumberChanged(manager.serialNumber);
    }

    public static Runnable create(AircraftBinding manager) {
        return new NotifyListenerRunnable(manager);
    }
}
