/*
 * Holds three values that the constructor stores as given and the getters return unchanged.
 */
package dji.common.remotecontroller;

/**
 * What a slave gives to connect to a master: the master's id, name and password.
 */
public class Credentials {

    /**
     * The id is an int here, whereas AuthorizationInfo carries the master's id as a String.
     */
    private final int id;
    private final String name;
    private final String password;

    public Credentials(int id, String name, String password) {
        this.id = id;
        this.name = name;
        this.password = password;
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
}
