/*
 * Enum constants only, carrying no numeric codes, unlike the coded camera enums.
 */
package dji.common.camera;

/**
 * The licences that unlock SSD video formats.
 */
public enum CameraSSDVideoLicense {
    CinemaDNG, ProRes422HQ, ProRes4444XQ, Unknown
}
