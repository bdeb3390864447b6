// Stand-in for the sign-in service's real-name side (a sign-in service outside this project): the
// UID of the account signed in through it (the account and token are kept by AccountInfo), and
// whether the app is used where real-name sign-in is required. Signed out and outside that region
// by default; tests sign in with signIn.
package dji.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.internal.geofeature.flyforbid.Utils;

/**
 * The signed-in account's UID and the region; listeners hear each change.
 */
public class SignInService {

    public interface Listener {
        void onAccountChanged();
    }

    private static final SignInService INSTANCE = new SignInService();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile String account = "";
    private volatile String uid = "";
    private volatile boolean realNameRegion;

    public static SignInService getInstance() {
        return INSTANCE;
    }

    public void signIn(String account, String token, String uid) {
        AccountInfo.getInstance().setAccount(account, token);
        this.account = account == null ? "" : account;
        this.uid = uid == null ? "" : uid;
        notifyListeners();
    }

    public void signOut() {
        AccountInfo.getInstance().signOut();
        account = "";
        uid = "";
        notifyListeners();
    }

    /**
     * The UID of the account signed in; empty when signed out.
     */
    public String getUid() {
        return Utils.isVerified() && account.equals(Utils.getUserAccount()) ? uid : "";
    }

    public boolean isInRealNameRegion() {
        return realNameRegion;
    }

    public void setInRealNameRegion(boolean realNameRegion) {
        this.realNameRegion = realNameRegion;
        notifyListeners();
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onAccountChanged();
        }
    }
}
