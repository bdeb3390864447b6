package dji.sdk.realname.aircraftbinding;

/**
 * Where a cached binding object stands with the binding server.
 */
public enum CacheObjectSyncState {
    /** No cached object. */
    UNKNOWN,
    /** Made here and never sent to the server. */
    INITIAL,
    /** Holds the server's binding. */
    SYNCED,
    /** Changed here (location or state) since the server was last asked. */
    SYNC_NEEDED
}
