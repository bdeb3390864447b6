/*
 * Bare constants with no codes; UNKNOWN is kept apart from the named outcomes.
 */
package dji.common.remotecontroller;

/**
 * What a master answers a slave that asks to connect.
 */
public enum ConnectToMasterResult {
    ACCEPTED, PASSWORD_ERROR, REJECTED, MAXIMUM_CAPACITY, TIMEOUT, UNKNOWN
}
