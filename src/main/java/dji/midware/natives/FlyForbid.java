/*
 * Reads the access string from a system property, giving null while it is unset.
 */
package dji.midware.natives;

/**
 * The fly-forbid database's hidden access string: a setting (a system property).
 */
public class FlyForbid {

    public static String native_getFlyfrbDbAc() {
        return System.getProperty("dji.nfz.dbAc");
    }
}
