/*
 * signKey comes from a system property read once at class load, and is null when the property is
 * unset.
 */
package dji.internal;

/**
 * The polygon fly-zone database and the key that signs the polygon TFR requests (a setting, read
 * when the class loads).
 */
public class DbConfig {
    public static final String DB_NAME = "flysafe_polygon_sdk.db";
    public static String signKey = System.getProperty("dji.nfz.tfrSignKey");
}
