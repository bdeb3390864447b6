/*
 * Holds two strings, set once by the constructor and only read after that; the constructor takes
 * them as given, nulls included.
 */
package dji.common.remotecontroller;

/**
 * What a slave gives to connect to a master by its id and authorization code.
 */
public class AuthorizationInfo {

    private final String masterId;
    private final String authorizationCode;

    public AuthorizationInfo(String masterId, String authorizationCode) {
        this.masterId = masterId;
        this.authorizationCode = authorizationCode;
    }

    public String getMasterId() {
        return masterId;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
