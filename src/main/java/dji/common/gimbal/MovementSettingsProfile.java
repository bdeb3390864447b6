package dji.common.gimbal;

/**
 * A preset of the gimbal's movement settings.
 */
public enum MovementSettingsProfile {
}
