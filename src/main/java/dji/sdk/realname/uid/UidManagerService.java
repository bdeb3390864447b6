/*
 * Keeps a cached copy of the signed-in UID and the state derived from it, refreshed from
 * SignInService at start and on each account change. refresh is synchronized, so concurrent
 * refreshes apply one at a time. Listeners fire only on a real change, on the thread that
 * triggered the refresh. The getters read the cached volatile fields without asking the service.
 */
package dji.sdk.realname.uid;

import android.support.annotation.Nullable;

import dji.internal.SignInService;

/**
 * Follows the sign-in service: the signed-in user's UID and the UID state. While started it hears
 * each sign-in change and tells its two listeners (one of each kind) of the changes.
 */
public class UidManagerService {

    public interface UidStateListener {
        void onStateChanged(UIDState state);
    }

    public interface UidStringListener {
        void onUidChanged(String uid);
    }

    private static final UidManagerService INSTANCE = new UidManagerService();

    @Nullable
    private volatile UidStateListener uidStateListener;
    @Nullable
    private volatile UidStringListener uidStringListener;
    /**
     * Starts as NOT_INITIALIZED, which refresh never produces, so the first refresh always reports
     * a state change.
     */
    private volatile UIDState uidState = UIDState.NOT_INITIALIZED;
    /**
     * Starts empty, so a first refresh while signed out reports no UID change.
     */
    private volatile String uid = "";

    private final SignInService.Listener accountListener = new SignInService.Listener() {
        @Override
        public void onAccountChanged() {
            refresh();
        }
    };

    public static UidManagerService getInstance() {
        return INSTANCE;
    }

    private UidManagerService() {
    }

    public void start() {
        SignInService.getInstance().addListener(accountListener);
        refresh();
    }

    public void stop() {
        SignInService.getInstance().removeListener(accountListener);
    }

    public void setUidStateListener(@Nullable UidStateListener listener) {
        this.uidStateListener = listener;
    }

    public void setUidStringListener(@Nullable UidStringListener listener) {
        this.uidStringListener = listener;
    }

    public UIDState getUidState() {
        return uidState;
    }

    public String getUid() {
        return uid;
    }

    private synchronized void refresh() {
        SignInService service = SignInService.getInstance();
        String newUid = service.getUid();
        // A non-empty UID means LOGGED_IN whatever the region; an empty UID gives
        // IN_CHINA_NOT_LOGGED_IN in the real-name region and NOT_LOGGED_IN elsewhere.
        UIDState newState = !newUid.isEmpty() ? UIDState.LOGGED_IN
                : service.isInRealNameRegion() ? UIDState.IN_CHINA_NOT_LOGGED_IN : UIDState.NOT_LOGGED_IN;
        if (newState != uidState) {
            uidState = newState;
            // The state is stored and reported before the UID, so a state listener that calls
            // getUid during a sign-in still sees the previous UID.
            UidStateListener listener = uidStateListener;
            if (listener != null) {
                listener.onStateChanged(newState);
            }
        }
        if (!newUid.equals(uid)) {
            uid = newUid;
            UidStringListener listener = uidStringListener;
            if (listener != null) {
                listener.onUidChanged(newUid);
            }
        }
    }
}
