/*
 * Makes HTTP clients for the unlock code, a new instance on every call, with no state shared
 * between them.
 */
package dji.pilot.flyunlimit.http;

import dji.thirdparty.afinal.FinalHttp;

public class HttpClientFactory {

    /**
     * A new client each call, so that the headers of one request stay with it.
     */
    public static FinalHttp create() {
        return new FinalHttp();
    }
}
