package dji.pilot.flyforbid.zone;

/**
 * Name holder; the constructor stores name as given, so a null name replaces the empty default.
 */
public class ZoneName {
    String name = "";

    public ZoneName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }


}
