/*
 * Bare constants with no attached codes; UNKNOWN sits beside the three named states.
 */
package dji.common.remotecontroller;

/**
 * Pairing of the remote controller with the aircraft.
 */
public enum PairingState {
    UNPAIRED, PAIRING, PAIRED, UNKNOWN
}
