/*
 * Returns a new FinalHttp client on every call, so no instance is shared.
 */
package com.dji.frame.util;

import dji.thirdparty.afinal.FinalHttp;

public class V_AppUtils {

    public static FinalHttp getFinalHttp() {
        return new FinalHttp();
    }
}
