/*
 * Lists the real-name binding states of an aircraft and declares the listener that receives each
 * change.
 */
package dji.common.realname;

/**
 * The real-name binding state of the connected aircraft.
 */
public enum AircraftBindingState {
    /** Not known yet, or no aircraft. */
    UNKNOWN,
    /** Never bound, or the binding was reset: the binding server has not been asked yet. */
    INITIAL,
    /** Bound to a user's account. */
    BOUND,
    /** Not bound to any account. */
    UNBOUND,
    /** Not bound, and the binding server cannot be reached to bind it. */
    UNBOUND_BUT_CANNOT_SYNC,
    /** Binding is not required. */
    NOT_REQUIRED,
    /** The aircraft has no real-name system. */
    NOT_SUPPORTED;

    /**
     * Called with the new state on each update. It carries no error and no previous state.
     */
    public interface AircraftBindingStateListener {
        void onUpdate(AircraftBindingState state);
    }
}
