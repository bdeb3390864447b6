/*
 * Returns two fixed version strings and reads the signing key from a system property, which gives
 * null while it is unset.
 */
package dji.nfz;

/**
 * The versions of the fly-zone data this SDK reads, and the key that signs its requests to the
 * fly-zone servers (a setting).
 */
public class DbVersionProvider {
    /**
     * Both versions are fixed at compile time with no setter, so changing either means editing
     * these constants.
     */
    private static final String VERSION = "4.3.0";
    private static final String DB_VERSION = "01.00.00.01";

    /** The version of the app's zone data, sent with every request. */
    public static String getVersion() {
        return VERSION;
    }

    public static String getSignKey() {
        return System.getProperty("dji.nfz.signKey");
    }

    /** The version of the polygon database this SDK deploys. */
    public static String getDbVersion() {
        return DB_VERSION;
    }
}
