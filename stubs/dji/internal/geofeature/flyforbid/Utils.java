// Stand-in for the user's sign-in (a sign-in service outside this project): the fly-zone code's
// view of the account held by AccountInfo.
package dji.internal.geofeature.flyforbid;

import dji.internal.AccountInfo;

public class Utils {

    public static String getUserAccount() {
        return AccountInfo.getInstance().getAccount();
    }

    public static String getUserToken() {
        return AccountInfo.getInstance().getToken();
    }

    /**
     * Whether an account or token value is set.
     */
    public static boolean isAccountInfoValid(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Whether a user is signed in: an account with its token.
     */
    public static boolean isVerified() {
        return isAccountInfoValid(getUserAccount()) && isAccountInfoValid(getUserToken());
    }
}
