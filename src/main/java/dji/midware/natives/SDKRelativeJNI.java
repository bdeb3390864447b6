/*
 * Answers each string from system properties: the two server endpoints append a fixed path to the
 * base URL that server() reads, and every other getter returns its own property directly. Nothing
 * is cached, so a property changed at run time shows up on the next call.
 */
package dji.midware.natives;

import dji.sdk.sdkmanager.DJISDKManager;

/**
 * The SDK's hidden strings. Each one is a setting (a system property): the servers' addresses
 * hang off the base URL "dji.sdk.server", and the keys and file names are set by whoever deploys
 * the SDK (and its tests).
 */
public class SDKRelativeJNI {

    private static String server() {
        return System.getProperty(DJISDKManager.SERVER);
    }

    /**
     * Plain concatenation: a base that ends in a slash yields a double slash before geo.
     */
    public static String native_getSyncFileFromServerApi() {
        return server() + "/geo/sync";
    }

    public static String native_getSync1860DbFromServerApi() {
        return server() + "/geo/db";
    }

    /**
     * This getter and the ones after it return null while their property is unset.
     */
    public static String native_getGeoAirmapFileName() {
        return System.getProperty("dji.geo.airmapFileName");
    }

    public static String native_getGeoAirmapUuid() {
        return System.getProperty("dji.geo.airmapUuid");
    }

    public static String native_getGeoDjiFileName() {
        return System.getProperty("dji.geo.djiFileName");
    }

    public static String native_getGeoDjiFileUuid() {
        return System.getProperty("dji.geo.djiUuid");
    }

    public static String native_getGeoSignatureKey() {
        return System.getProperty("dji.geo.signatureKey");
    }

    public static String native_getGeo1860DbSDKSignatureKeys() {
        return System.getProperty("dji.geo.dbSignatureKey");
    }

    public static String native_getGeo1860DbAESKeys() {
        return System.getProperty("dji.geo.dbAesKey");
    }

    public static String native_get1860DbDownloadedFileName() {
        return System.getProperty("dji.geo.dbDownloadName");
    }

    public static String native_getGEOLoginAESKey() {
        return System.getProperty("dji.geo.loginAesKey");
    }
}
