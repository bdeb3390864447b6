/*
 * Reads the serial number from the flight controller's cache; a cached value of any type other
 * than String also gives an empty string.
 */
package dji.midware.common;

import dji.sdksharedlib.extension.CacheHelper;

/**
 * What the connected flight controller reported about itself.
 */
public class FlightControllerInfo {

    /**
     * The flight controller's serial number, or "" before it reported one.
     */
    public static String getSerialNumber() {
        Object serialNumber = CacheHelper.getFlightControllerValue("SerialNumber");
        return serialNumber instanceof String ? (String) serialNumber : "";
    }
}
