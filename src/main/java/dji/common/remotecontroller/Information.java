/*
 * Holds four values set by the constructor. ControlRequestCallback receives one of these records,
 * so the callback gets the id, name, password and signal quality together.
 */
package dji.common.remotecontroller;

/**
 * A remote controller seen in master-slave use: a master found by a search, or a slave.
 */
public class Information {

    /**
     * Told when a slave asks this master for gimbal control.
     */
    public interface ControlRequestCallback {
        void onReceive(Information information);
    }

    private final int id;
    private final String name;
    private final String password;
    /**
     * Stored as given, with no range checked.
     */
    private final int signalQuality;

    public Information(int id, String name, String password, int signalQuality) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.signalQuality = signalQuality;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getSignalQuality() {
        return signalQuality;
    }
}
