/*
 * Bare constants; beside AGREE and DENY it adds TIMEOUT, AUTHORIZED and UNKNOWN.
 */
package dji.common.remotecontroller;

/**
 * What a master answers a request for gimbal control.
 */
public enum RequestGimbalControlResult {
    AGREE, DENY, TIMEOUT, AUTHORIZED, UNKNOWN
}
