/*
 * Builds each fly-zone endpoint by appending a fixed path to the base URL, which is read from a
 * system property on every call.
 */
package dji.nfz;

import dji.sdk.sdkmanager.DJISDKManager;

/**
 * The fly-zone servers, under the base URL of the setting "dji.sdk.server".
 */
public class NfzUrls {
    /** Only logged with the parameter requests. */
    public static int kalost = 0;

    private static String server() {
        return System.getProperty(DJISDKManager.SERVER);
    }

    /** The parameters of a position; the query follows. */
    public static String getParamsUrl() {
        // Ends in "?", so callers append the query text directly, as key=value pairs joined by
        // "&".
        return server() + "/nfz/params?";
    }

    /** The zone data of a position (needs the API key); the data version follows. */
    public static String getServerUrl() {
        // Ends in "data_version=", so the caller appends just the version value.
        return server() + "/nfz/zones?data_version=";
    }

    /** The same zone data from the own server, with no key. */
    public static String getOwnServerUrl() {
        return server() + "/nfz/own/zones?data_version=";
    }

    public static String getPolygonUrl() {
        return server() + "/nfz/tfrs";
    }
}
