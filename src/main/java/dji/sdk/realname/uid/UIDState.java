package dji.sdk.realname.uid;

/**
 * The app user's sign-in state, as far as the real-name system needs it.
 */
public enum UIDState {
    /** Not asked yet. */
    NOT_INITIALIZED,
    /** Signed out where real-name sign-in is required. */
    IN_CHINA_NOT_LOGGED_IN,
    /** Signed out where real-name sign-in is not required. */
    NOT_LOGGED_IN,
    /** Signed in: the UID is known. */
    LOGGED_IN
}
