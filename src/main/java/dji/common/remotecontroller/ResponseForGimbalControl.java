/*
 * Only two answers and no UNKNOWN, so a reply is always AGREE or DENY.
 */
package dji.common.remotecontroller;

/**
 * The master's answer to a slave asking for gimbal control.
 */
public enum ResponseForGimbalControl {
    AGREE, DENY
}
