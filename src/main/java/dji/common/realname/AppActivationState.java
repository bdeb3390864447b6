/*
 * Lists the app activation states and declares the listener for changes to them.
 */
package dji.common.realname;

/**
 * Whether the app is activated on the connected aircraft: the signed-in user's UID written to its
 * real-name system.
 */
public enum AppActivationState {
    UNKNOWN,
    /** The aircraft has no real-name system. */
    NOT_SUPPORTED,
    /** The user must sign in before the app can be activated. */
    LOGIN_REQUIRED,
    ACTIVATED;

    /**
     * Receives only the new state, with no error and no previous value.
     */
    public interface AppActivationStateListener {
        void onUpdate(AppActivationState state);
    }
}
