package dji.pilot.flyforbid.zone;

/**
 * Name holder; the constructor stores n as given, so a null n replaces the empty default.
 */
public class ZoneName {
    String name = "";

    public ZoneName(String n) {
        this.name = n;
    }

    public String getName() {
        return this.name;
    }


}
