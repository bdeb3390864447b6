/*
 * Holds one flag per product component. Each flag is volatile, so a write from the thread that
 * assembles the product is seen by readers on other threads. All flags start false.
 */
package dji.internal.util;

/**
 * Which components the connected product has, as the product last assembled them.
 */
public class ConnectivityUtil {
    public static volatile boolean isCameraConnected;
    public static volatile boolean isGimbalConnected;
    public static volatile boolean isHandHeldConnected;
    public static volatile boolean isAirlinkConnected;
    public static volatile boolean isRemoteControllerConnected;
    public static volatile boolean isFlightControllerConnected;
    public static volatile boolean isBatteryConnected;
    public static volatile boolean isMobileRemoteControllerConnected;
}
