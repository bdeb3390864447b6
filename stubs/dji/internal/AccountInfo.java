// Stand-in for the user's sign-in (a sign-in service outside this project): it holds the account
// and the token that the user signed in with, and nothing else. Signed out by default; tests and
// the example sign in with setAccount.
package dji.internal;

/**
 * The signed-in user's account and token; empty when signed out.
 */
public class AccountInfo {

    private static final AccountInfo INSTANCE = new AccountInfo();

    private volatile String account = "";
    private volatile String token = "";

    public static AccountInfo getInstance() {
        return INSTANCE;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    /**
     * Signs in with an account and its token; null or empty values sign out.
     */
    public void setAccount(String account, String token) {
        this.account = account == null ? "" : account;
        this.token = token == null ? "" : token;
    }

    public void signOut() {
        setAccount(null, null);
    }
}
