/*
 * Bare constants; UNKNOWN sits beside the three named modes as a fourth choice.
 */
package dji.common.remotecontroller;

/**
 * When the remote controller charges the mobile device.
 */
public enum ChargeMobileMode {
    NEVER, ALWAYS, INTELLIGENT, UNKNOWN
}
